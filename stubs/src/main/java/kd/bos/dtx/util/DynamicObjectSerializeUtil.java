// Stand-in for the host platform: writes data objects of a type to JSON text and reads them back.
package kd.bos.dtx.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ILocaleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectSerializeUtil {
    /**
     * A JSON array with one object per data object: the values it holds by property name; multilingual values
     * as language -> text, base data as its primary key, entries as arrays of rows, dates as milliseconds,
     * decimals as text.
     */
    public static String serialize(Object[] objects, DynamicObjectType type) {
        JSONArray array = new JSONArray();
        for (Object object : objects) {
            array.add(object == null ? null : write((DynamicObject) object, type));
        }
        return JSON.toJSONString(array, SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect);
    }

    private static Map<String, Object> write(DynamicObject object, DynamicObjectType type) {
        Map<String, Object> json = new LinkedHashMap<>();
        for (IDataEntityProperty property : type.getProperties()) {
            if (!object.containsProperty(property.getName())) {
                continue;
            }
            Object value = object.get(property);
            if (value == null) {
                json.put(property.getName(), null);
            } else if (property instanceof ICollectionProperty) {
                DynamicObjectType itemType = (DynamicObjectType) ((ICollectionProperty) property).getItemType();
                List<Object> rows = new ArrayList<>();
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    rows.add(write(row, itemType));
                }
                json.put(property.getName(), rows);
            } else if (property instanceof IComplexProperty) {
                json.put(property.getName(), ((DynamicObject) value).getPkValue());
            } else if (value instanceof ILocaleString) {
                json.put(property.getName(), new LinkedHashMap<>((ILocaleString) value));
            } else if (value instanceof Date) {
                json.put(property.getName(), ((Date) value).getTime());
            } else if (value instanceof BigDecimal) {
                json.put(property.getName(), ((BigDecimal) value).toPlainString());
            } else {
                json.put(property.getName(), value);
            }
        }
        return json;
    }

    /** The data objects of the type that serialize wrote; base data is found again by primary key. */
    public static Object[] deserialize(String text, DynamicObjectType type) {
        JSONArray array = JSON.parseArray(text);
        Object[] objects = new Object[array.size()];
        for (int i = 0; i < array.size(); i++) {
            JSONObject json = array.getJSONObject(i);
            objects[i] = json == null ? null : read(json, type);
        }
        return objects;
    }

    private static DynamicObject read(JSONObject json, DynamicObjectType type) {
        DynamicObject object = new DynamicObject(type);
        for (String name : json.keySet()) {
            IDataEntityProperty property = type.getProperty(name);
            if (property == null) {
                throw new IllegalArgumentException("实体类型" + type.getName() + "中不存在名为" + name + "的属性");
            }
            Object value = json.get(name);
            if (value != null && property instanceof ICollectionProperty) {
                DynamicObjectType itemType = (DynamicObjectType) ((ICollectionProperty) property).getItemType();
                List<DynamicObject> rows = new ArrayList<>();
                for (Object row : (JSONArray) value) {
                    rows.add(read((JSONObject) row, itemType));
                }
                value = rows;
            } else if (value instanceof Map && !(property instanceof ILocaleProperty)) {
                throw new IllegalArgumentException("property " + name + " of " + type.getName() + " cannot hold " + value);
            }
            object.set(property, value);
        }
        object.getDataEntityState().getDirtyProperties().clear();
        return object;
    }
}
