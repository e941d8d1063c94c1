// Stand-in for the host platform: a multilingual property; text set into it becomes the current language's value.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.ILocaleProperty;

public class DynamicLocaleProperty extends DynamicProperty implements ILocaleProperty {
    public DynamicLocaleProperty(String name) {
        super(name, OrmLocaleValue.class);
    }

    @Override
    public Object createDefaultValue(DynamicObject owner) {
        return new OrmLocaleValue();
    }

    @Override
    public Object convert(DynamicObject owner, Object value) {
        if (value == null || value instanceof OrmLocaleValue) {
            return value;
        }
        OrmLocaleValue locale = new OrmLocaleValue();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                locale.setItem(String.valueOf(entry.getKey()), entry.getValue() == null ? null : entry.getValue().toString());
            }
        } else {
            locale.setLocaleValue(value.toString());
        }
        return locale;
    }
}
