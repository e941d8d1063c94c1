// Stand-in for the host platform: a data entity type.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public interface IDataEntityType {
    String getName();

    DataEntityPropertyCollection getProperties();

    ISimpleProperty getPrimaryKey();

    Object createInstance();
}
