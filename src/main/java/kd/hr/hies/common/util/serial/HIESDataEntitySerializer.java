/*
 * Static entry points convert data entities to plain Maps, JSON strings or per-row JSON arrays,
 * and back again. Every write path builds a writer, either through
 * HIESDataEntitySerializerOption.createWriter or directly. Every read path builds a reader, so
 * nothing is shared between calls. Index information goes under the "index" key next to "data":
 * only the indexed writer produces it, and on reading it decides whether the indexed reader is
 * used. Write paths that check for a null option replace it with defaults, while read paths hand a
 * null option to the reader as is.
 */
package kd.hr.hies.common.util.serial;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.sdk.annotation.SdkPublic;

/**
 * DataEntity序列化与反序列化
 */
@SdkPublic
public class HIESDataEntitySerializer {

	final static String STATE_PROPERTY_PKSNAPSHOT = "pksnapshots";

	final static String STATE_PROPERTY_ISFROMDB = "isfromdb";

	final static String STATE_PROPERTY_BIZCHANGED = "bizchanged";

	final static String STATE_PROPERTY_DIRTYPROPERTIES = "dirtyprops";

	final static String STATE_PROPERTY_REMOVEDITEMS = "rmitems";

	final static String STATE_PROPERTY_ENTRYINFOS = "entryinfos";

	final static String STATE_PROPERTY_INSTANCEID = "instanceid";

	final static String STATE_PROPERTY_CACHESTATE = "cachestate";

	/**
	 * 把Dataentity实体序列化为原生Map
	 * 
	 * @param dataEntity
	 *            数据实体
	 * @return 原生Map
	 */
	public static Map<String, Object> convertDataEntityToMap(Object dataEntity) {
		// A new writer with no option is built for each call, and its map is returned without
		// conversion to JSON.
		HIESDataEntitySerializerWriter write = new HIESDataEntitySerializerWriter();
		return write.serializerToMap(dataEntity);
	}

	/**
	 * 把Dataentity实体序列化为原生Map
	 * 
	 * @param dataEntity
	 *            数据实体
	 * @param option
	 *            序列化选项
	 * @return 原生Map
	 */
	public static Map<String, Object> convertDataEntityToMap(Object dataEntity,
			HIESDataEntitySerializerOption option) {
		// A null option becomes a default option, whose index flag is false, so createWriter
		// returns the plain writer.
		if (option == null) {
			option = new HIESDataEntitySerializerOption();
		}
		HIESDataEntitySerializerWriter writer = option.createWriter();
		return writer.serializerToMap(dataEntity);
	}

	/**
	 * 把DataEntity序列化为JSON字节流方式,一般用于存储持久化
	 * 
	 * @param dataEntity
	 *            数据实体
	 * @return JSON字符串
	 */
	public static String serializerToString(Object dataEntity) {
		HIESDataEntitySerializerWriter write = new HIESDataEntitySerializerWriter();
		// SerializationUtils turns the writer's map into JSON text, and deSerializerFromString
		// reads it back.
		return SerializationUtils.toJsonString(write.serializerToMap(dataEntity));
	}

	/**
	 * 把DataEntity序列化为JSON字节流方式,一般用于存储持久化
	 * 
	 * @param dataEntity
	 *            数据实体
	 * @param includeType
	 *            是否包含类型信息
	 * @param includeComplexProperty
	 *            是否包含复杂类型值
	 * @return JSON字符串
	 */
	public static String serializerToString(Object dataEntity, boolean includeType, boolean includeComplexProperty) {
		HIESDataEntitySerializerOption option = new HIESDataEntitySerializerOption();
		option.setIncludeType(includeType);
		option.setIncludeComplexProperty(includeComplexProperty);

		// The index flag keeps its default of false here, so building the plain writer directly
		// gives the same writer class createWriter would.
		HIESDataEntitySerializerWriter write = new HIESDataEntitySerializerWriter(option);
		return SerializationUtils.toJsonString(write.serializerToMap(dataEntity));
	}

	/**
	 * 把DataEntity序列化为JSON字节流方式,一般用于存储持久化
	 * 
	 * @param dataEntity
	 *            数据实体
	 * @param option
	 *            序列化选项
	 * @return JSON字符串
	 */
	public static String serializerToString(Object dataEntity, HIESDataEntitySerializerOption option) {
		if (option == null) {
			option = new HIESDataEntitySerializerOption();
		}
		HIESDataEntitySerializerWriter writer = option.createWriter();
		return SerializationUtils.toJsonString(writer.serializerToMap(dataEntity));
	}

