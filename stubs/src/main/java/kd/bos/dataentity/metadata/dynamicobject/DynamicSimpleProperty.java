// Stand-in for the host platform: a plain-valued property; numbers, text and booleans set into it are stored as its type.
package kd.bos.dataentity.metadata.dynamicobject;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.ISimpleProperty;

public class DynamicSimpleProperty extends DynamicProperty implements ISimpleProperty {
    private final Object defaultValue;

    public DynamicSimpleProperty(String name, Class<?> propertyType, Object defaultValue) {
        super(name, propertyType);
        this.defaultValue = defaultValue;
    }

    @Override
    public Object createDefaultValue(DynamicObject owner) {
        return defaultValue;
    }

    @Override
    public Object convert(DynamicObject owner, Object value) {
        Class<?> type = getPropertyType();
        if (value == null || type.isInstance(value)) {
            return value;
        }
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (type == String.class) {
            return value.toString();
        }
        String text = value.toString().trim();
        if (type == Long.class) {
            return value instanceof Number ? ((Number) value).longValue() : (text.isEmpty() ? 0L : Long.valueOf(text));
        }
        if (type == Integer.class) {
            return value instanceof Number ? ((Number) value).intValue() : (text.isEmpty() ? 0 : Integer.valueOf(text));
        }
        if (type == BigDecimal.class) {
            return text.isEmpty() ? BigDecimal.ZERO : new BigDecimal(text);
        }
        if (type == Boolean.class) {
            return value instanceof Number ? ((Number) value).intValue() != 0 : "true".equalsIgnoreCase(text) || "1".equals(text);
        }
        if (type == Date.class && value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        throw new IllegalArgumentException("value " + value + " does not fit property " + getName() + " of type " + type.getSimpleName());
    }
}
