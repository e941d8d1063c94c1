/*
 * Writes data entities as plain Maps and Lists that JSON text can carry. A map holds, by name, each
 * property the option's binder lets through: a simple value (wrapped as {"#val": v, "#type": code}
 * when type information is asked for), a locale map, the nested map of a complex value, the list of
 * a collection's row maps. A positional row holds the values of the type's properties in order, a
 * property the binder drops leaving a null in its place; nested objects and rows are positional too.
 * With entity state, the state goes under the STATE_PROPERTY_* keys: beside the properties in a map,
 * and as one extra map after the last property in a positional row. A complex property whose type
 * is already being written further up (a type that refers to itself) is written as its primary key.
 */
package kd.hr.hies.common.util.serial;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ILocaleProperty;

/**
 * 数据实体序列化写入器
 */
public class HIESDataEntitySerializerWriter {

	static final String KEY_VALUE = "#val";

	static final String KEY_TYPE = "#type";

	// 类型编码：读取器据此还原值的Java类型
	static final int TYPE_STRING = 1;
	static final int TYPE_BOOLEAN = 2;
	static final int TYPE_CHAR = 3;
	static final int TYPE_BYTE = 4;
	static final int TYPE_SHORT = 5;
	static final int TYPE_INTEGER = 8;
	static final int TYPE_LONG = 9;
	static final int TYPE_FLOAT = 10;
	static final int TYPE_DOUBLE = 11;
	static final int TYPE_BIGDECIMAL = 12;
	static final int TYPE_BIGINTEGER = 13;
	// 日期类的值为自1970-01-01 00:00:00 UTC起的毫秒数
	static final int TYPE_DATE = 16;
	static final int TYPE_TIMESTAMP = 17;
	static final int TYPE_SQLDATE = 18;
	// 字节数组的值为Base64文本
	static final int TYPE_BYTES = 20;

	protected final HIESDataEntitySerializerOption option;

	// 正在写出的类型路径，用于识别引用自身的类型
	private final Deque<IDataEntityType> typePath = new ArrayDeque<>();

	public HIESDataEntitySerializerWriter() {
		this(null);
	}

	public HIESDataEntitySerializerWriter(HIESDataEntitySerializerOption option) {
		this.option = option == null ? new HIESDataEntitySerializerOption() : option;
	}

	/**
	 * 把数据实体写为按属性名取值的Map
	 * 
	 * @param dataEntity
	 *            数据实体（DynamicObject），为null时返回null
	 * @return Map
	 */
	public Map<String, Object> serializerToMap(Object dataEntity) {
		if (dataEntity == null) {
			return null;
		}
		DynamicObject entity = asDynamicObject(dataEntity);
		return writeMap(entity, entity.getDataEntityType());
	}

