/*
 * Stand-in for the host platform: a form's model. Its data is one DynamicObject of the form's entity type
 * (MetadataRegistry "entity" section): header fields are its properties, entries are its EntryProp rows.
 * A key is a header field, an entry, or a field of an entry row; calls without a row prefer the header field,
 * calls with a row prefer the entry field, and an entry field read without a row uses the entry's current row.
 * An unknown key fails, as the host does.
 */
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.metadata.MetadataRegistry;
import kd.bos.orm.DataStore;

public abstract class AbstractFormDataModel implements IDataModel {
    private final DynamicObject dataEntity;
    private final Map<String, EntryProp> entries = new LinkedHashMap<>();
    private final Map<String, String> entryOfField = new HashMap<>();
    private final Map<String, Integer> currentRows = new HashMap<>();

    /** A model of the entity; an entity the registry lacks gives a model holding only "id". */
    protected AbstractFormDataModel(String entityId) {
        MainEntityType type = MetadataRegistry.getEntityType(entityId);
        if (type == null) {
            type = new MainEntityType(entityId);
            type.registerProperty(new FieldProp("id", Long.class, 0L));
        }
        dataEntity = new DynamicObject(type);
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof EntryProp) {
                entries.put(property.getName(), (EntryProp) property);
                for (IDataEntityProperty field : ((EntryProp) property).getItemType().getProperties()) {
                    entryOfField.putIfAbsent(field.getName(), property.getName());
                }
            }
        }
    }

    /** The data object of the form. */
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    private boolean isHeaderField(String key) {
        return dataEntity.getDynamicObjectType().getProperty(key) != null;
    }

    private String entryOf(String key) {
        String entryKey = entryOfField.get(key);
        if (entryKey == null && !isHeaderField(key)) {
            throw new IllegalArgumentException("实体类型" + dataEntity.getDynamicObjectType().getName() + "中不存在名为" + key + "的属性");
        }
        return entryKey;
    }

    private DynamicObject rowOf(String entryKey, int row) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int index = row < 0 ? getEntryCurrentRowIndex(entryKey) : row;
        if (index < 0 || index >= rows.size()) {
            return null;
        }
        return rows.get(index);
    }

    @Override
    public synchronized Object getValue(String key) {
        if (isHeaderField(key)) {
            return dataEntity.get(key);
        }
        DynamicObject row = rowOf(entryOf(key), -1);
        return row == null ? null : row.get(key);
    }

    @Override
    public synchronized Object getValue(String key, int row) {
        String entryKey = entryOf(key);
        if (entryKey == null) {
            return dataEntity.get(key);
        }
        DynamicObject rowData = getEntryEntity(entryKey).get(row);
        return rowData.get(key);
    }

    /** Sets a header field (the row is not used) or the field of an entry row (row -1: the current row). */
    @Override
    public synchronized void setValue(String key, Object value, int row) {
        String entryKey = entryOf(key);
        if (entryKey == null) {
            dataEntity.set(key, value);
            return;
        }
        DynamicObject rowData = rowOf(entryKey, row);
        if (rowData == null) {
            throw new IndexOutOfBoundsException("entry " + entryKey + " has no row " + row);
        }
        rowData.set(key, value);
    }

    @Override
    public synchronized DynamicObjectCollection getEntryEntity(String entryKey) {
        if (!entries.containsKey(entryKey)) {
            throw new IllegalArgumentException("实体类型" + dataEntity.getDynamicObjectType().getName() + "中不存在名为" + entryKey + "的分录");
        }
        return dataEntity.getDynamicObjectCollection(entryKey);
    }

    @Override
    public synchronized int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    @Override
    public synchronized DynamicObject getEntryRowEntity(String entryKey, int row) {
        return getEntryEntity(entryKey).get(row);
    }

    /** The row set by setEntryCurrentRowIndex while it exists, else 0 when the entry has rows, else -1. */
    @Override
    public synchronized int getEntryCurrentRowIndex(String entryKey) {
        int size = getEntryRowCount(entryKey);
        Integer row = currentRows.get(entryKey);
        if (row != null && row >= 0 && row < size) {
            return row;
        }
        return size > 0 ? 0 : -1;
    }

    /** Stand-in for the user focusing a row of an entry. */
    public synchronized void setEntryCurrentRowIndex(String entryKey, int row) {
        getEntryEntity(entryKey);
        currentRows.put(entryKey, row);
    }

    @Override
    public void beginInit() {
        // no change events are raised, so there is nothing to hold back
    }

    @Override
    public void endInit() {
        // see beginInit
    }

    private DynamicObject newRow(String entryKey, DynamicObject data) {
        DynamicObjectType itemType = (DynamicObjectType) entries.get(entryKey).getItemType();
        DynamicObject row = new DynamicObject(itemType);
        if (data != null) {
            for (IDataEntityProperty property : itemType.getProperties()) {
                if (!(property instanceof ICollectionProperty)
                        && data.getDynamicObjectType().getProperty(property.getName()) != null) {
                    row.set(property, data.get(property.getName()));
                }
            }
        }
        return row;
    }

    /** A new row gets an id from the sequence unless it was given one, as new rows do in the host. */
    private static DynamicObject withId(DynamicObject row) {
        Object pk = row.getPkValue();
        if (pk instanceof Long && (Long) pk == 0L) {
            row.setPkValue(DataStore.nextId());
        }
        return row;
    }

    /**
     * Inserts a row at the index (appends when the index is past the end) with the data's values; returns its index.
     * Data of the entry's row type becomes the row itself, as in the host.
     */
    @Override
    public synchronized int createNewEntryRow(String entryKey, int row, DynamicObject data) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        boolean own = data != null && data.getDynamicObjectType() == entries.get(entryKey).getItemType();
        DynamicObject newRow = withId(own ? data : newRow(entryKey, data));
        if (row < 0 || row >= rows.size()) {
            rows.add(newRow);
            return rows.size() - 1;
        }
        rows.add(row, newRow);
        return row;
    }

    @Override
    public synchronized int createNewEntryRow(String entryKey, DynamicObject data) {
        return createNewEntryRow(entryKey, -1, data);
    }

    /** Appends one row per setter row, with the setter's fields set; returns the new rows' indexes. */
    public synchronized int[] batchCreateNewEntryRow(String entryKey, TableValueSetter setter) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int[] indexes = new int[setter.getCount()];
        for (int i = 0; i < indexes.length; i++) {
            DynamicObject row = newRow(entryKey, null);
            for (String field : setter.getFields()) {
                row.set(field, setter.get(field, i));
            }
            rows.add(withId(row));
            indexes[i] = rows.size() - 1;
        }
        return indexes;
    }

    @Override
    public synchronized void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
    }

    @Override
    public synchronized void deleteEntryRow(String entryKey, int row) {
        getEntryEntity(entryKey).remove(row);
    }

    @Override
    public synchronized void deleteEntryRows(String entryKey, int[] rows) {
        int[] sorted = rows.clone();
        Arrays.sort(sorted);
        DynamicObjectCollection entry = getEntryEntity(entryKey);
        for (int i = sorted.length - 1; i >= 0; i--) {
            if (i == sorted.length - 1 || sorted[i] != sorted[i + 1]) {
                entry.remove(sorted[i]);
            }
        }
    }

    /** Replaces the rows of the entry whose row type the collection has. */
    @Override
    public synchronized void updateEntryCache(DynamicObjectCollection newRows) {
        for (Map.Entry<String, EntryProp> entry : entries.entrySet()) {
            if (entry.getValue().getItemType() == newRows.getDynamicObjectType()) {
                DynamicObjectCollection rows = getEntryEntity(entry.getKey());
                if (rows != newRows) {
                    List<DynamicObject> copy = new ArrayList<>(newRows);
                    rows.clear();
                    rows.addAll(copy);
                }
                return;
            }
        }
        throw new IllegalArgumentException("the model has no entry of row type " + newRows.getDynamicObjectType());
    }
}
