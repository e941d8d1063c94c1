/*
 * The reader for positional rows that come with an index (see HIESDataEntitySerializerWriterWithIndex):
 * `indexes` says which property each top-level position holds (null: the type's own order), nested
 * entries say the same for complex values and collection rows. It also reads the {"data", "index"}
 * maps that the indexed writer's serializerToMap gives; other maps are read by property name.
 */
package kd.hr.hies.common.util.serial;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;

/**
 * 带索引信息的数据实体反序列化读取器
 */
public class HIESDataEntitySerializerReaderWithIndex extends HIESDataEntitySerializerReader {

	@SuppressWarnings("rawtypes")
	List indexes;

	public HIESDataEntitySerializerReaderWithIndex(HIESDataEntitySerializerOption option) {
		super(option);
	}

	@Override
	protected List<?> topIndex() {
		return indexes;
	}

	@Override
	public Object readObject(IDataEntityType dt, Map<String, Object> map) {
		if (map != null && map.containsKey("index") && map.containsKey("data")) {
			return readRow(dt, asList(map.get("data")), asList(map.get("index")));
		}
		return super.readObject(dt, map);
	}
}
