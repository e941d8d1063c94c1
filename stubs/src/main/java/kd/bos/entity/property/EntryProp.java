// Stand-in for the host platform: an entry of a bill; its value is the entry's rows.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntryType;

public class EntryProp extends DynamicCollectionProperty {
    public EntryProp(String name, EntryType itemType) {
        super(name, itemType);
    }

    public DynamicObjectType getDynamicCollectionItemPropertyType() {
        return (DynamicObjectType) getItemType();
    }
}
