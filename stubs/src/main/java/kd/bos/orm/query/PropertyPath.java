// Stand-in for the host platform: follows property paths ("country.name", "entryentity.qty", "<joinEntity>.<field>") on types and objects.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.DataStore;

public class PropertyPath {
    private static final String BASEDATA_ID = "fbasedataid";

    /**
     * The properties a path walks through, from the type. A segment is a property of the current type, or the
     * name of an entity that a base-data property of the current type refers to (a join), or, on the rows of a
     * multi-select base-data field, a property of the referenced base data.
     */
    public static List<IDataEntityProperty> compile(DynamicObjectType type, String path) {
        List<IDataEntityProperty> steps = new ArrayList<>();
        IDataEntityType current = type;
        for (String segment : path.trim().split("\\.")) {
            if (current == null) {
                throw new IllegalArgumentException("属性路径" + path + "无法在" + segment + "处继续");
            }
            List<IDataEntityProperty> found = step((DynamicObjectType) current, segment);
            if (found == null) {
                throw new IllegalArgumentException("实体类型" + type.getName() + "中不存在名为" + path + "的属性");
            }
            steps.addAll(found);
            current = next(found.get(found.size() - 1));
        }
        return steps;
    }

    private static List<IDataEntityProperty> step(DynamicObjectType type, String segment) {
        IDataEntityProperty property = type.getProperty(segment);
        if (property != null) {
            return Collections.singletonList(property);
        }
        for (IDataEntityProperty candidate : type.getProperties()) {
            if (candidate instanceof IComplexProperty) {
                IDataEntityType complexType = complexTypeOf(candidate);
                if (complexType != null && segment.equals(complexType.getName())) {
                    return Collections.singletonList(candidate);
                }
            }
        }
        IDataEntityProperty basedata = type.getProperty(BASEDATA_ID);
        if (basedata instanceof IComplexProperty && complexTypeOf(basedata) != null) {
            List<IDataEntityProperty> rest = step((DynamicObjectType) complexTypeOf(basedata), segment);
            if (rest != null) {
                List<IDataEntityProperty> steps = new ArrayList<>();
                steps.add(basedata);
                steps.addAll(rest);
                return steps;
            }
        }
        return null;
    }

    private static IDataEntityType complexTypeOf(IDataEntityProperty property) {
        try {
            return ((IComplexProperty) property).getComplexType();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static IDataEntityType next(IDataEntityProperty property) {
        if (property instanceof IComplexProperty) {
            return complexTypeOf(property);
        }
        if (property instanceof ICollectionProperty) {
            return ((ICollectionProperty) property).getItemType();
        }
        return null;
    }

    /**
     * Every value the steps reach from the object: one for a plain path, one per row when the path goes through
     * an entry (none for an empty entry). A base-data object passed on the way is read again from the store, so
     * its current values are seen; a collection at the end gives its rows (multi-select base data: the base data).
     */
    public static List<Object> values(DynamicObject object, List<IDataEntityProperty> steps) {
        List<Object> current = new ArrayList<>();
        current.add(object);
        for (int i = 0; i < steps.size(); i++) {
            IDataEntityProperty step = steps.get(i);
            boolean last = i == steps.size() - 1;
            List<Object> next = new ArrayList<>();
            for (Object item : current) {
                if (!(item instanceof DynamicObject)) {
                    continue;
                }
                Object value = ((DynamicObject) item).get(step);
                if (value instanceof DynamicObjectCollection) {
                    for (DynamicObject row : (DynamicObjectCollection) value) {
                        next.add(last && row.getDynamicObjectType().getProperty(BASEDATA_ID) != null ? row.get(BASEDATA_ID) : row);
                    }
                } else if (value instanceof DynamicObject && !last) {
                    next.add(fresh((DynamicObject) value));
                } else {
                    next.add(value);
                }
            }
            current = next;
        }
        return current;
    }

    /** The stored state of a base-data object when the store holds it, else the object itself. */
    public static DynamicObject fresh(DynamicObject reference) {
        Object pk = reference.getPkValue();
        if (pk == null) {
            return reference;
        }
        DynamicObject stored = DataStore.loadSingle(reference.getDynamicObjectType().getName(), pk);
        return stored == null ? reference : stored;
    }
}