	/**
	 * 把DynamicObject集合序列化为Map, 集合表为数组，每一行表为列表
	 * 
	 * @param dt
	 *            数据实体类型
	 * @param cols
	 *            数据实体集合
	 * @param option
	 *            序列化选项
	 * @return 包含数据（及索引信息）的Map
	 */
	public static Map<String, Object> serializerToMap(IDataEntityType dt, List<DynamicObject> cols,
			HIESDataEntitySerializerOption option) {
		if (option == null) {
			option = new HIESDataEntitySerializerOption();
		}
		// createWriter returns the indexed writer exactly when isIncludeIndex is true, which is
		// what makes the cast below valid.
		HIESDataEntitySerializerWriter write = option.createWriter();

		Map<String, Object> map = new HashMap<>(16);
		// "data" holds one entry per row of cols, in row order, as returned by
		// writeCollectionProperty for type dt.
		map.put("data", write.writeCollectionProperty(cols, dt));
		if (option.isIncludeIndex()) {
			// The index for dt is written once for the whole collection, not once per row.
			Object[] indexes = ((HIESDataEntitySerializerWriterWithIndex) write).writeIndex(dt);
			map.put("index", indexes);
		}

		return map;
	}

	/**
	 * 把Map反序列化为 DynamicObject 集合
	 * 
	 * @param map
	 *            序列化得到的Map
	 * @param cols
	 *            数据实体集合
	 * @param dt
	 *            数据实体类型
	 * @param option
	 *            序列化选项
	 * @return DynamicObject集合
	 */
	public static List<DynamicObject> deserializerFromMap(Map<String, Object> map, List<DynamicObject> cols,
			IDataEntityType dt, HIESDataEntitySerializerOption option) {
		// The indexed reader is always used here, even when the map has no "index" key, in which
		// case indexes is set to null; option may be null and is passed on unchecked.
		HIESDataEntitySerializerReaderWithIndex reader = new HIESDataEntitySerializerReaderWithIndex(option);
		reader.indexes = (List) map.get("index");
		List<List<Object>> data = (List<List<Object>>) map.get("data");

		// A map without "data" returns cols unchanged, so the caller gets back the same list it
		// passed in.
		if (data == null)
			return cols;

		return reader.readCollection(cols, data, dt);
	}

	/**
	 * 把DynamicObjectCollection序列化成物理String数组, 集合的每一个DynamicObject被序列化为一个String串
	 * 
	 * @param dt
	 *            数据实体类型
	 * @param cols
	 *            数据实体集合
	 * @param option
	 *            序列化选项
	 * @return JSON字符串数组
	 */
	public static String[] serializerToListString(IDataEntityType dt, List<DynamicObject> cols,
			HIESDataEntitySerializerOption option) {
		// There is no null check, and the plain writer is always used: even an option with
		// includeIndex set yields rows without index information, which matches the plain reader
		// used by deserializerFromListString.
		HIESDataEntitySerializerWriter write = new HIESDataEntitySerializerWriter(option);
		Object[] vals = write.writeCollectionProperty(cols, dt);

		// Each row becomes its own JSON string, so three rows give an array of length three, and
		// element i holds row i.
		String[] ret = new String[vals.length];
		for (int i = 0; i < vals.length; i++) {
			ret[i] = SerializationUtils.toJsonString(vals[i]);
		}
		return ret;
	}

	/**
	 * 把物理String数组序列化为 DynamicObject 数组集合
	 * 
	 * @param cols
	 *            数据实体集合
	 * @param dt
	 *            数据实体类型
	 * @param strList
	 *            JSON字符串数组
	 * @return DynamicObject数组集合
	 */
	public static List<DynamicObject> deserializerFromListString(List<DynamicObject> cols, IDataEntityType dt,
			String[] strList) {
		// Delegates with a null option, which reaches the reader unchanged.
		return deserializerFromListString(cols, dt, strList, null);
	}

