// Stand-in for the host platform: a data object typed by a DynamicObjectType; reading or writing a property the type lacks fails.
package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * Values sit in a name-keyed map; a read stores a property's default only when that default is not
 * null, and each set marks the name dirty even if the value is unchanged.
 */
public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();
    private final DataEntityState state = new DataEntityState();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public IDataEntityType getDataEntityType() {
        return type;
    }

    public DataEntityState getDataEntityState() {
        return state;
    }

    private DynamicProperty property(String name) {
        IDataEntityProperty property = type.getProperty(name);
        if (property == null) {
            throw new IllegalArgumentException("实体类型" + type.getName() + "中不存在名为" + name + "的属性");
        }
        return (DynamicProperty) property;
    }

    public Object get(String name) {
        return get(property(name));
    }

    public Object get(int index) {
        return get(type.getProperties().get(index));
    }

    public Object get(IDataEntityProperty property) {
        String name = property.getName();
        if (!values.containsKey(name)) {
            Object value = ((DynamicProperty) property).createDefaultValue(this);
            if (value == null) {
                return null;
            }
            values.put(name, value);
        }
        return values.get(name);
    }

    public void set(String name, Object value) {
        set(property(name), value);
    }

    public void set(IDataEntityProperty property, Object value) {
        values.put(property.getName(), ((DynamicProperty) property).convert(this, value));
        state.getDirtyProperties().add(property.getName());
    }

    /** True when the property was read or written on this object, so it holds its own value. */
    public boolean containsProperty(String name) {
        return values.containsKey(name);
    }

    public Object getPkValue() {
        return type.getPrimaryKey() == null ? null : get(type.getPrimaryKey());
    }

    public void setPkValue(Object pk) {
        set(type.getPrimaryKey(), pk);
    }

    private static String text(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        }
        if (value instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) value).getPkValue());
        }
        return value.toString();
    }

    /**
     * Given an object, the number comes from its primary key; null or blank text gives 0, and
     * other text is parsed, so non-numeric text throws NumberFormatException.
     */
    private static long longOf(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value == null || value.toString().trim().isEmpty()) {
            return 0L;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString().trim());
    }

    public String getString(String name) {
        return text(get(name));
    }

    public String getString(int index) {
        return text(get(index));
    }

    public long getLong(String name) {
        return longOf(get(name));
    }

    public long getLong(int index) {
        return longOf(get(index));
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        return value instanceof Boolean ? (Boolean) value : value != null && "true".equalsIgnoreCase(value.toString());
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    public ILocaleString getLocaleString(String name) {
        return (ILocaleString) get(name);
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
