/*
 * Rebuilds DynamicObjects of a type from what the writers wrote, also after the values went through
 * JSON text: from a map by property name, or from a positional row (the type's properties in order,
 * a null position left at its default, one extra map after the last property holding the state).
 * A value wrapped as {"#val", "#type"} gets back the Java type of its code; a bare value is made to
 * fit the property's declared type (dates from epoch milliseconds or text). A complex value is a
 * nested map or row, or a primary key that loads the object. State under the STATE_PROPERTY_* keys is
 * restored when present. A null option reads every property written; a given option's binder also
 * decides which properties are read.
 */
package kd.hr.hies.common.util.serial;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.util.TypeUtils;

import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ILocaleProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.DateTimeProp;

/**
 * 数据实体反序列化读取器
 */
public class HIESDataEntitySerializerReader {

	/**
	 * Stored as given, null included; every binder check goes through isReadProperty, which tests
	 * it for null before asking for a binder.
	 */
	protected final HIESDataEntitySerializerOption option;

	public HIESDataEntitySerializerReader(HIESDataEntitySerializerOption option) {
		this.option = option;
	}

	/**
	 * 从按属性名取值的Map读出数据实体
	 */
	public Object readObject(IDataEntityType dt, Map<String, Object> map) {
		// A null map gives null rather than an empty entity, so a nested object or collection row
		// written as null stays null on its parent.
		if (map == null) {
			return null;
		}
		// The new instance keeps its defaults for every property whose name is not a key of the
		// map; a key mapped to null still reaches readProperty and sets null.
		DynamicObject entity = (DynamicObject) dt.createInstance();
		// The loop walks the type's properties, not the map's keys, so unknown keys and the state
		// keys are ignored here.
		for (IDataEntityProperty prop : dt.getProperties()) {
			if (map.containsKey(prop.getName()) && isReadProperty(prop)) {
				readProperty(entity, prop, map.get(prop.getName()), null);
			}
		}
		// State is read after all properties, so the dirty list that readState clears and refills
		// is the last thing set on the entity.
		readState(entity, map);
		return entity;
	}

	/**
	 * 从位置行读出数据实体
	 */
	public Object readObject(IDataEntityType dt, List<Object> values) {
		// With the base topIndex of null, positions follow the type's own property order.
		return readRow(dt, values, topIndex());
	}

	/**
	 * 把位置行逐行读出并追加到集合
	 * 
	 * @return 追加后的集合
	 */
	public List<DynamicObject> readCollection(List<DynamicObject> cols, List<List<Object>> data, IDataEntityType dt) {
		// A given list is appended to in place and returned. data must not be null, and each row
		// must be a List, array or Collection, or asList throws IllegalArgumentException.
		if (cols == null) {
			cols = new ArrayList<>();
		}
		// The index is fetched once and shared by every row.
		List<?> index = topIndex();
		for (Object row : data) {
			cols.add(readRow(dt, asList(row), index));
		}
		return cols;
	}

	/** The index of the top-level rows; null reads them in the type's own order. */
	protected List<?> topIndex() {
		return null;
	}

	protected boolean isReadProperty(IDataEntityProperty prop) {
		// No option, or an option without a binder, reads every property present.
		if (option == null) {
			return true;
		}
		HIESIDataEntityBinder binder = option.getDataEntityBinder();
		return binder == null || binder.isSerializProperty(prop, option);
	}

