/*
 * Small helpers shared by the import/export code: the fields offered for a base-data value, the
 * number and name properties of a base-data type, the select fields an entity really has, even
 * splitting of a list, filter logging, task cache keys and the route app id of an app number.
 */
package kd.hr.hies.common.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.mulentities.QuerySelectField;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;

/**
 * Stateless static helpers; the private constructor keeps the class from being instantiated, and
 * the logger is the only shared field. getSortF7fields builds on getBdMainProp to put the number
 * and name properties first. Like filterNotExistField, it reads the entity type from
 * MetadataServiceHelper; filterNotExistField then walks dotted paths through the recursive
 * hasPath. getRouteAppId hands the lookup to MetaMenuUtil.getAppId, which tries the value as an
 * app primary key and then as an app number.
 */
public class MethodUtil {

	private static final Log LOGGER = LogFactory.getLog(MethodUtil.class);

	private MethodUtil() {
	}

	/**
	 * 基础资料可选字段（有序）：编码、名称在前，其后为其余可引出的非系统字段（按声明顺序，不含主键、分录及集合字段）；
	 * 查询实体为其选择字段（别名 -> 名称）；未知实体为空。
	 *
	 * @param baseDataKey 实体编码
	 * @return 字段标识 -> 显示名称
	 */
	public static Map<String, String> getSortF7fields(String baseDataKey) {
		Map<String, String> fields = new LinkedHashMap<>(16);
		// A null key skips the metadata lookup and yields the empty map.
		MainEntityType type = baseDataKey == null ? null : MetadataServiceHelper.getDataEntityType(baseDataKey);
		if (type == null) {
			return fields;
		}
		// Query entities return right after their select fields, keyed by alias; displayName falls
		// back to the alias when no property has that name.
		if (type instanceof QueryEntityType) {
			for (QuerySelectField select : ((QueryEntityType) type).getSelectFields()) {
				fields.put(select.getAlias(), displayName(type.getProperty(select.getAlias()), select.getAlias()));
			}
			return fields;
		}
		// These are added first, and the LinkedHashMap keeps number then name ahead of every other
		// field.
		Map<String, Object> mainProp = getBdMainProp(baseDataKey);
		for (Object main : mainProp.values()) {
			IDataEntityProperty property = type.getProperty((String) main);
			if (property != null) {
				fields.put(property.getName(), displayName(property, property.getName()));
			}
		}
		IDataEntityProperty primaryKey = type.getPrimaryKey();
		for (IDataEntityProperty property : type.getProperties()) {
			// The primary key is compared by identity; number and name are already present, and
			// entry collections are never offered.
			if (property == primaryKey || fields.containsKey(property.getName()) || property instanceof ICollectionProperty) {
				continue;
			}
			if (property instanceof IFieldHandle && ((IFieldHandle) property).isExportable()
					&& !((IFieldHandle) property).isSysField()) {
				fields.put(property.getName(), displayName(property, property.getName()));
			}
		}
		return fields;
	}

	private static String displayName(IDataEntityProperty property, String defaultName) {
		LocaleString name = property == null ? null : property.getDisplayName();
		String text = name == null ? null : name.getLocaleValue();
		// Both a missing display name and an empty locale text fall back to the given name.
		return text == null || text.isEmpty() ? defaultName : text;
	}

	/**
	 * 基础资料的编码、名称属性：{"number": 编码属性, "name": 名称属性}，没有时为空串。
	 *
	 * @param entityName 实体编码
	 * @return map
	 */
	public static Map<String, Object> getBdMainProp(String entityName) {
		Map<String, Object> mainProp = new LinkedHashMap<>(4);
		MainEntityType type = entityName == null ? null : MetadataServiceHelper.getDataEntityType(entityName);
		String number = null;
		String name = null;
		if (type instanceof BasedataEntityType) {
			number = ((BasedataEntityType) type).getNumberProperty();
			name = ((BasedataEntityType) type).getNameProperty();
		}
		// Absent number or name properties are stored as empty strings, so both keys are always
		// present.
		mainProp.put("number", number == null ? "" : number);
		mainProp.put("name", name == null ? "" : name);
		return mainProp;
	}

