// Stand-in for the host platform: loads complete business objects from the in-memory store, keyed by primary key.
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.PropertyPath;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    /**
     * The stored objects of the entity that the filters match (null: all), by primary key in saving order.
     * Each selected field must exist on the entity; the objects carry every field, the selected ones included.
     */
    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectFields, QFilter[] filters) {
        MainEntityType type = MetadataServiceHelper.getDataEntityType(entityName);
        if (type == null) {
            throw new IllegalArgumentException("entity " + entityName + " has no metadata");
        }
        for (String field : selectFields == null ? new String[0] : selectFields.split(",")) {
            if (!field.trim().isEmpty()) {
                PropertyPath.compile(type, field.trim());
            }
        }
        Map<Object, DynamicObject> objects = new LinkedHashMap<>();
        for (DynamicObject object : DataStore.loadAll(entityName)) {
            if (QFilter.testAll(filters, object)) {
                objects.put(object.getPkValue(), object);
            }
        }
        return objects;
    }
}