	protected DynamicObject readRow(IDataEntityType dt, List<?> values, List<?> index) {
		if (values == null) {
			return null;
		}
		DynamicObject entity = (DynamicObject) dt.createInstance();
		// The count of data positions: the index's length when there is one, else the type's
		// property count. Example: three properties and the row [a, null, c, {state}] give 3, so a
		// and c are read, b keeps its default, and position 3 is taken as state.
		int positions = index == null ? dt.getProperties().size() : index.size();
		// A row shorter than the positions leaves the trailing properties at their defaults.
		for (int i = 0; i < positions && i < values.size(); i++) {
			Object raw = values.get(i);
			// Unlike the map path, where a null value sets null, a null position is skipped.
			if (raw == null) {
				continue;
			}
			IDataEntityProperty prop;
			List<?> nestedIndex = null;
			if (index == null) {
				prop = dt.getProperties().get(i);
			} else {
				// An index entry is either a plain name or a one-key map {name: nested index}; the
				// nested index is handed down for a complex value or collection rows at that
				// position.
				Object entry = index.get(i);
				String name;
				if (entry instanceof Map && ((Map<?, ?>) entry).size() == 1) {
					Map.Entry<?, ?> only = ((Map<?, ?>) entry).entrySet().iterator().next();
					name = String.valueOf(only.getKey());
					nestedIndex = asList(only.getValue());
				} else {
					name = String.valueOf(entry);
				}
				// 类型中已不存在的属性跳过
				prop = dt.getProperties().get(name);
			}
			// prop is null when the indexed name is no longer in the type, and that position is
			// skipped.
			if (prop != null && isReadProperty(prop)) {
				readProperty(entity, prop, raw, nestedIndex);
			}
		}
		// State is looked for only at exactly the first position past the data, and only when it
		// is a map.
		if (values.size() > positions && values.get(positions) instanceof Map) {
			readState(entity, (Map<?, ?>) values.get(positions));
		}
		return entity;
	}

	/**
	 * Dispatch runs in a fixed order: null, locale, complex, collection, then simple value.
	 */
	@SuppressWarnings("unchecked")
	protected void readProperty(DynamicObject entity, IDataEntityProperty prop, Object raw, List<?> nestedIndex) {
		if (raw == null) {
			entity.set(prop, null);
		} else if (prop instanceof ILocaleProperty) {
			// A locale value is set as received, a map in the written form.
			entity.set(prop, raw);
		} else if (prop instanceof IComplexProperty) {
			IDataEntityType complexType = ((IComplexProperty) prop).getComplexType();
			// A typed wrapper is a map too, but it holds a primary key, so it is kept out of the
			// nested-object branch and falls to the key branch below.
			if (raw instanceof Map && !isTyped(raw)) {
				entity.set(prop, readObject(complexType, (Map<String, Object>) raw));
			} else if (raw instanceof List || raw instanceof Object[]) {
				// A positional nested object uses the nested index taken from its position's index
				// entry.
				entity.set(prop, readRow(complexType, asList(raw), nestedIndex));
			} else {
				// 只有主键：由属性按主键加载对象
				entity.set(prop, readSimple(complexType.getPrimaryKey(), raw));
			}
		} else if (prop instanceof ICollectionProperty) {
			// raw must be list-like, or asList throws IllegalArgumentException. Null rows are
			// dropped, so the list can be shorter than what was written. Every row is read with
			// the same nested index.
			IDataEntityType itemType = ((ICollectionProperty) prop).getItemType();
			List<DynamicObject> rows = new ArrayList<>();
			for (Object row : asList(raw)) {
				if (row instanceof Map) {
					rows.add((DynamicObject) readObject(itemType, (Map<String, Object>) row));
				} else if (row != null) {
					rows.add(readRow(itemType, asList(row), nestedIndex));
				}
			}
			// A new list is set on the property rather than filling the entity's existing
			// collection.
			entity.set(prop, rows);
		} else {
			entity.set(prop, readSimple(prop, raw));
		}
	}

