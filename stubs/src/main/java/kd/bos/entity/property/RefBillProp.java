// Stand-in for the host platform: a field that refers to a bill; its value is a DynamicObject of that bill.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.entity.EntityMetadataCache;

public class RefBillProp extends DynamicComplexProperty implements IFieldHandle {
    public RefBillProp(String name, String billEntityId) {
        super(name, () -> EntityMetadataCache.getDataEntityType(billEntityId));
    }
}
