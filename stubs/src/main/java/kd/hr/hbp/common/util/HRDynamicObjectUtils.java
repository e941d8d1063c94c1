// Stand-in for the host platform: copies values between data objects.
package kd.hr.hbp.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class HRDynamicObjectUtils {
    /**
     * Copies the value of every property the two types share by name from source to target: multilingual values
     * as new values, entry rows as new rows of the target's item type (copied the same way), base data by reference.
     */
    public static void copy(DynamicObject source, DynamicObject target) {
        for (IDataEntityProperty property : source.getDynamicObjectType().getProperties()) {
            IDataEntityProperty targetProperty = target.getDynamicObjectType().getProperty(property.getName());
            if (targetProperty == null) {
                continue;
            }
            Object value = source.get(property);
            if (value instanceof DynamicObjectCollection && targetProperty instanceof ICollectionProperty) {
                DynamicObjectCollection targetRows = (DynamicObjectCollection) target.get(targetProperty);
                targetRows.clear();
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    copy(row, targetRows.addNew());
                }
            } else if (value instanceof ILocaleString) {
                OrmLocaleValue locale = new OrmLocaleValue();
                locale.putAll((ILocaleString) value);
                target.set(targetProperty, locale);
            } else {
                target.set(targetProperty, value);
            }
        }
    }
}
