/*
 * The writer that also says which property each position of a positional row holds. The index of a
 * type has one entry per property, in the type's order: the property's name, or, for a complex or
 * collection property the binder lets through, a one-key map {name: index of the nested type}. A
 * complex property written as its primary key (its type is already being written further up) keeps
 * its plain name. The entity state, when written, is the one entry after the last indexed position.
 */
package kd.hr.hies.common.util.serial;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

/**
 * 带索引信息的数据实体序列化写入器
 */
public class HIESDataEntitySerializerWriterWithIndex extends HIESDataEntitySerializerWriter {

	public HIESDataEntitySerializerWriterWithIndex(HIESDataEntitySerializerOption option) {
		super(option);
	}

	/**
	 * 把数据实体写为{"data": 位置行, "index": 索引}
	 */
	@Override
	public Map<String, Object> serializerToMap(Object dataEntity) {
		if (dataEntity == null) {
			return null;
		}
		DynamicObject entity = asDynamicObject(dataEntity);
		IDataEntityType dt = entity.getDataEntityType();
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("data", writeRow(entity, dt));
		map.put("index", writeIndex(dt));
		return map;
	}

	/**
	 * 写出类型的索引：每个位置对应的属性
	 * 
	 * @param dt
	 *            数据实体类型
	 * @return 索引数组
	 */
	public Object[] writeIndex(IDataEntityType dt) {
		DataEntityPropertyCollection props = dt.getProperties();
		Object[] index = new Object[props.size()];
		enter(dt);
		try {
			for (int i = 0; i < index.length; i++) {
				index[i] = indexOf(props.get(i));
			}
		} finally {
			leave(dt);
		}
		return index;
	}

	private Object indexOf(IDataEntityProperty prop) {
		if (!isSerializProperty(prop)) {
			return prop.getName();
		}
		IDataEntityType nested = null;
		if (prop instanceof IComplexProperty) {
			nested = ((IComplexProperty) prop).getComplexType();
			if (isOnPath(nested)) {
				return prop.getName();
			}
		} else if (prop instanceof ICollectionProperty) {
			nested = ((ICollectionProperty) prop).getItemType();
		}
		if (nested == null) {
			return prop.getName();
		}
		return Collections.singletonMap(prop.getName(), (Object) writeIndex(nested));
	}
}
