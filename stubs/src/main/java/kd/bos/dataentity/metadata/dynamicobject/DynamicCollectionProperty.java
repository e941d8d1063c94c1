// Stand-in for the host platform: a property holding the rows of its item type.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

/**
 * convert copies the given rows into a new collection of the item type, so later changes to the
 * passed collection do not reach the stored value.
 */
public class DynamicCollectionProperty extends DynamicProperty implements ICollectionProperty {
    private final DynamicObjectType itemType;

    public DynamicCollectionProperty(String name, DynamicObjectType itemType) {
        super(name, DynamicObjectCollection.class);
        this.itemType = itemType;
    }

    @Override
    public IDataEntityType getItemType() {
        return itemType;
    }

    @Override
    public Object createDefaultValue(DynamicObject owner) {
        return new DynamicObjectCollection(itemType);
    }

    @Override
    public Object convert(DynamicObject owner, Object value) {
        DynamicObjectCollection rows = new DynamicObjectCollection(itemType);
        if (value != null) {
            for (Object row : (Collection<?>) value) {
                rows.add((DynamicObject) row);
            }
        }
        return rows;
    }
}