	/**
	 * 把集合写为位置行数组，每个数据实体一行
	 * 
	 * @param cols
	 *            数据实体集合
	 * @param dt
	 *            数据实体类型
	 * @return 位置行数组
	 */
	public Object[] writeCollectionProperty(List<DynamicObject> cols, IDataEntityType dt) {
		if (cols == null) {
			return new Object[0];
		}
		Object[] rows = new Object[cols.size()];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = writeRow(cols.get(i), dt);
		}
		return rows;
	}

	protected boolean isSerializProperty(IDataEntityProperty prop) {
		HIESIDataEntityBinder binder = option.getDataEntityBinder();
		if (binder == null) {
			binder = new HIESIDataEntityBinder() {
			};
		}
		return binder.isSerializProperty(prop, option);
	}

	protected Map<String, Object> writeMap(DynamicObject entity, IDataEntityType dt) {
		Map<String, Object> map = new LinkedHashMap<>();
		enter(dt);
		try {
			for (IDataEntityProperty prop : dt.getProperties()) {
				if (!isSerializProperty(prop)) {
					continue;
				}
				map.put(prop.getName(), writeProperty(entity, prop, false));
			}
		} finally {
			leave(dt);
		}
		if (option.isIncludeDataEntityState()) {
			map.putAll(writeState(entity));
		}
		return map;
	}

	protected List<Object> writeRow(DynamicObject entity, IDataEntityType dt) {
		List<Object> row = new ArrayList<>();
		enter(dt);
		try {
			for (IDataEntityProperty prop : dt.getProperties()) {
				row.add(isSerializProperty(prop) ? writeProperty(entity, prop, true) : null);
			}
		} finally {
			leave(dt);
		}
		if (option.isIncludeDataEntityState()) {
			row.add(writeState(entity));
		}
		return row;
	}

	private Object writeProperty(DynamicObject entity, IDataEntityProperty prop, boolean positional) {
		Object value = valueOf(entity, prop);
		if (value == null) {
			return null;
		}
		if (prop instanceof ILocaleProperty) {
			return new LinkedHashMap<Object, Object>((Map<?, ?>) value);
		}
		if (prop instanceof IComplexProperty) {
			DynamicObject nested = asDynamicObject(value);
			IDataEntityType complexType = ((IComplexProperty) prop).getComplexType();
			if (isOnPath(complexType)) {
				return writeValue(nested.getPkValue());
			}
			return positional ? writeRow(nested, complexType) : writeMap(nested, complexType);
		}
		if (prop instanceof ICollectionProperty) {
			IDataEntityType itemType = ((ICollectionProperty) prop).getItemType();
			List<Object> rows = new ArrayList<>();
			for (Object item : (Collection<?>) value) {
				DynamicObject row = asDynamicObject(item);
				rows.add(positional ? writeRow(row, itemType) : writeMap(row, itemType));
			}
			return rows;
		}
		return writeValue(value);
	}

	// 值取自对象自身类型中同名的属性，类型中没有的属性没有值
	private static Object valueOf(DynamicObject entity, IDataEntityProperty prop) {
		if (entity == null) {
			return null;
		}
		if (entity.getDataEntityType() == prop.getParent()) {
			return entity.get(prop);
		}
		IDataEntityProperty own = entity.getDataEntityType().getProperties().get(prop.getName());
		return own == null ? null : entity.get(own);
	}

	protected Map<String, Object> writeState(DynamicObject entity) {
		DataEntityState state = entity.getDataEntityState();
		Map<String, Object> map = new LinkedHashMap<>();
		map.put(HIESDataEntitySerializer.STATE_PROPERTY_PKSNAPSHOT, writeValue(state.getPkSnapshot()));
		map.put(HIESDataEntitySerializer.STATE_PROPERTY_ISFROMDB, state.getFromDatabase());
		map.put(HIESDataEntitySerializer.STATE_PROPERTY_BIZCHANGED, state.isBizChanged());
		map.put(HIESDataEntitySerializer.STATE_PROPERTY_DIRTYPROPERTIES, new ArrayList<>(state.getDirtyProperties()));
		return map;
	}

	/**
	 * 写出简单值：包含类型信息时为{"#val": 值, "#type": 类型编码}，没有编码的类型原样输出
	 */
	protected Object writeValue(Object value) {
		if (value == null || !option.isIncludeType()) {
			return value;
		}
		int code = typeCodeOf(value);
		if (code == 0) {
			return value;
		}
		Object val = value;
		if (value instanceof Date) {
			val = ((Date) value).getTime();
		} else if (value instanceof Character) {
			val = value.toString();
		} else if (value instanceof byte[]) {
			val = Base64.getEncoder().encodeToString((byte[]) value);
		}
		Map<String, Object> typed = new LinkedHashMap<>();
		typed.put(KEY_VALUE, val);
		typed.put(KEY_TYPE, code);
		return typed;
	}

	static int typeCodeOf(Object value) {
		if (value instanceof String) {
			return TYPE_STRING;
		} else if (value instanceof Boolean) {
			return TYPE_BOOLEAN;
		} else if (value instanceof Character) {
			return TYPE_CHAR;
		} else if (value instanceof Byte) {
			return TYPE_BYTE;
		} else if (value instanceof Short) {
			return TYPE_SHORT;
		} else if (value instanceof Integer) {
			return TYPE_INTEGER;
		} else if (value instanceof Long) {
			return TYPE_LONG;
		} else if (value instanceof Float) {
			return TYPE_FLOAT;
		} else if (value instanceof Double) {
			return TYPE_DOUBLE;
		} else if (value instanceof BigDecimal) {
			return TYPE_BIGDECIMAL;
		} else if (value instanceof BigInteger) {
			return TYPE_BIGINTEGER;
		} else if (value instanceof Timestamp) {
			return TYPE_TIMESTAMP;
		} else if (value instanceof java.sql.Date) {
			return TYPE_SQLDATE;
		} else if (value instanceof Date) {
			return TYPE_DATE;
		} else if (value instanceof byte[]) {
			return TYPE_BYTES;
		}
		return 0;
	}

	protected void enter(IDataEntityType dt) {
		typePath.push(dt);
	}

	protected void leave(IDataEntityType dt) {
		typePath.pop();
	}

	protected boolean isOnPath(IDataEntityType dt) {
		for (IDataEntityType onPath : typePath) {
			if (onPath == dt) {
				return true;
			}
		}
		return false;
	}

	static DynamicObject asDynamicObject(Object value) {
		if (value instanceof DynamicObject) {
			return (DynamicObject) value;
		}
		throw new IllegalArgumentException("not a data entity: " + value.getClass().getName());
	}
}
