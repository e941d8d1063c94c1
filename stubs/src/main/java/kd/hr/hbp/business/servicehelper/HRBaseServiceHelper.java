// Stand-in for the host platform: data access for one entity over the in-memory store (save, load, delete, queries with QFilter).
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ILocaleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.PropertyPath;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public static HRBaseServiceHelper create(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }

    private MainEntityType entityType() {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityName);
        if (type == null) {
            throw new IllegalArgumentException("entity " + entityName + " has no metadata");
        }
        return type;
    }

    /** The entity whose stored rows answer queries: a query entity's main entity, else the entity itself. */
    private MainEntityType sourceType() {
        MainEntityType type = entityType();
        return type instanceof QueryEntityType ? ((QueryEntityType) type).getMainEntityType() : type;
    }

    private List<DynamicObject> matchingRows(QFilter[] filters) {
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject row : DataStore.loadAll(sourceType().getName())) {
            if (QFilter.testAll(filters, row)) {
                rows.add(row);
            }
        }
        return rows;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(entityType());
    }

    /** Saves the object (a new one gets its id) and returns it. */
    public Object saveOne(DynamicObject object) {
        DataStore.save(object);
        return object;
    }

    public DynamicObject[] save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            DataStore.save(object);
        }
        return objects;
    }

    /** Deletes the stored rows the filters match (null or empty filters: all rows) and returns how many. */
    public int deleteByFilter(QFilter[] filters) {
        int count = 0;
        for (DynamicObject row : matchingRows(filters)) {
            if (DataStore.delete(row.getDynamicObjectType().getName(), row.getPkValue())) {
                count++;
            }
        }
        return count;
    }

    /** Copies of the complete stored objects the filters match. */
    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return matchingRows(filters).toArray(new DynamicObject[0]);
    }

    public DynamicObject queryOriginalOne(String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = queryOriginalCollection(selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters) {
        Query query = new Query(selectFields);
        return new DynamicObjectCollection(query.rowType, query.run(filters, null, 0, -1));
    }

    /** With paging on, the rows from start (0-based), at most limit of them (limit <= 0: no cap); with paging off, all rows. */
    public DataSet queryMultiEntityDataSet(String selectFields, QFilter[] filters, String orderBy, boolean paging, int start, int limit) {
        Query query = new Query(selectFields);
        return new DataSet(query.rowType, query.run(filters, orderBy, paging ? start : 0, paging ? limit : -1));
    }

    /** The algorithm key only names the query (the host uses it for tracing). */
    public DataSet queryDataSet(String algoKey, String selectFields, QFilter[] filters, String orderBy) {
        Query query = new Query(selectFields);
        return new DataSet(query.rowType, query.run(filters, orderBy, 0, -1));
    }

    /**
     * An "original" query: one column per select field ("path", "path as alias" or "path alias"), named by the
     * alias or else by the path as written. Base-data columns give the referenced primary key, multilingual
     * columns their current text. When a column goes through an entry, the result has one row per entry row.
     */
    private final class Query {
        private final DynamicObjectType rowType = new DynamicObjectType(entityName);
        private final List<String> names = new ArrayList<>();
        private final List<List<IDataEntityProperty>> paths = new ArrayList<>();
        private IDataEntityProperty expanded;

        Query(String selectFields) {
            DynamicObjectType source = sourceType();
            for (String field : selectFields == null ? new String[0] : selectFields.split(",")) {
                String[] tokens = field.trim().split("\\s+");
                if (tokens[0].isEmpty()) {
                    continue;
                }
                String alias;
                if (tokens.length == 1) {
                    alias = tokens[0];
                } else if (tokens.length == 2) {
                    alias = tokens[1];
                } else if (tokens.length == 3 && "as".equalsIgnoreCase(tokens[1])) {
                    alias = tokens[2];
                } else {
                    throw new IllegalArgumentException("cannot read select field '" + field + "'");
                }
                if (rowType.getProperty(alias) != null) {
                    continue;
                }
                List<IDataEntityProperty> path = PropertyPath.compile(source, tokens[0]);
                rowType.registerProperty(new DynamicSimpleProperty(alias, columnType(path.get(path.size() - 1)), null));
                names.add(alias);
                paths.add(path);
                if (expanded == null && path.size() > 1 && path.get(0) instanceof ICollectionProperty) {
                    expanded = path.get(0);
                }
            }
        }

        private Class<?> columnType(IDataEntityProperty property) {
            if (property instanceof ILocaleProperty) {
                return String.class;
            }
            if (property instanceof IComplexProperty) {
                IDataEntityType complexType = ((IComplexProperty) property).getComplexType();
                return complexType == null || complexType.getPrimaryKey() == null ? Object.class : complexType.getPrimaryKey().getPropertyType();
            }
            if (property instanceof ICollectionProperty || property.getPropertyType() == null) {
                return Object.class;
            }
            return property.getPropertyType();
        }

        List<DynamicObject> run(QFilter[] filters, String orderBy, int start, int limit) {
            List<DynamicObject[]> pairs = new ArrayList<>();
            for (DynamicObject source : matchingRows(filters)) {
                if (expanded == null) {
                    pairs.add(new DynamicObject[] {source, project(source, null)});
                    continue;
                }
                List<DynamicObject> entryRows = new ArrayList<>();
                Object entry = source.get(expanded);
                if (entry instanceof DynamicObjectCollection) {
                    entryRows.addAll((DynamicObjectCollection) entry);
                }
                if (entryRows.isEmpty()) {
                    entryRows.add(null);
                }
                for (DynamicObject entryRow : entryRows) {
                    pairs.add(new DynamicObject[] {source, project(source, entryRow)});
                }
            }
            sort(pairs, orderBy);
            List<DynamicObject> rows = new ArrayList<>();
            for (int i = Math.max(start, 0); i < pairs.size() && (limit <= 0 || rows.size() < limit); i++) {
                rows.add(pairs.get(i)[1]);
            }
            return rows;
        }

        private DynamicObject project(DynamicObject source, DynamicObject entryRow) {
            DynamicObject row = new DynamicObject(rowType);
            for (int i = 0; i < names.size(); i++) {
                List<IDataEntityProperty> path = paths.get(i);
                List<Object> values;
                if (expanded != null && path.get(0) == expanded) {
                    values = entryRow == null ? new ArrayList<>() : PropertyPath.values(entryRow, path.subList(1, path.size()));
                } else {
                    values = PropertyPath.values(source, path);
                }
                row.set(names.get(i), columnValue(values.isEmpty() ? null : values.get(0)));
            }
            row.getDataEntityState().getDirtyProperties().clear();
            return row;
        }

        private Object columnValue(Object value) {
            if (value instanceof DynamicObject) {
                return ((DynamicObject) value).getPkValue();
            }
            if (value instanceof ILocaleString) {
                String text = ((ILocaleString) value).getLocaleValue();
                return text == null ? "" : text;
            }
            if (value instanceof DynamicObjectCollection) {
                List<Object> keys = new ArrayList<>();
                for (DynamicObject item : (DynamicObjectCollection) value) {
                    keys.add(item.getPkValue());
                }
                return keys;
            }
            return value;
        }

        /** Order by "field [asc|desc], ...": a field is a column name or a path on the source row; nulls first. */
        private void sort(List<DynamicObject[]> pairs, String orderBy) {
            if (orderBy == null || orderBy.trim().isEmpty()) {
                return;
            }
            Comparator<DynamicObject[]> comparator = null;
            for (String part : orderBy.split(",")) {
                String[] tokens = part.trim().split("\\s+");
                if (tokens[0].isEmpty()) {
                    continue;
                }
                String field = tokens[0];
                boolean descending = tokens.length > 1 && "desc".equalsIgnoreCase(tokens[1]);
                Map<DynamicObject, Object> keys = new LinkedHashMap<>();
                List<IDataEntityProperty> path = rowType.getProperty(field) != null ? null : PropertyPath.compile(sourceType(), field);
                for (DynamicObject[] pair : pairs) {
                    Object key;
                    if (path == null) {
                        key = pair[1].get(field);
                    } else {
                        List<Object> values = PropertyPath.values(pair[0], path);
                        key = columnValue(values.isEmpty() ? null : values.get(0));
                    }
                    keys.put(pair[1], key);
                }
                Comparator<DynamicObject[]> next = (a, b) -> compareKeys(keys.get(a[1]), keys.get(b[1]));
                if (descending) {
                    next = next.reversed();
                }
                comparator = comparator == null ? next : comparator.thenComparing(next);
            }
            if (comparator != null) {
                pairs.sort(comparator);
            }
        }

        private int compareKeys(Object a, Object b) {
            if (a == null || b == null) {
                return a == null ? (b == null ? 0 : -1) : 1;
            }
            return QFilter.order(a, b);
        }
    }
}