	protected void readState(DynamicObject entity, Map<?, ?> map) {
		// Without the ISFROMDB key the entity keeps the state createInstance gave it, even when
		// the other state keys are present.
		if (!map.containsKey(HIESDataEntitySerializer.STATE_PROPERTY_ISFROMDB)) {
			return;
		}
		DataEntityState state = entity.getDataEntityState();
		ISimpleProperty pk = entity.getDataEntityType().getPrimaryKey();
		// The snapshot goes through readSimple against the primary key property, so a typed
		// wrapper or a date is restored before the property's own conversion.
		Object snapshot = readSimple(pk, map.get(HIESDataEntitySerializer.STATE_PROPERTY_PKSNAPSHOT));
		if (snapshot != null && pk instanceof DynamicProperty) {
			snapshot = ((DynamicProperty) pk).convert(entity, snapshot);
		}
		state.setPkSnapshot(snapshot);
		// A missing flag reads as false through isTrue.
		state.setFromDatabase(isTrue(map.get(HIESDataEntitySerializer.STATE_PROPERTY_ISFROMDB)));
		state.setBizChanged(isTrue(map.get(HIESDataEntitySerializer.STATE_PROPERTY_BIZCHANGED)));
		// The dirty set is replaced, not merged; a missing or null list leaves it empty.
		state.getDirtyProperties().clear();
		List<?> dirty = asList(map.get(HIESDataEntitySerializer.STATE_PROPERTY_DIRTYPROPERTIES));
		if (dirty != null) {
			for (Object name : dirty) {
				state.getDirtyProperties().add(String.valueOf(name));
			}
		}
	}

	/**
	 * 读出简单值：带类型编码的按编码还原，否则按属性声明的类型还原日期，其余交给属性转换
	 */
	protected Object readSimple(IDataEntityProperty prop, Object raw) {
		if (raw == null) {
			return null;
		}
		// JSON may deliver the code as a number or as text; text that is not an integer makes
		// Integer.valueOf throw NumberFormatException.
		if (isTyped(raw)) {
			Map<?, ?> typed = (Map<?, ?>) raw;
			Object code = typed.get(HIESDataEntitySerializerWriter.KEY_TYPE);
			return decode(prop, ((Number) (code instanceof Number ? code : Integer.valueOf(code.toString()))).intValue(),
					typed.get(HIESDataEntitySerializerWriter.KEY_VALUE));
		}
		// An untyped value is converted only for a date-declared property; for example, raw 1500
		// on a Date property becomes new Date(1500). Anything else is returned unchanged for
		// entity.set.
		Class<?> declared = prop == null ? null : prop.getPropertyType();
		if (declared != null && Date.class.isAssignableFrom(declared)) {
			return toDate(prop, raw, declared);
		}
		return raw;
	}

	private static boolean isTyped(Object raw) {
		// Any map with the "#type" key counts as typed, whether or not "#val" is present.
		return raw instanceof Map && ((Map<?, ?>) raw).containsKey(HIESDataEntitySerializerWriter.KEY_TYPE);
	}

	private Object decode(IDataEntityProperty prop, int code, Object val) {
		// A null value gives null for every code; an unknown code returns the value unchanged.
		if (val == null) {
			return null;
		}
		// Parsing uses the trimmed text, but TYPE_STRING returns the untrimmed original.
		String text = val.toString().trim();
		switch (code) {
			case HIESDataEntitySerializerWriter.TYPE_STRING:
				return val.toString();
			case HIESDataEntitySerializerWriter.TYPE_BOOLEAN:
				return isTrue(val);
			case HIESDataEntitySerializerWriter.TYPE_CHAR:
				// Blank text gives null; otherwise the first character of the untrimmed text is
				// used.
				return text.isEmpty() ? null : val.toString().charAt(0);
			case HIESDataEntitySerializerWriter.TYPE_BYTE:
				// Narrowing follows Java's primitive conversion. Text "300" read as a byte is
				// parsed as BigDecimal 300 and becomes 44.
				return number(val).byteValue();
			case HIESDataEntitySerializerWriter.TYPE_SHORT:
				return number(val).shortValue();
			case HIESDataEntitySerializerWriter.TYPE_INTEGER:
				return number(val).intValue();
			case HIESDataEntitySerializerWriter.TYPE_LONG:
				return number(val).longValue();
			case HIESDataEntitySerializerWriter.TYPE_FLOAT:
				return number(val).floatValue();
			case HIESDataEntitySerializerWriter.TYPE_DOUBLE:
				return number(val).doubleValue();
			case HIESDataEntitySerializerWriter.TYPE_BIGDECIMAL:
				return val instanceof BigDecimal ? val : new BigDecimal(text);
			case HIESDataEntitySerializerWriter.TYPE_BIGINTEGER:
				// Parsed through BigDecimal, so "12.7" truncates to 12.
				return val instanceof BigInteger ? val : new BigDecimal(text).toBigInteger();
			case HIESDataEntitySerializerWriter.TYPE_DATE:
				return toDate(prop, val, Date.class);
			case HIESDataEntitySerializerWriter.TYPE_TIMESTAMP:
				return toDate(prop, val, Timestamp.class);
			case HIESDataEntitySerializerWriter.TYPE_SQLDATE:
				return toDate(prop, val, java.sql.Date.class);
			case HIESDataEntitySerializerWriter.TYPE_BYTES:
				// Base64 text from the writer is decoded; a byte[] already in place is kept.
				return val instanceof byte[] ? val : Base64.getDecoder().decode(text);
			default:
				return val;
		}
	}

