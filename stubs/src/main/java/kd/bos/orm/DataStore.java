// Stand-in for the host platform: the in-memory database, one table of saved objects per entity; reads hand out copies.
package kd.bos.orm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DataStore {
    private static final Map<String, Map<Object, DynamicObject>> TABLES = new ConcurrentHashMap<>();
    private static final AtomicLong SEQUENCE = new AtomicLong(100000L);

    private static Map<Object, DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(entity, key -> new LinkedHashMap<>());
    }

    private static Object key(Object pk) {
        return pk instanceof Number ? (Object) ((Number) pk).longValue() : String.valueOf(pk);
    }

    private static boolean isEmptyPk(Object pk) {
        return pk == null || "".equals(pk) || (pk instanceof Number && ((Number) pk).longValue() == 0L);
    }

    public static long nextId() {
        return SEQUENCE.incrementAndGet();
    }

    /** Saves (inserts or replaces) an object; objects and entry rows without a primary key get a new id. */
    public static synchronized Object save(DynamicObject object) {
        assignIds(object);
        DynamicObject stored = copy(object);
        table(object.getDynamicObjectType().getName()).put(key(object.getPkValue()), stored);
        object.getDataEntityState().setFromDatabase(true);
        object.getDataEntityState().getDirtyProperties().clear();
        return object.getPkValue();
    }

    private static void assignIds(DynamicObject object) {
        if (isEmptyPk(object.getPkValue()) && object.getDynamicObjectType().getPrimaryKey().getPropertyType() == Long.class) {
            object.setPkValue(nextId());
        }
        for (IDataEntityProperty property : object.getDynamicObjectType().getProperties()) {
            if (property instanceof DynamicCollectionProperty && object.containsProperty(property.getName())) {
                for (DynamicObject row : (DynamicObjectCollection) object.get(property)) {
                    assignIds(row);
                }
            }
        }
    }

    /** A copy of the saved object with that primary key, or null. */
    public static synchronized DynamicObject loadSingle(String entity, Object pk) {
        DynamicObject stored = TABLES.containsKey(entity) ? table(entity).get(key(pk)) : null;
        return stored == null ? null : loaded(stored);
    }

    /** Copies of every saved object of the entity, in saving order. */
    public static synchronized List<DynamicObject> loadAll(String entity) {
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject stored : table(entity).values()) {
            rows.add(loaded(stored));
        }
        return rows;
    }

    public static synchronized boolean delete(String entity, Object pk) {
        return table(entity).remove(key(pk)) != null;
    }

    /** Empties every table. */
    public static synchronized void clear() {
        TABLES.clear();
    }

    private static DynamicObject loaded(DynamicObject stored) {
        DynamicObject object = copy(stored);
        object.getDataEntityState().setFromDatabase(true);
        object.getDataEntityState().setPkSnapshot(object.getPkValue());
        object.getDataEntityState().getDirtyProperties().clear();
        return object;
    }

    /** A deep copy: values, multilingual values and entry rows are copied; base-data references are shared. */
    public static DynamicObject copy(DynamicObject source) {
        DynamicObjectType type = source.getDynamicObjectType();
        DynamicObject target = new DynamicObject(type);
        for (IDataEntityProperty property : type.getProperties()) {
            if (!source.containsProperty(property.getName())) {
                continue;
            }
            Object value = source.get(property);
            if (value instanceof DynamicObjectCollection && property instanceof DynamicCollectionProperty) {
                List<DynamicObject> rows = new ArrayList<>();
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    rows.add(copy(row));
                }
                value = rows;
            } else if (value instanceof ILocaleString) {
                OrmLocaleValue locale = new OrmLocaleValue();
                locale.putAll((ILocaleString) value);
                value = locale;
            }
            target.set(property, value);
        }
        target.getDataEntityState().getDirtyProperties().clear();
        return target;
    }
}
