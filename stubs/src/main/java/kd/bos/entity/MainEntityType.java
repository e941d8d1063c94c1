// Stand-in for the host platform: the type of a bill or other main entity, built by the metadata registry.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.EntryProp;

public class MainEntityType extends DynamicObjectType {
    public MainEntityType(String name) {
        super(name);
    }

    /** Every field by name, the fields of entries (at any depth) included, the entries themselves left out. */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        collectFields(this, fields);
        return fields;
    }

    private static void collectFields(DynamicObjectType type, Map<String, IDataEntityProperty> fields) {
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof EntryProp) {
                collectFields((DynamicObjectType) ((EntryProp) property).getItemType(), fields);
            } else if (!fields.containsKey(property.getName())) {
                fields.put(property.getName(), property);
            }
        }
    }
}