	/**
	 * 把物理String数组序列化为 DynamicObject 数组集合
	 * 
	 * @param cols
	 *            数据实体集合
	 * @param dt
	 *            数据实体类型
	 * @param strList
	 *            JSON字符串数组
	 * @param option
	 *            序列化选项
	 * 
	 * @return DynamicObject数组集合
	 */
	public static List<DynamicObject> deserializerFromListString(List<DynamicObject> cols, IDataEntityType dt,
			String[] strList, HIESDataEntitySerializerOption option) {
		// Each string is parsed into its own value list, keeping the order of strList, so row i
		// comes from string i.
		List<List<Object>> list = new ArrayList<List<Object>>(strList.length);
		for (String string : strList) {
			list.add(SerializationUtils.fromJsonStringToList(string, Object.class));
		}

		// The plain reader is used, so the strings must have been written without index
		// information, as serializerToListString does.
		HIESDataEntitySerializerReader reader = new HIESDataEntitySerializerReader(option);
		return reader.readCollection(cols, list, dt);
	}

	/**
	 * 把JSON字符串反序列化为 DynamicObject
	 * 
	 * @param dt
	 *            数据实体类型
	 * @param strList
	 *            JSON字符串
	 * @return DynamicObject
	 */
	public static DynamicObject deserializerFromListString(IDataEntityType dt, String strList) {

		// Delegates with a null option, which reaches the reader unchanged.
		return deserializerFromListString(dt, strList, null);

	}

	/**
	 * 把JSON字符串反序列化为 DynamicObject
	 * 
	 * @param dt
	 *            数据实体类型
	 * @param strList
	 *            JSON字符串
	 * @param option
	 *            序列化选项
	 * @return DynamicObject
	 */
	public static DynamicObject deserializerFromListString(IDataEntityType dt, String strList,
			HIESDataEntitySerializerOption option) {

		// The whole string is one row, parsed into a flat value list; readObject returns Object,
		// so the cast expects dt to describe a DynamicObject type.
		List<Object> values = SerializationUtils.fromJsonStringToList(strList, Object.class);
		HIESDataEntitySerializerReader reader = new HIESDataEntitySerializerReader(option);
		return (DynamicObject) reader.readObject(dt, values);

	}

	/**
	 * 将原生MAP反序列化为数据实体
	 * 
	 * @param dt
	 *            数据实体类型
	 * @param mapObj
	 *            原生MAP
	 * @return 数据实体
	 */
	public static Object convertMapToDataEntity(IDataEntityType dt, Map<String, Object> mapObj) {
		return convertMapToDataEntity(dt, mapObj, null);
	}

	/**
	 * 将原生MAP反序列化为数据实体
	 * 
	 * @param dt
	 *            数据实体类型
	 * @param mapObj
	 *            原生MAP
	 * @param option
	 *            序列化选项
	 * @return 数据实体
	 */
	public static Object convertMapToDataEntity(IDataEntityType dt, Map<String, Object> mapObj,
			HIESDataEntitySerializerOption option) {
		HIESDataEntitySerializerReader reader = null;
		if (mapObj.containsKey("index")) { // 如果map包含索引信息，则使用带索引的反序列化器
			reader = new HIESDataEntitySerializerReaderWithIndex(option);
		} else {
			reader = new HIESDataEntitySerializerReader(option);
		}

		// Both reader kinds take the whole map, and which one runs depends only on whether the
		// "index" key is present, not on option.isIncludeIndex.
		return reader.readObject(dt, mapObj);
	}

	/**
	 * 将数据实体序列化为的JOSN反序列化为DynamicObject
	 * 
	 * @param strOrder
	 *            JOSN格式字节流
	 * @param dataEntityType
	 *            数据实体类型
	 * @return DynamicObject
	 */
	public static Object deSerializerFromString(String strOrder, IDataEntityType dataEntityType) {
		// fastjson's JSON.parseObject yields a JSONObject, which implements Map<String, Object>,
		// so text written by serializerToString can go straight into convertMapToDataEntity.
		return convertMapToDataEntity(dataEntityType, JSON.parseObject(strOrder), null);
	}

	/**
	 * 将数据实体序列化为的JOSN反序列化为DynamicObject
	 * 
	 * @param strOrder
	 *            JOSN格式字节流
	 * @param dataEntityType
	 *            数据实体类型
	 * @param option
	 *            序列化选项
	 * @return DynamicObject
	 */
	public static Object deSerializerFromString(String strOrder, IDataEntityType dataEntityType,
			HIESDataEntitySerializerOption option) {
		return convertMapToDataEntity(dataEntityType, JSON.parseObject(strOrder), option);
	}

}
