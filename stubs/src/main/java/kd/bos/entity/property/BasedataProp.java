// Stand-in for the host platform: a base-data field; its value is a DynamicObject of the referenced type.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;

public class BasedataProp extends DynamicComplexProperty implements IBasedataField, IFieldHandle {
    private final String baseEntityId;

    public BasedataProp(String name, String baseEntityId) {
        super(name, () -> (BasedataEntityType) EntityMetadataCache.getDataEntityType(baseEntityId));
        this.baseEntityId = baseEntityId;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }
}
