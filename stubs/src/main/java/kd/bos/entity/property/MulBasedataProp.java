// Stand-in for the host platform: a multi-select base-data field; each row holds one base-data value under "fbasedataid".
package kd.bos.entity.property;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MulBasedataProp extends DynamicCollectionProperty implements IFieldHandle {
    public MulBasedataProp(String name, String baseEntityId) {
        super(name, itemType(name, baseEntityId));
    }

    private static DynamicObjectType itemType(String name, String baseEntityId) {
        DynamicObjectType type = new DynamicObjectType(name);
        type.registerProperty(new FieldProp("id", Long.class, 0L));
        type.registerProperty(new BasedataProp("fbasedataid", baseEntityId));
        return type;
    }

    /** Rows of the item type are kept; base-data objects or primary keys become new rows. */
    @Override
    public Object convert(DynamicObject owner, Object value) {
        DynamicObjectType type = (DynamicObjectType) getItemType();
        DynamicObjectCollection rows = new DynamicObjectCollection(type);
        if (value != null) {
            for (Object item : (Collection<?>) value) {
                if (item instanceof DynamicObject && ((DynamicObject) item).getDynamicObjectType() == type) {
                    rows.add((DynamicObject) item);
                } else {
                    rows.addNew().set("fbasedataid", item);
                }
            }
        }
        return rows;
    }
}
