// Stand-in for the host platform: a field that refers to a base-data entity.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public interface IBasedataField extends IDataEntityProperty {
    IDataEntityType getComplexType();
}