	private static Number number(Object val) {
		// Non-numeric text throws NumberFormatException.
		return val instanceof Number ? (Number) val : new BigDecimal(val.toString().trim());
	}

	private static boolean isTrue(Object val) {
		if (val instanceof Boolean) {
			return (Boolean) val;
		}
		if (val instanceof Number) {
			// intValue truncates first, so 0.5 reads as false.
			return ((Number) val).intValue() != 0;
		}
		// Only "true" in any case or "1" counts as true after trimming; null and anything else is
		// false.
		return val != null && ("true".equalsIgnoreCase(val.toString().trim()) || "1".equals(val.toString().trim()));
	}

	/**
	 * 日期：毫秒数、毫秒数文本，或日期文本（日期时间字段按其时区读）
	 */
	private static Object toDate(IDataEntityProperty prop, Object val, Class<?> target) {
		// Conversion runs in this order: a Date is kept; a number is milliseconds; integer text
		// such as "123" is milliseconds; other text goes to the DateTimeProp's parser; then any
		// text not yet parsed goes to fastjson's castToDate.
		Date date = null;
		if (val instanceof Date) {
			date = (Date) val;
		} else if (val instanceof Number) {
			date = new Date(((Number) val).longValue());
		} else {
			String text = val.toString().trim();
			if (text.isEmpty()) {
				return null;
			}
			// A leading minus is allowed; more digits than a long holds make Long.parseLong throw
			// NumberFormatException.
			if (text.matches("-?\\d+")) {
				date = new Date(Long.parseLong(text));
			} else if (prop instanceof DateTimeProp) {
				try {
					date = ((DateTimeProp) prop).parse(null, text);
				} catch (ParseException e) {
					// A parse failure is not raised but left for castToDate below.
					date = null;
				}
			}
			if (date == null) {
				date = TypeUtils.castToDate(text);
			}
		}
		// Timestamp and java.sql.Date are Date subclasses, so either one passes unchanged when the
		// target is Date; otherwise the milliseconds are copied into the target class.
		if (date == null || target.isInstance(date)) {
			return date;
		}
		if (target == Timestamp.class) {
			return new Timestamp(date.getTime());
		}
		if (target == java.sql.Date.class) {
			return new java.sql.Date(date.getTime());
		}
		return date;
	}

	static List<?> asList(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof List) {
			// A List is returned itself and an array is wrapped as a fixed-size view backed by it;
			// only another Collection is copied.
			return (List<?>) value;
		}
		if (value instanceof Object[]) {
			return Arrays.asList((Object[]) value);
		}
		if (value instanceof Collection) {
			return new ArrayList<>((Collection<?>) value);
		}
		throw new IllegalArgumentException("not a list: " + value);
	}
}