	/**
	 * 过滤掉实体中不存在的字段；带点的路径沿基础资料引用逐级查找，保持原有顺序。
	 *
	 * @param fields       字段
	 * @param entityNumber 实体编码
	 * @return 存在的字段
	 */
	public static Set<String> filterNotExistField(Set<String> fields, String entityNumber) {
		Set<String> exist = new LinkedHashSet<>(16);
		MainEntityType type = entityNumber == null ? null : MetadataServiceHelper.getDataEntityType(entityNumber);
		if (type == null || fields == null) {
			return exist;
		}
		for (String field : fields) {
			// The trimmed path is checked but the untrimmed string is kept, so " name" is returned
			// with its space.
			if (field != null && hasPath(type, field.trim())) {
				exist.add(field);
			}
		}
		return exist;
	}

	private static boolean hasPath(IDataEntityType type, String path) {
		if (type == null || path.isEmpty()) {
			return false;
		}
		// The whole path is tried first, so a property whose own name contains a dot matches
		// directly.
		if (type.getProperties().get(path) != null) {
			return true;
		}
		int dot = path.indexOf('.');
		if (dot < 0) {
			return false;
		}
		// For "org.number", "org" must be a complex (reference) property, and "number" is then
		// checked on its type.
		IDataEntityProperty property = type.getProperties().get(path.substring(0, dot));
		if (!(property instanceof IComplexProperty)) {
			return false;
		}
		return hasPath(((IComplexProperty) property).getComplexType(), path.substring(dot + 1));
	}

	/**
	 * 将列表按顺序平均分成n份，各份大小至多相差1（n大于列表长度时，多出的份为空列表）。
	 *
	 * @param list 列表
	 * @param n    份数
	 * @return n个列表
	 */
	public static <T> List<List<T>> averageAssign(List<T> list, int n) {
		// A zero n would divide by zero below.
		if (n <= 0) {
			throw new IllegalArgumentException("averageAssign: n must be positive, got " + n);
		}
		List<T> source = list == null ? new ArrayList<>(0) : list;
		List<List<T>> result = new ArrayList<>(n);
		// With 7 items and n = 3, size is 2 and remainder 1, so the parts are [0,3), [3,5) and
		// [5,7): sizes 3, 2, 2. With 2 items and n = 5, the sizes are 1, 1, 0, 0, 0.
		int size = source.size() / n;
		int remainder = source.size() % n;
		int from = 0;
		for (int i = 0; i < n; i++) {
			int to = from + size + (i < remainder ? 1 : 0);
			// Each part is copied, so it does not stay a view backed by the source list.
			result.add(new ArrayList<>(source.subList(from, to)));
			from = to;
		}
		return result;
	}

	/**
	 * 打印过滤条件
	 *
	 * @param filters 过滤条件
	 * @param logKey  日志标识
	 */
	public static void printQfilters(QFilter[] filters, String logKey) {
		// A null array is logged once instead of failing on filters.length.
		if (filters == null) {
			LOGGER.info("{}: no qFilters", logKey);
			return;
		}
		for (int i = 0; i < filters.length; i++) {
			LOGGER.info("{}[{}]: {}", logKey, i, filters[i]);
		}
	}

	/**
	 * 导入导出任务某一缓存项的键：类型_任务id_后缀，如 import_123_status。
	 *
	 * @param taskId 任务id
	 * @param type   ImportCacheKeyType.IMPORT / EXPORT
	 * @param suffix 缓存项
	 * @return key
	 */
	public static String getTaskCachePath(String taskId, String type, String suffix) {
		// The char is appended to a String, so this is string concatenation; null parts appear as
		// "null".
		return type + '_' + taskId + '_' + suffix;
	}

	/**
	 * 根据应用编码获取应用id，没有该应用时返回null。
	 *
	 * @param appNumber 应用编码
	 * @return 应用id
	 */
	public static String getRouteAppId(String appNumber) {
		Object appId = MetaMenuUtil.getAppId(appNumber);
		// A missing app stays null instead of becoming the text "null".
		return appId == null ? null : String.valueOf(appId);
	}
}
