/*
 * Builds the field tree rows of an entity for the template configuration page, and tells how
 * base-data fields are matched on import and written on export by default.
 */
package kd.hr.hies.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hies.common.constant.TemplateConfConst;
import kd.hr.hies.common.dto.EntityFieldContext;

public class TemplateEntityFieldUtil {

	private static final String[] ROW_FIELDS = { "id", "pid", "fieldnumber", "fieldname", "isfield", "childentity",
			"tplentityname", "isimport", "ischecked", "ismustinput" };

	public static TemplateEntityFieldUtil newInstance() {
		return new TemplateEntityFieldUtil();
	}

	/**
	 * Appends the entity's field tree to the context's entry: one root row (pid 0), one group row
	 * for the header (blank field number) and one per entry (the entry key), each followed by one
	 * row per field of its group. Must-input fields get a "*" after their name; they and the fields of the
	 * context's unique values are marked imported, checked and must-input. Row ids continue after
	 * the largest id already in the entry.
	 */
	public void addTreeEntryRow(EntityFieldContext context) {
		MainEntityType entityType = EntityMetadataCache.getDataEntityType(context.getEntityNumber());
		IDataModel model = context.getView().getModel();
		String entryKey = context.getEntryKey();
		long nextId = 0;
		for (DynamicObject row : model.getEntryEntity(entryKey)) {
			nextId = Math.max(nextId, row.getLong("id"));
		}
		List<String> uniqueFields = HRStringUtils.isBlank(context.getUniqueval()) ? new ArrayList<>()
				: Arrays.asList(context.getUniqueval().split(","));
		String entityNumber = entityType.getName();
		String entityName = entityType.getDisplayName() == null ? entityNumber : entityType.getDisplayName().getLocaleValue();
		TableValueSetter setter = new TableValueSetter(ROW_FIELDS);
		long rootId = ++nextId;
		setter.addRow(rootId, 0L, entityNumber, entityName, false, entityNumber, entityName, false, false, false);
		long headId = ++nextId;
		Map<Long, List<Object[]>> groupRows = new LinkedHashMap<>();
		groupRows.put(headId, new ArrayList<>());
		groupRows.get(headId).add(new Object[] { headId, rootId, "", entityName, false, entityNumber, entityName, false, false, false });
		Map<String, Long> groupIds = new HashMap<>();
		for (IDataEntityProperty property : entityType.getProperties()) {
			if (property instanceof EntryProp) {
				long groupId = ++nextId;
				groupIds.put(property.getName(), groupId);
				groupRows.put(groupId, new ArrayList<>());
				groupRows.get(groupId).add(new Object[] { groupId, rootId, property.getName(), displayName(property), false,
						entityNumber, entityName, false, false, false });
			}
		}
		for (IDataEntityProperty field : entityType.getAllFields().values()) {
			if ("id".equals(field.getName())) {
				continue;
			}
			Long groupId = groupIds.getOrDefault(field.getParent().getName(), headId);
			boolean mustInput = field instanceof DynamicProperty && ((DynamicProperty) field).isMustInput();
			boolean marked = mustInput || uniqueFields.contains(field.getName());
			groupRows.get(groupId).add(new Object[] { ++nextId, groupId, field.getName(),
					displayName(field) + (mustInput ? "*" : ""), true, entityNumber, entityName, marked, marked, marked });
		}
		groupRows.values().forEach(rows -> rows.forEach(setter::addRow));
		((AbstractFormDataModel) model).batchCreateNewEntryRow(entryKey, setter);
	}

	private static String displayName(IDataEntityProperty property) {
		return property.getDisplayName() == null || HRStringUtils.isBlank(property.getDisplayName().getLocaleValue())
				? property.getName() : property.getDisplayName().getLocaleValue();
	}

	/**
	 * For each base-data field, the property an import matches it by (number, else name, else id)
	 * under "val", and under "canEdit" whether the type offers more than one of them.
	 */
	public static Map<String, Map<String, Object>> getImportF7BdFormatConfig(String entityNumber) {
		Map<String, Map<String, Object>> config = new LinkedHashMap<>();
		for (Map.Entry<String, BasedataEntityType> entry : getBasedataFields(entityNumber).entrySet()) {
			BasedataEntityType type = entry.getValue();
			boolean hasNumber = HRStringUtils.isNotBlank(type.getNumberProperty());
			boolean hasName = HRStringUtils.isNotBlank(type.getNameProperty());
			Map<String, Object> item = new HashMap<>(2);
			item.put("val", hasNumber ? type.getNumberProperty() : (hasName ? type.getNameProperty() : "id"));
			item.put("canEdit", hasNumber || hasName);
			config.put(entry.getKey(), item);
		}
		return config;
	}

	/**
	 * For each base-data field, the properties exported by default under "val": number and name
	 * where the type has them, comma-joined, else id.
	 */
	public static Map<String, Map<String, Object>> getExportF7BdFormatConfig(String entityNumber) {
		Map<String, Map<String, Object>> config = new LinkedHashMap<>();
		for (Map.Entry<String, BasedataEntityType> entry : getBasedataFields(entityNumber).entrySet()) {
			BasedataEntityType type = entry.getValue();
			List<String> props = new ArrayList<>(2);
			if (HRStringUtils.isNotBlank(type.getNumberProperty())) {
				props.add(type.getNumberProperty());
			}
			if (HRStringUtils.isNotBlank(type.getNameProperty())) {
				props.add(type.getNameProperty());
			}
			Map<String, Object> item = new HashMap<>(1);
			item.put("val", props.isEmpty() ? "id" : String.join(",", props));
			config.put(entry.getKey(), item);
		}
		return config;
	}

	private static Map<String, BasedataEntityType> getBasedataFields(String entityNumber) {
		Map<String, BasedataEntityType> fields = new LinkedHashMap<>();
		for (IDataEntityProperty field : EntityMetadataCache.getDataEntityType(entityNumber).getAllFields().values()) {
			if (field instanceof IBasedataField) {
				fields.put(field.getName(), (BasedataEntityType) ((IBasedataField) field).getComplexType());
			}
		}
		return fields;
	}

	/**
	 * 是否显示虚拟实体：视图自定义参数 isShowVirEntity，没有时为 false
	 */
	public static boolean isShowVirEntity(IFormView view) {
		Object value = view.getFormShowParameter().getCustomParam(TemplateConfConst.PARAM_IS_SHOW_VIRENTITY);
		return Boolean.TRUE.equals(value) || "true".equals(String.valueOf(value));
	}
}
