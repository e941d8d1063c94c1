/*
 * Manages the per-entity tab pages of a template configuration form, where each tab hosts an
 * embedded field-configuration child form. It also keeps the parent's "tpltreeentryentity" field
 * rows in step with each child's "treeentryentity" rows. Shown tab pages and the page ids of their
 * child forms are held as JSON maps in the parent page cache under "tabPage" and "tabPageId", so a
 * tab must be added through addTabPage or showFormInContainer before any refresh or lock method
 * can find its child view. Rows the user unchecks in a child tree are serialised into the child
 * page cache under "disableEntry" and restored from there when checked again. Further helpers
 * derive unique-value and relation-field lists from the "entityrelation" entry, turn dotted
 * property paths into display names, and map query-entity select fields back to their source
 * entities.
 */
package kd.hr.hies.common.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dtx.util.DynamicObjectSerializeUtil;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.TreeEntryType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.list.JoinEntity;
import kd.bos.entity.mulentities.QuerySelectField;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.report.CellStyle;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.container.Tab;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.control.TreeView;
import kd.bos.form.field.ComboItem;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.container.TabPageAp;
import kd.bos.mvc.bill.BillModel;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.portal.util.SerializationUtils;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hies.common.HiesCommonRes;
import kd.hr.hies.common.dto.CustomTabPage;
import kd.hr.hies.common.dto.CustomTabPageId;
import kd.hr.hies.common.dto.EntityFieldContext;
import kd.hr.hies.common.enu.OprCategory;

import org.apache.commons.lang3.ObjectUtils;

/**
 * Holds only static helpers with no instance state; everything shared lives in the page caches and
 * data models of the views passed in, so each call must receive the correct parent or child view.
 */
@ExcludeFromJacocoGeneratedReport
public class TemplateFormCommonUtil {

	/**
	 * Written to only by checkQueryEntity, which logs how often each joined entity display name
	 * occurs.
	 */
	private static final Log log = LogFactory.getLog(TemplateFormCommonUtil.class);

	/**
	 * Appended to a tab page key to form the key and id of the flex panel inside that tab, e.g.
	 * tab key "abc" gives panel "abcpanel".
	 */
	private static final String KEY_PANEL_SUFFIX = "panel";

	/**
	 * Walks the first getEntryRowCount rows of entry listKey and reads idPropertyName from each
	 * row. A String value is used as is, a DynamicObject contributes its primary key as text, and
	 * a Long is converted to text. Empty ids are skipped, and the Set drops duplicates, so two
	 * rows pointing at the same record add one id.
	 */
	public static Set<String> getAllListIdSet(IDataModel iDataModel, String listKey, String idPropertyName) {
		Set<String> idSet = new HashSet<>();
		// The row count comes from the model, while the rows themselves are read from the entry
		// collection fetched on the next lines.
		int listRowCount = iDataModel.getEntryRowCount(listKey);
		String id = null;
		DynamicObjectCollection entryEntity = iDataModel.getEntryEntity(listKey);
		for (int index = 0; index < listRowCount; index++) {
			Object value = entryEntity.get(index).get(idPropertyName);
			if (value instanceof String) {
				id = (String) value;
			} else if (value instanceof DynamicObject) {
				id = ((DynamicObject) value).getPkValue().toString();
			} else if (value instanceof Long) {
				id = value.toString();
			}
			if (!HRStringUtils.isEmpty(id)) {
				idSet.add(id);
			}
		}
		return idSet;
	}

	/**
	 * Maps each row's "number" to the JSON form of its multilingual propertyName value. The
	 * LinkedHashMap keeps row order; when two rows share a number, the later row's JSON replaces
	 * the earlier one but the key keeps its first position.
	 */
	public static Map<String, String> getAllListPropSet(IDataModel iDataModel, String listKey, String propertyName) {
		LinkedHashMap<String, String> idSet = Maps.newLinkedHashMapWithExpectedSize(16);
		int listRowCount = iDataModel.getEntryRowCount(listKey);
		DynamicObjectCollection entryEntity = iDataModel.getEntryEntity(listKey);
		for (int index = 0; index < listRowCount; index++) {
			String key = (String) entryEntity.get(index).get("number");
			OrmLocaleValue display = (OrmLocaleValue) entryEntity.get(index).get(propertyName);
			// The cast on the line above requires propertyName to hold an OrmLocaleValue; the
			// whole multilingual value is serialised, not just the current-language text.
			idSet.put(key, SerializationUtils.toJsonString(display));
		}
		return idSet;
	}

	/**
	 * Delegates to the full overload with no data map, for callers that have no preset field data
	 * to pass to the child form.
	 */
	public static void addTabPage(IFormView formView, CustomTabPage tabPage, String number, String queryEntityNumber,
			boolean isImport, boolean isDownloadCond, Boolean isOpen, Boolean isClear, Boolean canEdit,
			Boolean baseCanEdit, String uniqueval, OperationStatus operationStatus, boolean isShowVirEntity) {
		addTabPage(formView, tabPage, number, queryEntityNumber, isImport, isDownloadCond, isOpen, isClear, canEdit,
				baseCanEdit, uniqueval, null, operationStatus, isShowVirEntity);
	}

	/**
	 * Builds the tab page and its inner panel, adds them to the "objtabap" tab control and shows
	 * "hies_tplfieldconf_new" inside the new tab with the given flags as custom parameters. The
	 * steps run in order because the tab control has to exist on the client before a form can be
	 * shown with it as target. The tab is cached under its key first, so the removeAll methods can
	 * later find it.
	 */
	public static void addTabPage(IFormView formView, CustomTabPage tabPage, String number, String queryEntityNumber,
			boolean isImport, boolean isDownloadCond, Boolean isOpen, Boolean isClear, Boolean canEdit,
			Boolean baseCanEdit, String uniqueval, Map<String, LinkedHashMap<String, Object>> dataMap,
			OperationStatus operationStatus, boolean isShowVirEntity) {
		Container container = formView.getControl("objtabap");
		TabPageAp tabPageAp = new TabPageAp();
		// The tab page uses the CustomTabPage key as both id and key, so removeTabPage and
		// activeTabPage address it by that same string.
		tabPageAp.setId(tabPage.getTabPageKey());
		tabPageAp.setKey(tabPage.getTabPageKey());
		tabPageAp.setName(new LocaleString(tabPage.getTabPageName()));
		FlexPanelAp flexPanelAp = new FlexPanelAp();
		flexPanelAp.setKey(tabPage.getTabPageKey() + KEY_PANEL_SUFFIX);
		flexPanelAp.setId(tabPage.getTabPageKey() + KEY_PANEL_SUFFIX);
		flexPanelAp.createControl();
		tabPageAp.getItems().add(flexPanelAp);
		// Only the tab page's runtime control is added to the container; the flex panel reaches
		// the client as one of its items.
		container.addControls(Lists.newArrayList(tabPageAp.createControl()));
		// Refreshes the tab container at once so the new page is present before
		// showFormInContainer targets it.
		formView.updateView("objtabap");

		Map<String, Object> customParams = Maps.newHashMapWithExpectedSize(10);
		customParams.put("entityId", number);
		customParams.put("queryentityId", queryEntityNumber);
		customParams.put("isImport", isImport);
		customParams.put("isOpen", isOpen);
		customParams.put("isClear", isClear);
		customParams.put("canEdit", canEdit);
		customParams.put("baseCanEdit", baseCanEdit);
		customParams.put("isDownloadCond", isDownloadCond);
		customParams.put("mainentityuniqueval", uniqueval);
		// The data map is sent to the child as a JSON string inside the custom parameters.
		customParams.put("datamap", JSON.toJSONString(dataMap));
		customParams.put("operationStatus", operationStatus);
		customParams.put("isShowVirEntity", isShowVirEntity);
		// Must run before the form is shown; the cached map is what removeAllTabPage and
		// removeTabPage(IFormView) iterate over.
		putTabPageToCache(formView, tabPage);
		// The tab page key is passed as the container key, so showFormInContainer records the
		// child page id under the same key used here.
		showFormInContainer(formView, "hies_tplfieldconf_new", tabPage.getTabPageKey(), customParams);
	}

	/**
	 * Reapplies must-input rules to one child tab after the unique values change. The child view
	 * is found through the "tabPageId" cache, and nothing happens if the tab has no cached page
	 * id. Rows with a blank field name get their description and attribute columns locked. For
	 * checked field rows of an import template, fields in mustInputField become must-input, and on
	 * update imports that flag is also locked. Fields in cancelUnique then get must-input and
	 * import cleared and the flag unlocked, so a field listed in both ends up unlocked and not
	 * must-input.
	 */
	public static void refreshTabPage(IFormView parentView, String tabPageKey, String mustInputField,
			String cancelUnique, Boolean isEnable) {
		CustomTabPageId customTabPageId = getTabPageIdCache(parentView, tabPageKey);
		IDataModel parentModel = parentView.getModel();
		String value = (String) parentModel.getValue("tmpltype");
		// Only import templates ("IMPT", any case) take part in the must-input handling below; for
		// export templates only the blank-name locking runs.
		boolean isImport = "IMPT".equalsIgnoreCase(value);
		String importType = (String) parentModel.getValue("importtype");
		if (ObjectUtils.isNotEmpty(customTabPageId)) {
			IFormView childView = parentView.getView(customTabPageId.getTabPageId());
			IDataModel childModel = childView.getModel();
			DynamicObjectCollection dynColl = childModel.getEntryEntity("treeentryentity");
			boolean isUpdateType = OprCategory.isUpdate(importType);
			// The values are set between beginInit and endInit, so per-cell change events are not
			// raised while many rows are updated.
			childModel.beginInit();
			for (int row = 0; row < dynColl.size(); row++) {
				DynamicObject dyn = dynColl.get(row);
				String fieldNumber = (String) dyn.get("fieldnumber");
				String fieldName = dyn.getString("fieldname");
				if (HRStringUtils.isBlank(fieldName)) {
					childView.setEnable(Boolean.FALSE, row,
							new String[] { "entitydescription", "displayname",
									"fieldimportdesc", "imptattr", "exptattr",
									"issheet", "sheetbdfieldnames" });
				}
				boolean isCheck = dyn.getBoolean("isfield");
				if (isCheck && isImport) {
					// Membership is an exact match against the comma-separated list, e.g.
					// "number,name" matches "name" but not " name".
					if (isUniqueval(mustInputField, fieldNumber)) {
						TemplateUtil.setIsMustInputTrue(childModel, row);
						// 更新模板时
						if (isUpdateType) {
							childView.setEnable(Boolean.FALSE, row, new String[] { "ismustinput" });
						}
					}

					if (isCancelUnique(cancelUnique, fieldNumber)) {
						TemplateUtil.setIsMustInputFalse(childModel, row);
						TemplateUtil.setIsImportFalse(childModel, row);
						childView.setEnable(Boolean.TRUE, row, new String[] { "ismustinput" });
					}
				}
			}
			// Runs inside the init block so the enablement it sets is based on the must-input
			// values just written.
			refreshChildEntryFieldDisplay(childView);
			childModel.endInit();
			childView.updateView("treeentryentity");
			// The request belongs to the parent form, so the child's changes have to be pushed to
			// the client through the parent view.
			parentView.sendFormAction(childView);
		}
	}

	/**
	 * Variant of refreshTabPage that ignores the template type, so it also acts on export
	 * templates. A field in the cancel list only has its must-input checkbox unlocked; its
	 * must-input and import values are left as they are. Both value strings must be non-null
	 * because split is called on them directly.
	 */
	public static void refreshTabPage4UniqueVal(IFormView parentView, String tabPageKey, String checkUniqueVal,
			String cancelUniqueVal) {
		CustomTabPageId customTabPageId = TemplateFormCommonUtil.getTabPageIdCache(parentView, tabPageKey);
		IDataModel parentModel = parentView.getModel();
		String importType = (String) parentModel.getValue("importtype");
		if (ObjectUtils.isNotEmpty(customTabPageId)) {
			IFormView childView = parentView.getView(customTabPageId.getTabPageId());
			IDataModel childModel = childView.getModel();
			DynamicObjectCollection dynColl = childModel.getEntryEntity("treeentryentity");
			boolean isUpdateType = OprCategory.isUpdate(importType);
			// String.split drops trailing empty pieces, so "a,b," gives [a, b]; the list is
			// checked against each row's field number.
			List<String> checkFields = Arrays.stream(checkUniqueVal.split(",")).collect(Collectors.toList());
			List<String> cancelFields = Arrays.stream(cancelUniqueVal.split(",")).collect(Collectors.toList());
			childModel.beginInit();
			for (int row = 0; row < dynColl.size(); row++) {
				DynamicObject dyn = dynColl.get(row);
				String fieldNumber = (String) dyn.get("fieldnumber");
				String fieldName = dyn.getString("fieldname");
				if (HRStringUtils.isBlank(fieldName)) {
					childView.setEnable(Boolean.FALSE, row,
							new String[] { "entitydescription", "displayname",
									"fieldimportdesc", "imptattr", "exptattr",
									"issheet", "sheetbdfieldnames" });
				}
				boolean isCheck = dyn.getBoolean("isfield");
				if (isCheck) {
					if (checkFields.contains(fieldNumber)) {
						TemplateUtil.setIsMustInputTrue(childModel, row);
						// 更新模板时
						if (isUpdateType) {
							childView.setEnable(Boolean.FALSE, row, new String[] { "ismustinput" });
						}
					}

					if (cancelFields.contains(fieldNumber)) {
						childView.setEnable(Boolean.TRUE, row, new String[] { "ismustinput" });
					}
				}
			}
			refreshChildEntryFieldDisplay(childView);
			childModel.endInit();
			childView.updateView("treeentryentity");
			parentView.sendFormAction(childView);
		}
	}

	/**
	 * Returns true only when fieldNumber exactly equals one of the comma-separated entries; a
	 * blank or null list always gives false.
	 */
	private static boolean isUniqueval(String mainentityuniqueval, String fieldNumber) {
		boolean isUniqueval = false;
		if (HRStringUtils.isNotBlank(mainentityuniqueval)) {
			String[] split = mainentityuniqueval.split(",");
			List<String> uniquevalList = Arrays.asList(split);
			if (uniquevalList.contains(fieldNumber)) {
				isUniqueval = true;
			}
		}
		return isUniqueval;
	}

	/**
	 * Same exact-match test as isUniqueval, applied to the list of fields whose unique-value role
	 * was cancelled.
	 */
	private static boolean isCancelUnique(String cancelUnique, String fieldNumber) {
		boolean isCancelUnique = false;
		if (HRStringUtils.isNotBlank(cancelUnique)) {
			String[] split = cancelUnique.split(",");
			List<String> uniquevalList = Arrays.asList(split);
			if (uniquevalList.contains(fieldNumber)) {
				isCancelUnique = true;
			}
		}
		return isCancelUnique;
	}

	/**
	 * Shows formId embedded in the control keyed containerKey. Custom parameters are attached only
	 * when the map is not empty. The page id is read after showForm and cached against
	 * containerKey; this is the id that the refresh, lock and tree methods later pass to getView
	 * to reach the child form.
	 */
	public static void showFormInContainer(IFormView formView, String formId, String containerKey,
			Map<String, Object> customParams) {
		Map<String, Object> param = Maps.newHashMapWithExpectedSize(1);
		param.put("formId", formId);

		FormShowParameter showParameter = FormShowParameter.createFormShowParameter(param);
		if (!CollectionUtils.isEmpty(customParams)) {
			showParameter.setCustomParams(customParams);
		}
		showParameter.getOpenStyle().setShowType(ShowType.InContainer);
		showParameter.getOpenStyle().setTargetKey(containerKey);

		formView.showForm(showParameter);
		putTabPageIdToCache(formView, new CustomTabPageId(containerKey, showParameter.getPageId()));
	}

	/**
	 * Deletes the tab control, drops its "tabPage" cache entry and switches to the main entity's
	 * tab. Only the "tabPage" map is changed here; the "tabPageId" map keeps the key's entry.
	 */
	public static void removeTabPage(IFormView view, String tabPageKey) {
		Tab tab = view.getControl("objtabap");
		tab.deleteControls(new String[] { tabPageKey });
		removeTabPageCache(view, tabPageKey);
		activeMainEntityTabPage(view);
	}

	/**
	 * Does what removeTabPage does and also deletes every parent field row whose childentity
	 * equals the tab key. The loop runs from the last row down so that deleting a row does not
	 * shift rows not yet visited; with matches at rows 1 and 3, row 3 is deleted before row 1.
	 */
	public static void removeTabPageAndEntry(IFormView view, String tabPageKey) {
		Tab tab = view.getControl("objtabap");
		tab.deleteControls(new String[] { tabPageKey });
		removeTabPageCache(view, tabPageKey);
		activeMainEntityTabPage(view);

		IDataModel model = view.getModel();
		int rows = model.getEntryRowCount("tpltreeentryentity");
		for (int i = rows - 1; i >= 0; i--) {
			// Every row needs a childentity value here, since toString is called on it directly.
			String id = model.getValue("childentity", i).toString();
			if (id.equals(tabPageKey)) {
				model.deleteEntryRow("tpltreeentryentity", i);
			}
		}
	}

	/**
	 * Removes every cached tab, then clears the parent field rows and the entity relation entry in
	 * init mode so no change events fire. The loop iterates a freshly deserialised copy of the
	 * cache, so removeTabPage rewriting the cache while the loop runs does not affect it.
	 */
	public static void removeAllTabPage(IFormView formView) {
		IDataModel model = formView.getModel();
		LinkedHashMap<String, CustomTabPage> tabPageCache = getTabPageCache(formView);
		for (Map.Entry<String, CustomTabPage> customTabPageEntry : tabPageCache.entrySet()) {
			String key = customTabPageEntry.getKey();
			removeTabPage(formView, key);
		}
		model.beginInit();
		model.deleteEntryData("tpltreeentryentity");
		model.deleteEntryData("entityrelation");
		formView.updateView("entityrelation");
		model.endInit();
	}

	/**
	 * Removes every cached tab but, unlike removeAllTabPage, leaves the parent's field rows and
	 * entity relations in place.
	 */
	public static void removeAllTabPageExEntity(IFormView formView) {
		LinkedHashMap<String, CustomTabPage> tabPageCache = getTabPageCache(formView);
		for (Map.Entry<String, CustomTabPage> customTabPageEntry : tabPageCache.entrySet()) {
			String key = customTabPageEntry.getKey();
			removeTabPage(formView, key);
		}
	}

	/**
	 * Same loop as removeAllTabPageExEntity: closes every cached tab and keeps the model entries.
	 */
	public static void removeTabPage(IFormView formView) {
		LinkedHashMap<String, CustomTabPage> tabPageCache = getTabPageCache(formView);
		for (Map.Entry<String, CustomTabPage> customTabPageEntry : tabPageCache.entrySet()) {
			String key = customTabPageEntry.getKey();
			removeTabPage(formView, key);
		}
	}

	/**
	 * Lists the main entity and every related entity as "id:number" keys mapped to a display
	 * alias, main entity first. When the selected entity is a query entity, the key repeats the
	 * underlying main entity's name ("abc:abc") and the fallback alias is its display name.
	 * Otherwise the key is the entity's id and number and the fallback is its name. Related
	 * entities come from "entityrelation" rows with a non-empty "rentity", using "rentityalias" or
	 * else the entity name; a repeated key keeps the later alias.
	 */
	public static LinkedHashMap<String, String> getAllEntity(IFormView formView) {
		LinkedHashMap<String, String> objectMap = new LinkedHashMap<>(16);
		DynamicObject mainDyObj = (DynamicObject) formView.getModel().getValue("entity");
		if (Objects.nonNull(mainDyObj)) {
			String entityNumber = mainDyObj.getString("number");
			// Needs "mainentityalias" to be non-null whenever an entity is chosen, because
			// toString is called on it directly.
			String mainEntityAlias = formView.getModel().getValue("mainentityalias").toString();
			MainEntityType mainType = EntityMetadataCache.getDataEntityType(entityNumber);
			if (mainType instanceof QueryEntityType) {
				QueryEntityType queryType = (QueryEntityType) mainType;
				MainEntityType mainEntityType = queryType.getMainEntityType();
				String mainEntityNum = mainEntityType.getName();
				if (HRStringUtils.isBlank(mainEntityAlias)) {
					mainEntityAlias = mainEntityType.getDisplayName().getLocaleValue();
				}
				objectMap.put(mainEntityNum + ":" + mainEntityNum, mainEntityAlias);
			} else {
				if (HRStringUtils.isBlank(mainEntityAlias)) {
					mainEntityAlias = mainDyObj.getString("name");
				}
				objectMap.put(mainDyObj.getString("id") + ":" + mainDyObj.getString("number"), mainEntityAlias);
			}
		}
		DynamicObjectCollection subEntityCollection = formView.getModel().getEntryEntity("entityrelation");
		if (subEntityCollection.size() > 0) {
			subEntityCollection.stream()
					.filter(entityDynamicObject -> Objects.nonNull(entityDynamicObject.get("rentity")))
					.forEach(entityDynamicObject -> {
						DynamicObject dynamicObject = (DynamicObject) entityDynamicObject.get("rentity");
						String subEntityAlias = entityDynamicObject.getString("rentityalias");
						if (HRStringUtils.isBlank(subEntityAlias)) {
							subEntityAlias = dynamicObject.getString("name");
						}
						objectMap.put(dynamicObject.getString("id") + ":" + dynamicObject.getString("number"),
								subEntityAlias);
					});
		}
		return objectMap;
	}

	/**
	 * Read-modify-write of the JSON map stored under "tabPage". Putting an existing key replaces
	 * its CustomTabPage but keeps the key's original position in the LinkedHashMap.
	 */
	public static void putTabPageToCache(IFormView formView, CustomTabPage tabPage) {
		String cacheTabPage = formView.getPageCache().get("tabPage");
		LinkedHashMap<String, CustomTabPage> tabPageMap;
		if (HRStringUtils.isBlank(cacheTabPage)) {
			tabPageMap = new LinkedHashMap<>();
			tabPageMap.put(tabPage.getTabPageKey(), tabPage);
		} else {
			tabPageMap = JSON.parseObject(cacheTabPage, new TypeReference<LinkedHashMap<String, CustomTabPage>>() {
			});
			tabPageMap.put(tabPage.getTabPageKey(), tabPage);
		}
		formView.getPageCache().put("tabPage", JSON.toJSONString(tabPageMap));
	}

	/**
	 * Same read-modify-write as putTabPageToCache, but on the "tabPageId" map that links a
	 * container key to the page id of the form shown in it.
	 */
	public static void putTabPageIdToCache(IFormView formView, CustomTabPageId tabPageId) {
		String cacheTabPage = formView.getPageCache().get("tabPageId");
		LinkedHashMap<String, CustomTabPageId> tabPageMap;
		if (HRStringUtils.isBlank(cacheTabPage)) {
			tabPageMap = new LinkedHashMap<>();
			tabPageMap.put(tabPageId.getTabPageKey(), tabPageId);
		} else {
			tabPageMap = JSON.parseObject(cacheTabPage, new TypeReference<LinkedHashMap<String, CustomTabPageId>>() {
			});
			tabPageMap.put(tabPageId.getTabPageKey(), tabPageId);
		}
		formView.getPageCache().put("tabPageId", JSON.toJSONString(tabPageMap));
	}

	/**
	 * Always returns a map, empty when nothing is cached, so callers can loop over it without a
	 * null check.
	 */
	public static LinkedHashMap<String, CustomTabPage> getTabPageCache(IFormView formView) {
		String cacheTabPage = formView.getPageCache().get("tabPage");
		LinkedHashMap<String, CustomTabPage> tabPageMap;
		if (HRStringUtils.isBlank(cacheTabPage)) {
			tabPageMap = new LinkedHashMap<>();
		} else {
			tabPageMap = JSON.parseObject(cacheTabPage, new TypeReference<LinkedHashMap<String, CustomTabPage>>() {
			});
		}
		return tabPageMap;
	}

	/**
	 * Like getTabPageCache but for the page-id map; an empty map when nothing is cached.
	 */
	public static LinkedHashMap<String, CustomTabPageId> getTabPageIdCache(IFormView formView) {
		String cacheTabPage = formView.getPageCache().get("tabPageId");
		LinkedHashMap<String, CustomTabPageId> tabPageMap;
		if (HRStringUtils.isBlank(cacheTabPage)) {
			tabPageMap = new LinkedHashMap<>();
		} else {
			tabPageMap = JSON.parseObject(cacheTabPage, new TypeReference<LinkedHashMap<String, CustomTabPageId>>() {
			});
		}
		return tabPageMap;
	}

	/**
	 * Returns null when the key has no cached page id; every caller checks for that and skips its
	 * work.
	 */
	public static CustomTabPageId getTabPageIdCache(IFormView formView, String tabPageIdKey) {
		String cacheTabPage = formView.getPageCache().get("tabPageId");
		LinkedHashMap<String, CustomTabPageId> tabPageMap;
		if (HRStringUtils.isBlank(cacheTabPage)) {
			tabPageMap = new LinkedHashMap<>();
		} else {
			tabPageMap = JSON.parseObject(cacheTabPage, new TypeReference<LinkedHashMap<String, CustomTabPageId>>() {
			});
		}
		return tabPageMap.get(tabPageIdKey);
	}

	/**
	 * Rewrites the "tabPage" entry even when nothing was cached, which leaves an empty JSON map
	 * stored.
	 */
	public static void removeTabPageCache(IFormView formView, String tabPageKey) {
		String cacheTabPage = formView.getPageCache().get("tabPage");
		LinkedHashMap<String, CustomTabPage> tabPageMap;
		if (HRStringUtils.isBlank(cacheTabPage)) {
			tabPageMap = new LinkedHashMap<>();
		} else {
			tabPageMap = JSON.parseObject(cacheTabPage, new TypeReference<LinkedHashMap<String, CustomTabPage>>() {
			});
			tabPageMap.remove(tabPageKey);
		}
		formView.getPageCache().put("tabPage", JSON.toJSONString(tabPageMap));
	}

	public static void activeTabPage(IFormView formView, String tabPageKey) {
		Tab tab = formView.getControl("objtabap");
		tab.activeTab(tabPageKey);
	}

	/**
	 * The main entity's tab is addressed by the primary key of the "entity" value as text; with no
	 * entity chosen, no tab is activated.
	 */
	public static void activeMainEntityTabPage(IFormView formView) {
		Tab tab = formView.getControl("objtabap");
		IDataModel model = formView.getModel();
		DynamicObject mainDyObj = (DynamicObject) model.getValue("entity");
		if (Objects.nonNull(mainDyObj)) {
			tab.activeTab(mainDyObj.getPkValue().toString());
		}
	}

	/**
	 * Joins the entity's configured unique values and its relation fields into one comma list. For
	 * example, unique value "number" and relation field ",orgid," give "number,,orgid,", which
	 * split(",") turns into [number, "", orgid]. Each part is "" when its map has no entry for the
	 * entity.
	 */
	public static String getEntityMustInputField(IDataModel model, String entityNumber) {
		Map<String, Map<String, Object>> uniqueMap = getAllEntityUnique(model);
		Map<String, Object> uniqueDataMap = uniqueMap.get(entityNumber);
		String uniqueVal = ObjectUtils.isEmpty(uniqueDataMap) ? "" : (String) uniqueDataMap.get("uniqueVal");
		Map<String, Map<String, Object>> relationFieldMap = getAllEntityRelationField(model);
		Map<String, Object> relationFieldDataMap = relationFieldMap.get(entityNumber);
		String relationField = ObjectUtils.isEmpty(relationFieldDataMap) ? ""
				: (String) relationFieldDataMap.get("uniqueVal");

		return uniqueVal + "," + relationField;
	}

	/**
	 * Collects, for rows of the given entity, the field numbers whose field name contains "*",
	 * each followed by a comma, e.g. "number,name,"; gives "" when no row qualifies.
	 */
	public static String getEntityMetaMustInputField(IDataModel model, String entityNumber) {
		// tpltreeentryentity
		DynamicObjectCollection dynColl = model.getEntryEntity("tpltreeentryentity");
		StringBuilder sb = new StringBuilder();
		for (DynamicObject dyn : dynColl) {
			String fieldNumber = (String) dyn.get("fieldnumber");
			String fieldName = dyn.getString("fieldname");
			String childEntityNumber = (String) dyn.get("childentity");
			if (HRStringUtils.equals(childEntityNumber, entityNumber)) {
				boolean isMustInput = (HRStringUtils.isNotBlank(fieldNumber) && HRStringUtils.isNotBlank(fieldName)
						&& fieldName.contains("*"));
				if (isMustInput) {
					sb.append(fieldNumber).append(",");
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Maps each entity number to a small map holding its unique-value string under "uniqueVal" and
	 * an empty "cancelUnique" list. The main entity takes "mainentityuniqueval" and is keyed by
	 * the underlying main entity's name when the selection is a query entity. Each related entity
	 * takes the "entityuniqueval" of its relation row; a repeated entity keeps the later row's
	 * value.
	 */
	public static Map<String, Map<String, Object>> getAllEntityUnique(IDataModel model) {
		Map<String, Map<String, Object>> uniqueMap = new LinkedHashMap<>(16);
		DynamicObject mainDyObj = (DynamicObject) model.getValue("entity");
		if (Objects.nonNull(mainDyObj)) {
			String entityNumber = mainDyObj.getString("number");
			MainEntityType mainType = EntityMetadataCache.getDataEntityType(entityNumber);
			if (mainType instanceof QueryEntityType) {
				QueryEntityType queryType = (QueryEntityType) mainType;
				MainEntityType mainEntityType = queryType.getMainEntityType();
				String mainEntityNum = mainEntityType.getName();
				Map<String, Object> data = new HashMap<>(2);
				String value = (String) model.getValue("mainentityuniqueval");
				data.put("uniqueVal", value);
				data.put("cancelUnique", new ArrayList<>());
				uniqueMap.put(mainEntityNum, data);
			} else {
				Map<String, Object> data = new HashMap<>(2);
				String value = (String) model.getValue("mainentityuniqueval");
				data.put("uniqueVal", value);
				data.put("cancelUnique", new ArrayList<>());
				uniqueMap.put(entityNumber, data);
			}
		}
		DynamicObjectCollection subEntityCollection = model.getEntryEntity("entityrelation");
		if (subEntityCollection.size() > 0) {
			subEntityCollection.stream()
					.filter(entityDynamicObject -> Objects.nonNull(entityDynamicObject.get("rentity")))
					.forEach(entityDynamicObject -> {
						String entityNumber = ((DynamicObject) entityDynamicObject.get("rentity")).getString("number");
						String uniqueVal = entityDynamicObject.getString("entityuniqueval");
						Map<String, Object> data = new HashMap<>(2);
						data.put("uniqueVal", uniqueVal);
						data.put("cancelUnique", new ArrayList<>());
						uniqueMap.put(entityNumber, data);
					});
		}
		return uniqueMap;
	}

	/**
	 * Builds the relation-field lists used as extra must-input fields. The main entity gets every
	 * relation row's right property, reduced to one segment and joined with trailing commas (e.g.
	 * "orgid,deptid,"); this entry exists only when an entity is chosen and relation rows exist.
	 * Each related entity gets its own left property wrapped in commas, e.g. ",orgid,".
	 */
	public static Map<String, Map<String, Object>> getAllEntityRelationField(IDataModel model) {
		Map<String, Map<String, Object>> relationFieldMap = new LinkedHashMap<>(16);
		DynamicObjectCollection subEntityCollection = model.getEntryEntity("entityrelation");
		DynamicObject mainDyObj = (DynamicObject) model.getValue("entity");
		if (Objects.nonNull(mainDyObj)) {
			String mainEntityNumber = mainDyObj.getString("number");
			if (subEntityCollection.size() > 0) {
				StringBuilder sb = new StringBuilder();
				subEntityCollection.stream()
						.filter(entityDynamicObject -> Objects.nonNull(entityDynamicObject.get("rentity")))
						.forEach(entityDynamicObject -> {
							String rightPropVal = entityDynamicObject.getString("relationrightprop");
							if (HRStringUtils.isNotBlank(rightPropVal)) {
								// A three-part path keeps its middle segment ("x.entry.orgid"
								// gives "entry"), a two-part path keeps its last ("x.orgid" gives
								// "orgid"), and any other length adds an empty piece.
								String[] split = rightPropVal.split("\\.");
								String propVal = "";
								if (split.length == 3) {
									propVal = split[1];
								} else if (split.length == 2) {
									propVal = split[split.length - 1];
								}
								sb.append(propVal).append(",");
							}
						});
				Map<String, Object> data = new HashMap<>(2);
				data.put("uniqueVal", sb.toString());
				data.put("cancelUnique", new ArrayList<>());
				relationFieldMap.put(mainEntityNumber, data);
			}
		}
		if (subEntityCollection.size() > 0) {
			subEntityCollection.stream()
					.filter(entityDynamicObject -> Objects.nonNull(entityDynamicObject.get("rentity")))
					.forEach(entityDynamicObject -> {
						String entityNumber = ((DynamicObject) entityDynamicObject.get("rentity")).getString("number");
						String leftPropVal = entityDynamicObject.getString("relationleftprop");
						Map<String, Object> data = new HashMap<>(2);
						String propVal = "";
						if (HRStringUtils.isNotBlank(leftPropVal)) {
							String[] split = leftPropVal.split("\\.");
							if (split.length == 3) {
								propVal = split[1];
							} else if (split.length == 2) {
								propVal = split[split.length - 1];
							}
						}
						// The surrounding commas give a blank property ",,", which contains no
						// field number.
						data.put("uniqueVal", "," + propVal + ",");
						data.put("cancelUnique", new ArrayList<>());
						relationFieldMap.put(entityNumber, data);
					});
		}
		return relationFieldMap;
	}

	/**
	 * Mirrors one child row's property to the parent row with the same childentity and
	 * fieldnumber; only the first match is updated, and nothing happens when none matches. For a
	 * multilingual property the child row's whole locale string is copied in place of newValue, so
	 * every language is carried over. Only the changed parent row is refreshed, and the update
	 * reaches the client through the child view.
	 */
	public static void updateParentEntry(IFormView view, int rowIndex, String propertyName, Object newValue) {
		DynamicObject rowEntity = view.getModel().getEntryRowEntity("treeentryentity", rowIndex);
		String fieldNumber = rowEntity.getString("fieldnumber");
		String entityId = rowEntity.getString("childentity");
		IFormView parentView = view.getParentView();
		IDataModel parentDataModel = parentView.getModel();
		DynamicObjectCollection collection = parentDataModel.getEntryEntity("tpltreeentryentity");
		for (int rowNum = 0; rowNum < collection.size(); rowNum++) {
			DynamicObject dynamicObject = collection.get(rowNum);
			boolean isEntityId = entityId.equals(dynamicObject.getString("childentity"));
			boolean isFieldNumber = fieldNumber.equals(dynamicObject.getString("fieldnumber"));
			if (isEntityId && isFieldNumber) {
				Object obj = dynamicObject.get(propertyName);
				parentDataModel.beginInit();
				if (obj instanceof OrmLocaleValue) {
					ILocaleString localeString = rowEntity.getLocaleString(propertyName);
					dynamicObject.set(propertyName, localeString);
				} else {
					dynamicObject.set(propertyName, newValue);
				}
				parentDataModel.endInit();
				parentView.updateView("tpltreeentryentity", rowNum);
				view.sendFormAction(parentView);
				return;
			}
		}
	}

	/**
	 * Marks every parent field row whose field number is in the comma list as must-input and
	 * imported, whatever entity the row belongs to. The values are written directly inside an init
	 * block and the whole parent entry is refreshed afterwards.
	 */
	public static void updateParentEntry4UniqueVal(IFormView parentView, String tabPageKey, String newAddUniqueVal) {
		IDataModel parentModel = parentView.getModel();
		List<String> checkFields = Arrays.stream(newAddUniqueVal.split(",")).collect(Collectors.toList());
		if (CollectionUtils.isEmpty(checkFields)) {
			return;
		}
		DynamicObjectCollection collection = parentModel.getEntryEntity("tpltreeentryentity");
		parentModel.beginInit();
		for (DynamicObject dynamicObject : collection) {
			String fieldNumber = dynamicObject.getString("fieldnumber");
			if (checkFields.contains(fieldNumber)) {
				dynamicObject.set("ismustinput", true);
				dynamicObject.set("isimport", true);
			}
		}
		parentModel.endInit();
		parentView.updateView("tpltreeentryentity");
	}

	/**
	 * Locks the must-input checkbox of the listed fields in one child tab, only for update-type
	 * imports. It returns early when the tab has no cached child view, the child has no rows, or
	 * the import type is not an update. Only enablement changes, so no init block or entry refresh
	 * is needed before the action is sent.
	 */
	public static void lockShowField4UniqueVal(IFormView parentView, String tabPageKey, String mustInputField) {
		CustomTabPageId customTabPageId = getTabPageIdCache(parentView, tabPageKey);
		if (ObjectUtils.isEmpty(customTabPageId)) {
			return;
		}
		IFormView childView = parentView.getView(customTabPageId.getTabPageId());
		IDataModel childModel = childView.getModel();
		DynamicObjectCollection dynColl = childModel.getEntryEntity("treeentryentity");
		if (ObjectUtils.isEmpty(dynColl)) {
			return;
		}

		String importType = (String) parentView.getModel().getValue("importtype");
		boolean isUpdateType = OprCategory.isUpdate(importType);
		if (!isUpdateType) {
			return;
		}
		List<String> checkFields = Arrays.stream(mustInputField.split(",")).collect(Collectors.toList());
		if (CollectionUtils.isEmpty(checkFields)) {
			return;
		}
		for (int rowNum = 0; rowNum < dynColl.size(); rowNum++) {
			DynamicObject dyn = dynColl.get(rowNum);
			String fieldNumber = (String) dyn.get("fieldnumber");
			if (checkFields.contains(fieldNumber)) {
				childView.setEnable(Boolean.FALSE, rowNum, new String[] { "ismustinput" });
			}
		}
		parentView.sendFormAction(childView);
	}

	/**
	 * Handles a tree node being checked or unchecked in a child form. The matching child row gets
	 * ischecked and isimport set, and the parent row is updated to match. On check, a node already
	 * in checkedNode causes an immediate return, before the cache or view is touched. Otherwise
	 * the row is restored from the "disableEntry" cache by the node id and placed at the row from
	 * computeRealRowNum. When no row is returned there, its root and parent rows are restored
	 * first and the row is appended.
	 */
	public static void updateEntryField(Set<TreeNode> checkedNode, TreeNode treeNode, IFormView view, String entityId,
			String fieldNumber, Boolean checked) {
		IDataModel model = view.getModel();
		String tmpltype = (String) view.getParentView().getModel().getValue("tmpltype");
		DynamicObjectCollection collection = model.getEntryEntity("treeentryentity");
		Iterator<DynamicObject> iterator = collection.iterator();
		int i = 0;
		int targetIndex = 0;
		while (iterator.hasNext()) {
			DynamicObject dynamicObject = iterator.next();
			boolean isEntityId = entityId.equals(dynamicObject.getString("childentity"));
			boolean isFieldNumber = fieldNumber.equals(dynamicObject.getString("fieldnumber"));
			if (isEntityId && isFieldNumber) {
				targetIndex = i;
				dynamicObject.set("ischecked", checked);
				dynamicObject.set("isimport", checked);
				updateParentEntry(view, entityId, fieldNumber, "ischecked", checked);
				updateParentEntry(view, entityId, fieldNumber, "isimport", checked);
				break;
			} else {
				i++;
			}
		}
		if (checked) {
			for (TreeNode node : checkedNode) {
				// Returning here also skips the entry-cache update and view refresh at the end of
				// the method.
				if (Objects.nonNull(node) && node.getId().equals(treeNode.getId())) {
					return;
				}
			}
			// The cache key is the tree node id, the same key unchecked stores the row under when
			// it is removed.
			DynamicObject dynamicObject = getEntryFromCache(view, treeNode.getId());

			Integer curRow = TemplateUtil.computeRealRowNum(view.getModel(), dynamicObject);

			if (ObjectUtils.isNotEmpty(curRow)) {
				createNode(view, dynamicObject, curRow);
			} else {
				createParentNode(view, dynamicObject);
				createNode(view, dynamicObject, null);
			}
			checkedNode.add(treeNode);

			// api字段需要修改实体名称显示
			if ("HR_VIRENTITY".equals(treeNode.getParentid())) {
				String virFieldName = ResManager.loadKDString("人员信息",
						HiesCommonRes.TemplateFormCommonUtil_0.resId(), "hrmp-hies-common");
				dynamicObject.set("tplentityname", virFieldName);
				dynamicObject.set("isvirfield", true);
				updateParentEntry(view, entityId, fieldNumber, "isvirfield", true);
			}

			// The updated set of checked nodes is written back to the page cache so later events
			// can see it.
			EntityTreeServiceHelper.putCheckedNodeToCache(view, checkedNode);
			updateParentEntry(view, entityId, fieldNumber, "ischecked", true);
			updateParentEntry(view, entityId, fieldNumber, "isimport", true);
		} else if (targetIndex != 0) {
			unchecked(checkedNode, treeNode.getId(), view, treeNode.getId(), targetIndex);
		}
		// Pushes the changed collection into the model's entry cache before the grid is refreshed.
		view.getModel().updateEntryCache(model.getEntryEntity("treeentryentity"));
		view.updateView("treeentryentity");
	}

	/**
	 * Restores a cached row as a new child row. Rows with a blank field number (group rows) are
	 * inserted at index 1, and field rows go at the given row or are appended when row is null.
	 * The listed columns are then copied one by one from the source onto the new row, with
	 * isimport and ischecked always set to true.
	 */
	private static void createNode(IFormView view, DynamicObject dynamicObject, Integer row) {
		DynamicObject toObj = new DynamicObject(dynamicObject.getDynamicObjectType());
		HRDynamicObjectUtils.copy(dynamicObject, toObj);
		String fieldNumber = dynamicObject.getString("fieldnumber");
		Object entitydescription = dynamicObject.get("entitydescription");
		Object fieldName = toObj.get("fieldname");
		Object displayname = dynamicObject.get("displayname");
		Object defvalprop = dynamicObject.get("defvalprop");
		Object defvalname = dynamicObject.get("defvalname");
		Object isimport = true;
		Object ismustinput = dynamicObject.get("ismustinput");
		Object ischecked = true;
		Object isfield = dynamicObject.get("isfield");
		Object isdownloadcond = dynamicObject.get("isdownloadcond");
		Object imptAttr = dynamicObject.get("imptattr");
		Object exptAttr = dynamicObject.get("exptattr");
		Object iscondgetdata = dynamicObject.get("iscondgetdata");
		Object fieldimportdesc = dynamicObject.get("fieldimportdesc");
		boolean isCusField = dynamicObject.getBoolean("iscusfield");
		int newEntryRow;
		// A blank field number marks a grouping row rather than a field, which is why it gets the
		// fixed position.
		if (HRStringUtils.isBlank(fieldNumber)) {
			newEntryRow = view.getModel().createNewEntryRow("treeentryentity", 1, dynamicObject);
		} else {
			if (ObjectUtils.isNotEmpty(row)) {
				newEntryRow = view.getModel().createNewEntryRow("treeentryentity", row, dynamicObject);
			} else {
				newEntryRow = view.getModel().createNewEntryRow("treeentryentity", dynamicObject);
			}
		}
		DynamicObject newObject = view.getModel().getEntryEntity("treeentryentity").get(newEntryRow);
		newObject.set("entitydescription", entitydescription);
		newObject.set("fieldname", fieldName);
		newObject.set("displayname", displayname);
		newObject.set("defvalprop", defvalprop);
		newObject.set("defvalname", defvalname);
		newObject.set("isimport", isimport);
		newObject.set("ischecked", ischecked);
		newObject.set("isfield", isfield);
		newObject.set("ismustinput", ismustinput);
		newObject.set("isdownloadcond", isdownloadcond);
		newObject.set("iscondgetdata", iscondgetdata);
		newObject.set("fieldimportdesc", fieldimportdesc);
		newObject.set("iscusfield", isCusField);
		newObject.set("imptattr", imptAttr);
		newObject.set("exptattr", exptAttr);
	}

	/**
	 * Makes sure a restored field row has its tree ancestors in the grid. When the grid is empty,
	 * the root row cached under "0" by deleteParentNode is restored first. When no row has the
	 * field's pid as its id, that parent row is restored from the cache by its pid. The grid is
	 * expanded after each restore so the new rows are visible.
	 */
	private static void createParentNode(IFormView view, DynamicObject dynamicObject) {
		DynamicObjectCollection entryEntity = view.getModel().getEntryEntity("treeentryentity");
		if (CollectionUtils.isEmpty(entryEntity)) {
			DynamicObject rootEntry = getEntryFromCache(view, "0");
			createNode(view, rootEntry, null);
			TreeEntryGrid entryGrid = view.getControl("treeentryentity");
			entryGrid.setCollapse(false);
		}
		if (Objects.isNull(getParentNode(view, dynamicObject))) {
			Long pid = dynamicObject.getLong("pid");
			DynamicObject entryFromCache = getEntryFromCache(view, String.valueOf(pid));
			createNode(view, entryFromCache, null);
			TreeEntryGrid entryGrid = view.getControl("treeentryentity");
			entryGrid.setCollapse(false);
		}
	}

	/**
	 * Scans the child rows for one whose id equals the row's pid; with several matches the last
	 * one wins, and null means the parent is not in the grid.
	 */
	private static DynamicObject getParentNode(IFormView view, DynamicObject dynamicObject) {
		DynamicObjectCollection entryEntity = view.getModel().getEntryEntity("treeentryentity");
		DynamicObject parentObj = null;
		long pid = dynamicObject.getLong("pid");
		for (DynamicObject dyn : entryEntity) {
			long id = dyn.getLong("id");
			if (pid == id) {
				parentObj = dyn;
			}
		}
		return parentObj;
	}

	/**
	 * Re-enables attribute columns for imported rows according to the entity's base-data format
	 * config; refreshChildEntryFieldDisplay disables them just before calling this, so it only
	 * ever turns columns back on or leaves them off. The entity comes from row 0, since all rows
	 * of one child form belong to the same entity.
	 */
	private static void dealBDDisplay(IFormView fieldView, boolean isimport, int row, boolean isImportTpl,
			String isSheet) {
		IDataModel model = fieldView.getModel();
		if (isimport) {
			// 配置可编辑性
			String fieldnumber = (String) model.getValue("fieldnumber", row);
			String entityNumber = (String) model.getEntryRowEntity("treeentryentity", 0)
					.get("childentity");
			if (isImportTpl) {
				Map<String, Map<String, Object>> importF7BdFormatConfig = TemplateEntityFieldUtil
						.getImportF7BdFormatConfig(entityNumber);
				Map<String, Object> formatConfigI = importF7BdFormatConfig.get(fieldnumber);
				if (null != formatConfigI) {
					// 导入引入功能-是否用sheet页中的数据填充(都指向 是)
					fieldView.setEnable(Boolean.TRUE, row, new String[] { "issheet" });
					// The sheet column can only be set when the row's "issheet" value is "1".
					if ("1".equals(isSheet)) {
						// 子页签中的基础资料属性(没有引入配置的都可编辑)
						fieldView.setEnable(Boolean.TRUE, row, new String[] { "sheetbdfieldnames" });
					}
					// 匹配属性
					if (formatConfigI.get("canEdit") == Boolean.TRUE) {
						fieldView.setEnable(Boolean.TRUE, row, new String[] { "imptattr" });
					} else {
						fieldView.setEnable(Boolean.FALSE, row, new String[] { "imptattr" });
					}
				}
			} else {
				Map<String, Map<String, Object>> exportF7BdFormatConfig = TemplateEntityFieldUtil
						.getExportF7BdFormatConfig(entityNumber);
				List<ComboItem> refProps = TemplateExportAttrUtil.getRefProps(entityNumber, fieldnumber,
						fieldView.getParentView());
				Map<String, Object> formatConfigI = exportF7BdFormatConfig.get(fieldnumber);
				if (null != formatConfigI && !ObjectUtils.isEmpty(formatConfigI.get("val"))) {
					// The export attribute is editable only when the field has more than one
					// reference property to choose from.
					if (!CollectionUtils.isEmpty(refProps) && refProps.size() > 1) {
						fieldView.setEnable(Boolean.TRUE, row, new String[] { "exptattr" });
					} else {
						fieldView.setEnable(Boolean.FALSE, row, new String[] { "exptattr" });
					}
				}
			}
		}
	}

	/**
	 * Picks the import or export attribute column from the template type, then, only when val is
	 * true, fills that column for the row from the format config of the entity in row 0.
	 */
	private static void changeImportBtn(IFormView view, boolean val, int row, String tmpltype, String oldVal,
			String isSheet) {
		// 变更按钮事件 导入/导出模板
		String type = "IMPT".equalsIgnoreCase(tmpltype) ? "imptattr"
				: "exptattr";
		String typeTemp = "IMPT".equalsIgnoreCase(tmpltype) ? "imptattrtemp"
				: "exptattrtemp";
		IDataModel model = view.getModel();
		if (val) {
			// 配置可编辑性
			String fieldnumber = (String) model.getValue("fieldnumber", row);
			String entityNumber = (String) model.getEntryRowEntity("treeentryentity", 0)
					.get("childentity");
			if ("IMPT".equalsIgnoreCase(tmpltype)) {
				Map<String, Map<String, Object>> importF7BdFormatConfig = TemplateEntityFieldUtil
						.getImportF7BdFormatConfig(entityNumber);
				updateImptExptAttr(view, type, typeTemp, row, importF7BdFormatConfig, fieldnumber, oldVal, isSheet);
			} else {
				Map<String, Map<String, Object>> exportF7BdFormatConfig = TemplateEntityFieldUtil
						.getExportF7BdFormatConfig(entityNumber);
				updateExptExptAttr(view, entityNumber, type, typeTemp, row, exportF7BdFormatConfig, fieldnumber);
			}
		}
	}

	/**
	 * Fills the import attribute of a row from the field's format config, if one exists. A
	 * non-empty oldVal wins over the config's "val", e.g. oldVal "" and config "number" give
	 * "number". A missing isSheet becomes "0". After the row is refreshed, the column's
	 * editability follows the config's canEdit flag, the value is mirrored to the parent row, and
	 * the sheet checkbox is enabled.
	 */
	private static void updateImptExptAttr(IFormView view, String type, String typeTemp, int row,
			Map<String, Map<String, Object>> f7BdFormatConfig, String fieldnumber, String oldVal, String isSheet) {
		IDataModel model = view.getModel();
		Map<String, Object> formatConfigI = f7BdFormatConfig.get(fieldnumber);
		if (null != formatConfigI) {
			String newVal = (String) formatConfigI.get("val");
			String val = HRStringUtils.isNotEmpty(oldVal) ? oldVal : newVal;
			String newIsSheet = HRStringUtils.isNotEmpty(isSheet) ? isSheet : "0";
			model.setValue(type, val, row);
			model.setValue("issheet", newIsSheet, row);
			if ("1".equals(newIsSheet)) {
				// 能配置的时候才靠isSheet控制，不能配置永远不能配置
				view.setEnable(Boolean.TRUE, row, new String[] { "sheetbdfieldnames" });
			}
			view.updateView("treeentryentity", row);
			// 匹配属性
			if (formatConfigI.get("canEdit") == Boolean.TRUE) {
				view.setEnable(Boolean.TRUE, row, new String[] { type });
			} else {
				view.setEnable(Boolean.FALSE, row, new String[] { type });
			}
			updateParentEntry(view, row, type, val);
			// 导入引入功能-是否用sheet页中的数据填充(都指向 是)
			view.setEnable(Boolean.TRUE, row, new String[] { "issheet" });
		}
	}

	/**
	 * Fills the export attribute of a row. The current value is taken from the first parent row
	 * with the same entity and field, falling back to the config's "val" when that is empty. A
	 * value such as "number,name" is split into its properties, their display name goes into the
	 * visible column and the raw list into "exptattrtemp". The parent row receives the raw list,
	 * not the display text.
	 */
	private static void updateExptExptAttr(IFormView view, String entityId, String type, String typeTemp, int row,
			Map<String, Map<String, Object>> f7BdFormatConfig, String fieldnumber) {
		IDataModel model = view.getModel();
		IDataModel parentModel = view.getParentView().getModel();
		DynamicObjectCollection entryEntity = parentModel.getEntryEntity("tpltreeentryentity");
		Iterator<DynamicObject> iterator = entryEntity.iterator();
		String exptAttr = "";
		while (iterator.hasNext()) {
			DynamicObject next = iterator.next();
			String entityNumber = next.getString("childentity");
			String field = next.getString("fieldnumber");
			if (HRStringUtils.equals(entityNumber, entityId) && HRStringUtils.equals(field, fieldnumber)) {
				exptAttr = next.getString("exptattr");
				break;
			}
		}
		List<ComboItem> refProps = TemplateExportAttrUtil.getRefProps(entityId, fieldnumber,
				view.getParentView());
		Map<String, Object> formatConfigI = f7BdFormatConfig.get(fieldnumber);
		// Runs only when the field has a format config with a non-empty default value.
		if (null != formatConfigI && !kd.bos.dataentity.utils.ObjectUtils.isEmpty(formatConfigI.get("val"))) {
			String newVal = (String) formatConfigI.get("val");
			String val = HRStringUtils.isNotEmpty(exptAttr) ? exptAttr : newVal;
			List<String> lists = Arrays.asList(HRStringUtils.split(val, true, new char[] { ',' }));
			String displayName = TemplateExportAttrUtil.getExportPropsDisplayName(entityId, view, lists, row);
			model.setValue(type, displayName, row);
			model.setValue("exptattrtemp", val, row);
			view.updateView("treeentryentity", row);
			// 匹配属性
			if (!CollectionUtils.isEmpty(refProps) && refProps.size() > 1) {
				view.setEnable(Boolean.TRUE, row, new String[] { type });
			} else {
				view.setEnable(Boolean.FALSE, row, new String[] { type });
			}
			updateParentEntry(view, row, type, val);
		}
	}

	/**
	 * Saves the row to the "disableEntry" cache before deleting it, so a later check can restore
	 * it, then removes every node with that id from the checked set. The fieldNumber argument is
	 * the tree node id used as the cache key.
	 */
	private static void unchecked(Set<TreeNode> checkedNode, String nodeId, IFormView view, String fieldNumber,
			int targetIndex) {
		cacheDisableEntry(view, fieldNumber, targetIndex);
		view.getModel().deleteEntryRow("treeentryentity", targetIndex);
		checkedNode.removeIf(e -> Objects.nonNull(e) && e.getId().equals(nodeId));
	}

	/**
	 * Reads the serialised row stored under the given key and deserialises it with the child
	 * entry's row type, returning the first object; the key must have been stored by
	 * cacheDisableEntry.
	 */
	private static DynamicObject getEntryFromCache(IFormView view, String fieldNumber) {
		String jsonStr = view.getPageCache().get("disableEntry");
		Map<String, String> disableEntryMap;
		if (HRStringUtils.isNotBlank(jsonStr)) {
			disableEntryMap = SerializationUtils.fromJsonString(jsonStr, Map.class);
		} else {
			disableEntryMap = new HashMap<>(16);
		}
		DynamicObjectType dynamicObjectType = view.getModel().getEntryEntity("treeentryentity")
				.getDynamicObjectType();
		Object[] cacheObject = DynamicObjectSerializeUtil.deserialize(disableEntryMap.get(fieldNumber),
				dynamicObjectType);
		return (DynamicObject) cacheObject[0];
	}

	/**
	 * Serialises the child row at targetIndex into the "disableEntry" map under the given key,
	 * replacing any earlier row with that key. It must run before the row is deleted, as unchecked
	 * and deleteParentNode do.
	 */
	public static void cacheDisableEntry(IFormView view, String fieldNumber, int targetIndex) {
		DynamicObjectType dynamicObjectType = view.getModel().getEntryEntity("treeentryentity")
				.getDynamicObjectType();
		DynamicObject dynamicObject = view.getModel().getEntryEntity("treeentryentity")
				.get(targetIndex);
		String jsonStr = view.getPageCache().get("disableEntry");
		Map<String, String> disableEntryMap;
		if (HRStringUtils.isNotBlank(jsonStr)) {
			disableEntryMap = SerializationUtils.fromJsonString(jsonStr, Map.class);
		} else {
			disableEntryMap = new HashMap<>(16);
		}

		String objectSerialization = DynamicObjectSerializeUtil.serialize(new Object[] { dynamicObject },
				dynamicObjectType);
		disableEntryMap.put(fieldNumber, objectSerialization);
		view.getPageCache().put("disableEntry", SerializationUtils.toJsonString(disableEntryMap));
	}

	/**
	 * Sets propertyName on the first parent row matching both entity and field number, refreshes
	 * that row and pushes the parent through the child view. Unlike the row-index overload,
	 * newValue is always written as given, with no special handling of multilingual values.
	 */
	public static void updateParentEntry(IFormView view, String entityNumber, String fieldNumber, String propertyName,
			Object newValue) {
		IFormView parentView = view.getParentView();
		IDataModel parentDataModel = parentView.getModel();
		DynamicObjectCollection collection = parentDataModel.getEntryEntity("tpltreeentryentity");
		for (int rowNum = 0; rowNum < collection.size(); rowNum++) {
			DynamicObject dynamicObject = collection.get(rowNum);
			boolean isEntityId = entityNumber.equals(dynamicObject.getString("childentity"));
			if (isEntityId) {
				boolean isFieldNumber = fieldNumber.equals(dynamicObject.getString("fieldnumber"));
				if (isFieldNumber) {
					parentDataModel.beginInit();
					dynamicObject.set(propertyName, newValue);
					parentDataModel.endInit();
					parentView.updateView("tpltreeentryentity", rowNum);
					view.sendFormAction(parentView);
					return;
				}
			}
		}
	}

	/**
	 * Recomputes every child row's enablement. Later setEnable calls override earlier ones, so the
	 * order matters: first the attribute columns are disabled and dealBDDisplay re-enables them
	 * from config. Non-field, non-custom rows are then locked and lose their delete action. Custom
	 * and virtual rows end with display name and attributes locked, and virtual rows with
	 * must-input locked but display name and import description editable. Only custom fields get
	 * an editable field number and name.
	 */
	public static void refreshChildEntryFieldDisplay(IFormView fieldView) {
		IDataModel fieldModel = fieldView.getModel();
		DynamicObjectCollection dynColl = fieldModel.getEntryEntity("treeentryentity");
		if (CollectionUtils.isEmpty(dynColl)) {
			return;
		}
		String tmpltype = (String) fieldView.getParentView().getModel().getValue("tmpltype");
		boolean isImportTpl = "IMPT".equals(tmpltype);
		AbstractGrid entryGrid = fieldView.getControl("treeentryentity");
		List<CellStyle> csList = new ArrayList<>(8);
		CellStyle cs = new CellStyle();
		// Custom and virtual rows have their entity name cell drawn in this fixed foreground
		// colour; the style is cloned per row because each clone carries its own row index.
		cs.setForeColor("#1BA854");
		cs.setFieldKey("tplentityname");
		for (int rowNum = 0; rowNum < dynColl.size(); rowNum++) {
			DynamicObject dy = dynColl.get(rowNum);
			String isSheet = dy.getString("issheet");
			// 是否扩展字段
			boolean isCusField = dy.getBoolean("iscusfield");
			// 字段是否显示
			boolean isfield = dy.getBoolean("isfield");
			// 是否虚拟实体字段
			boolean isVirField = dy.getBoolean("isvirfield");
			fieldView.setEnable(Boolean.FALSE, rowNum,
					new String[] { "imptattr", "exptattr", "issheet", "sheetbdfieldnames" });
			boolean isimport = dy.getBoolean("isimport");
			dealBDDisplay(fieldView, isimport, rowNum, isImportTpl, isSheet);
			// 如果不是字段，也不是扩展字段，那么禁用特定字段
			if (!isfield && !isCusField) {
				fieldView.setEnable(Boolean.FALSE, rowNum,
						new String[] { "entitydescription", "displayname",
								"fieldimportdesc", "imptattr", "exptattr" });
				entryGrid.hideOperateItems("operationcolumnap", rowNum, Lists.newArrayList("delete"));
			}
			// 不管字段显/不显示，只要是api字段，就不能修改 是否必填
			if (isVirField) {
				fieldView.setEnable(isCusField, rowNum, new String[] { "ismustinput" });
				fieldView.setEnable(Boolean.FALSE, rowNum,
						new String[] { "entitydescription", "displayname",
								"fieldimportdesc", "imptattr", "exptattr" });
			}
			if (!isCusField && !isVirField) {
				// 如果是字段，设置显示名称可编辑
				fieldView.setEnable(isfield, rowNum,
						new String[] { "displayname", "fieldimportdesc" });
			} else {
				fieldView.setEnable(Boolean.FALSE, rowNum,
						new String[] { "displayname", "issheet", "sheetbdfieldnames", "imptattr", "exptattr" });
				if (isVirField) {
					fieldView.setEnable(Boolean.FALSE, rowNum, new String[] { "ismustinput" });
					fieldView.setEnable(Boolean.TRUE, rowNum,
							new String[] { "displayname", "fieldimportdesc" });
				}
				CellStyle csClone = org.apache.commons.lang3.SerializationUtils.clone(cs);
				csClone.setRow(rowNum);
				csList.add(csClone);
				// The whole list collected so far is sent each time, so earlier highlighted rows
				// keep their style.
				entryGrid.setCellStyle(csList);
			}
			// 扩展字段
			fieldView.setEnable(isCusField, rowNum, new String[] { "fieldnumber", "fieldname" });
		}
	}

	/**
	 * When the given row is not must-input, clears must-input on its parent row (found by pid) and
	 * on row 0. This happens only when the parent is in the collection. With isRowUpd the writes
	 * are wrapped in beginInit/endInit, so they raise no change events. The method always returns
	 * null.
	 */
	public static DynamicObject setChildEntryRootInput(IFormView fieldView, DynamicObjectCollection collection,
			DynamicObject dynamicObject, boolean isRowUpd) {
		DynamicObject targetObj = null;
		int targetIndex = 0;
		long pId = dynamicObject.getLong("pid");
		for (int rowNum = 0; rowNum < collection.size(); rowNum++) {
			DynamicObject dyn = collection.get(rowNum);
			long id = dyn.getLong("id");
			if (pId == id) {
				targetObj = dyn;
				targetIndex = rowNum;
				break;
			}
		}

		boolean isMustInput = dynamicObject.getBoolean("ismustinput");
		if (!isMustInput) {
			if (targetObj != null) {
				IDataModel fieldModel = fieldView.getModel();
				if (isRowUpd) {
					fieldModel.beginInit();
					fieldModel.setValue("ismustinput", Boolean.FALSE, targetIndex);
					fieldModel.setValue("ismustinput", Boolean.FALSE, 0);
					fieldModel.endInit();
				} else {
					fieldModel.setValue("ismustinput", Boolean.FALSE, targetIndex);
					fieldModel.setValue("ismustinput", Boolean.FALSE, 0);
				}
			}
		}
		return null;
	}

	/**
	 * Looks the property up among all fields of the entity, entry fields included, and returns its
	 * display name text, or "" when the entity has no such field.
	 */
	public static String getDisplayName(String entityNumber, String prop) {
		MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
		Map<String, IDataEntityProperty> allFields = mainEntityType.getAllFields();
		IDataEntityProperty dataEntityProperty = allFields.get(prop);
		if (Objects.nonNull(dataEntityProperty)) {
			return dataEntityProperty.getDisplayName().toString();
		}
		return "";
	}

	/**
	 * Turns a dotted property path into display text. "entity.prop" gives the prop's name;
	 * "entity.base.prop" gives "Base.Prop" for a base-data property, or just the field's name when
	 * base is an entry; "entity.base.sub.prop" gives "Base.Sub.Prop". Each part uses its localized
	 * display name, or the property name when it has none. A single segment or a last segment of
	 * "billhead" gives "".
	 */
	public static String getDisplayName(String rightProp) {
		String mainEntityNumber = "";
		String propName = "";
		String baseData = "";
		String subData = "";
		String[] split = rightProp.split("\\.");
		if (split.length == 1) {
			mainEntityNumber = rightProp;
			return "";
		} else if (split.length == 2) {
			mainEntityNumber = split[0];
			propName = split[1];
		} else if (split.length == 3) {
			mainEntityNumber = split[0];
			baseData = split[1];
			propName = split[2];
		} else if (split.length == 4) {
			mainEntityNumber = split[0];
			baseData = split[1];
			subData = split[2];
			propName = split[3];
		}
		if ("billhead".equals(propName)) {
			return "";
		}
		MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(mainEntityNumber);
		DataEntityPropertyCollection mainEntityProperties = mainEntityType.getProperties();
		String displayName = null;
		if (HRStringUtils.isNotBlank(subData)) {
			// 基础资料属性
			DataEntityPropertyCollection baseProperties = ((BasedataProp) mainEntityProperties.get(baseData))
					.getComplexType().getProperties();
			// 基础子实体
			BasedataProp subEntityProperty = (BasedataProp) baseProperties.get(subData);
			subEntityProperty.getBaseEntityId();
			DataEntityPropertyCollection properties = subEntityProperty.getComplexType().getProperties();
			propName = properties.get(propName).getDisplayName() == null ? properties.get(propName).getName()
					: properties.get(propName).getDisplayName().getLocaleValue();
			baseData = mainEntityProperties.get(baseData).getDisplayName() == null
					? mainEntityProperties.get(baseData).getName()
					: mainEntityProperties.get(baseData).getDisplayName().getLocaleValue();
			subData = baseProperties.get(subData).getDisplayName() == null ? baseProperties.get(subData).getName()
					: baseProperties.get(subData).getDisplayName().getLocaleValue();
			displayName = baseData + "." + subData + "." + propName;
		} else if (HRStringUtils.isNotBlank(baseData)) {
			IDataEntityProperty dataEntityProperty = mainEntityProperties.get(baseData);
			// When the middle segment is neither a base-data nor an entry property, no branch runs
			// and the method returns null.
			if (dataEntityProperty instanceof BasedataProp) {
				DataEntityPropertyCollection baseProperties = ((BasedataProp) mainEntityProperties.get(baseData))
						.getComplexType().getProperties();
				// 基础/分录
				propName = baseProperties.get(propName).getDisplayName() == null ? baseProperties.get(propName).getName()
						: baseProperties.get(propName).getDisplayName().getLocaleValue();
				baseData = mainEntityProperties.get(baseData).getDisplayName() == null
						? mainEntityProperties.get(baseData).getName()
						: mainEntityProperties.get(baseData).getDisplayName().getLocaleValue();
				displayName = baseData + "." + propName;
			} else if (dataEntityProperty instanceof EntryProp) {
				Map<String, IDataEntityProperty> allFields = mainEntityType.getAllFields();
				propName = allFields.get(propName).getDisplayName() == null ? allFields.get(propName).getName()
						: allFields.get(propName).getDisplayName().getLocaleValue();
				displayName = propName;
			}
		} else {
			propName = mainEntityProperties.get(propName).getDisplayName() == null
					? mainEntityProperties.get(propName).getName()
					: mainEntityProperties.get(propName).getDisplayName().getLocaleValue();
			displayName = propName;
		}
		return displayName;
	}

	/**
	 * Returns the last segment of a two- to four-part path, e.g. "abc.entry.org" gives "org". A
	 * single segment, "billhead", or more than four parts give "", since propName is then never
	 * set or is filtered out.
	 */
	public static String getFieldNumber(String prop) {
		String mainEntityNumber = "";
		String propName = "";
		String baseData = "";
		String subData = "";
		String[] split = prop.split("\\.");
		if (split.length == 1) {
			mainEntityNumber = prop;
			return "";
		} else if (split.length == 2) {
			mainEntityNumber = split[0];
			propName = split[1];
		} else if (split.length == 3) {
			mainEntityNumber = split[0];
			baseData = split[1];
			propName = split[2];
		} else if (split.length == 4) {
			mainEntityNumber = split[0];
			baseData = split[1];
			subData = split[2];
			propName = split[3];
		}
		if ("billhead".equals(propName)) {
			return "";
		}
		return propName;
	}

	/**
	 * Syncs one child form's field tree with the unique-value lists. The root node comes from the
	 * child's "rootNode" cache, and the method returns when that is blank. Nodes matching the
	 * must-input list are checked, raise a check event and are disabled, so the user cannot remove
	 * them. Nodes in the cancel list are unchecked and enabled again. Each node is updated on its
	 * own before the tree is refreshed and sent through the parent.
	 */
	public static void refreshTree(IFormView parentView, String mainEntityNumber, String mustInputField,
			String cancelUniqueVal) {
		CustomTabPageId customTabPageId = getTabPageIdCache(parentView, mainEntityNumber);
		if (ObjectUtils.isNotEmpty(customTabPageId)) {
			IFormView view = parentView.getView(customTabPageId.getTabPageId());
			List<String> checkFields = Arrays.stream(mustInputField.split(",")).collect(Collectors.toList());
			List<String> uncheckFields = Arrays.stream(cancelUniqueVal.split(",")).collect(Collectors.toList());
			TreeView treeView = view.getControl("treeviewap");
			String rootNodeStr = view.getPageCache().get("rootNode");
			if (HRStringUtils.isBlank(rootNodeStr)) {
				return;
			}
			TreeNode rootNode = SerializationUtils.fromJsonString(rootNodeStr, TreeNode.class);
			Set<TreeNode> checkedTreeNode = Sets.newLinkedHashSetWithExpectedSize(16);
			Set<TreeNode> unCheckedTreeNode = Sets.newLinkedHashSetWithExpectedSize(16);
			List<TreeNode> children = rootNode.getChildren();
			if (!CollectionUtils.isEmpty(children)) {
				EntityTreeServiceHelper.checkNodes(children, checkFields, checkedTreeNode);
			}
			if (!CollectionUtils.isEmpty(children)) {
				EntityTreeServiceHelper.checkNodes(children, uncheckFields, unCheckedTreeNode);
			}
			for (TreeNode treeNode : checkedTreeNode) {
				treeView.checkNode(treeNode);
				treeView.treeNodeCheck(treeNode.getParentid(), treeNode.getId(), true);
				treeNode.setDisabled(true);
				treeView.updateNode(treeNode);
			}
			for (TreeNode treeNode : unCheckedTreeNode) {
				treeView.uncheckNode(treeNode.getId());
				treeNode.setDisabled(false);
				treeView.treeNodeCheck(treeNode.getParentid(), treeNode.getId(), false);
				treeView.updateNode(treeNode);
			}
			view.updateView("treeviewap");
			parentView.sendFormAction(view);
		}
	}

	/**
	 * Like refreshTree, but nodes in the cancel list are only re-enabled and keep their checked
	 * state. All changed nodes are sent in one updateNodes call, without a separate refresh of the
	 * tree control.
	 */
	public static void refreshTree4UniqueVal(IFormView parentView, String mainEntityNumber, String mustInputField,
			String cancelUniqueVal) {
		CustomTabPageId customTabPageId = getTabPageIdCache(parentView, mainEntityNumber);
		if (ObjectUtils.isNotEmpty(customTabPageId)) {
			IFormView view = parentView.getView(customTabPageId.getTabPageId());
			List<String> checkFields = Arrays.stream(mustInputField.split(",")).collect(Collectors.toList());
			List<String> uncheckFields = Arrays.stream(cancelUniqueVal.split(",")).collect(Collectors.toList());
			TreeView treeView = view.getControl("treeviewap");
			String rootNodeStr = view.getPageCache().get("rootNode");
			if (HRStringUtils.isBlank(rootNodeStr)) {
				return;
			}
			TreeNode rootNode = SerializationUtils.fromJsonString(rootNodeStr, TreeNode.class);
			Set<TreeNode> checkedTreeNode = Sets.newLinkedHashSetWithExpectedSize(16);
			Set<TreeNode> unCheckedTreeNode = Sets.newLinkedHashSetWithExpectedSize(16);
			List<TreeNode> children = rootNode.getChildren();
			if (!CollectionUtils.isEmpty(children)) {
				EntityTreeServiceHelper.checkNodes(children, checkFields, checkedTreeNode);
			}
			if (!CollectionUtils.isEmpty(children)) {
				EntityTreeServiceHelper.checkNodes(children, uncheckFields, unCheckedTreeNode);
			}
			for (TreeNode treeNode : checkedTreeNode) {
				treeView.checkNode(treeNode);
				treeView.treeNodeCheck(treeNode.getParentid(), treeNode.getId(), true);
				treeNode.setDisabled(true);
			}
			for (TreeNode treeNode : unCheckedTreeNode) {
				treeNode.setDisabled(false);
			}
			List<TreeNode> updateNodes = new ArrayList<>(checkedTreeNode.size() + unCheckedTreeNode.size());
			updateNodes.addAll(checkedTreeNode);
			updateNodes.addAll(unCheckedTreeNode);
			treeView.updateNodes(updateNodes);
			parentView.sendFormAction(view);
		}
	}

	/**
	 * Removes empty grouping rows from a child grid. The root is the first row whose pid is null
	 * or 0, and each of its direct children that no row points to as parent is cached and deleted.
	 * If only one row is left afterwards, it is cached under its own id and under "0", the key
	 * createParentNode restores the root from, and then deleted. For example, root 1 with an empty
	 * group 10 loses group 10, then root 1, leaving the grid empty.
	 */
	public static void deleteParentNode(IFormView view) {
		DynamicObjectCollection entryEntity = view.getModel().getEntryEntity("treeentryentity");
		Long rootId = null;
		for (DynamicObject dynamicObject : entryEntity) {
			Long pid = dynamicObject.getLong("pid");
			if (ObjectUtils.isEmpty(pid) || pid == 0) {
				rootId = dynamicObject.getLong("id");
				break;
			}
		}
		List<DynamicObject> entryNodeList = Lists.newArrayListWithExpectedSize(16);
		for (DynamicObject dynamicObject : entryEntity) {
			Long pid = dynamicObject.getLong("pid");
			if (pid.equals(rootId)) {
				entryNodeList.add(dynamicObject);
			}
		}
		for (DynamicObject dynamicObject : entryNodeList) {
			Long id = dynamicObject.getLong("id");
			List<DynamicObject> children = Lists.newArrayListWithExpectedSize(16);
			for (DynamicObject dy : entryEntity) {
				Long pid = dy.getLong("pid");
				if (pid.equals(id)) {
					children.add(dynamicObject);
				}
			}
			if (CollectionUtils.isEmpty(children)) {
				// The index is looked up again in the live collection because earlier deletions in
				// this loop shift row positions.
				int targetIndex = 0;
				int i = 0;
				DynamicObjectCollection collection = view.getModel().getEntryEntity("treeentryentity");
				for (DynamicObject object : collection) {
					boolean isId = id.equals(object.getLong("id"));
					if (isId) {
						targetIndex = i;
						break;
					}
					i++;
				}
				cacheDisableEntry(view, String.valueOf(id), targetIndex);
				view.getModel().deleteEntryRow("treeentryentity", targetIndex);
			}
		}
		DynamicObjectCollection collection = view.getModel().getEntryEntity("treeentryentity");
		if (collection.size() == 1) {
			DynamicObject dynamicObject = collection.get(0);
			cacheDisableEntry(view, String.valueOf(dynamicObject.getLong("id")), 0);
			cacheDisableEntry(view, "0", 0);
			view.getModel().deleteEntryRow("treeentryentity", 0);
		}
	}

	/**
	 * For a query entity, maps each joined entity's number, and the main entity's, to the names of
	 * its fields that appear among the query's select fields; other entity types give an empty
	 * map. Each select alias is assigned to the join entity it starts with, or to the main entity
	 * when none matches. Entry fields are compared as "entry.field". Main-entity aliases are
	 * compared directly, while join aliases first lose their "entity." prefix: "abc.entry.name"
	 * becomes "entry.name". An owner entity gets a list entry even when none of its fields match.
	 */
	public static Map<String, List<String>> getQueryEntityTypeFieldMap(String queryEntityNumber) {
		MainEntityType mainType = EntityMetadataCache.getDataEntityType(queryEntityNumber);
		Map<String, List<String>> queryFieldMap = Maps.newHashMapWithExpectedSize(16);
		if (mainType instanceof QueryEntityType) {
			QueryEntityType queryType = (QueryEntityType) mainType;
			// 主实体编码
			String mainEntityNumber = queryType.getMainEntityType().getName();
			// 查询字段集合
			List<QuerySelectField> selectFields = queryType.getSelectFields();
			// 所有关联实体集合
			List<MainEntityType> allJoinEntityType = queryType.getAllJoinEntityType();
			// 主实体也加入集合
			allJoinEntityType.add(queryType.getMainEntityType());
			List<String> joinEntityList = getJoinEntityList(queryType);
			for (MainEntityType mainEntityType : allJoinEntityType) {
				String entityNumber = mainEntityType.getName();
				MainEntityType joinEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
				Map<String, IDataEntityProperty> allFields = joinEntityType.getAllFields();
				for (Map.Entry<String, IDataEntityProperty> entry : allFields.entrySet()) {
					String fieldNumber = entry.getKey();
					String newFieldNumber = fieldNumber;
					IDataEntityProperty prop = entry.getValue();
					for (QuerySelectField selectField : selectFields) {
						String alias = selectField.getAlias();
						String queryFieldEntity = getFieldEntity(alias, joinEntityList);
						if (HRStringUtils.isEmpty(queryFieldEntity)) {
							queryFieldEntity = mainEntityNumber;
						}
						if (entityNumber.equals(queryFieldEntity)) {
							// Fields inside an entry or tree entry are qualified with the entry
							// name so they can match aliases that include it.
							if (prop.getParent() instanceof EntryType || prop.getParent() instanceof TreeEntryType) {
								newFieldNumber = prop.getParent().getName() + "." + prop.getName();
							}
							if (HRStringUtils.equalsIgnoreCase(mainEntityNumber, queryFieldEntity)) {
								List<String> queryFields = queryFieldMap.getOrDefault(queryFieldEntity,
										new ArrayList<>(16));
								if (newFieldNumber.equals(alias)) {
									queryFields.add(prop.getName());
								}
								queryFieldMap.put(queryFieldEntity, queryFields);
							} else {
								List<String> queryFields = queryFieldMap.getOrDefault(queryFieldEntity,
										new ArrayList<>(16));
								String replace = alias.replace(queryFieldEntity + ".", "");
								if (newFieldNumber.equals(replace)) {
									queryFields.add(prop.getName());
								}
								queryFieldMap.put(queryFieldEntity, queryFields);
							}
						}
					}
				}
			}
		}
		return queryFieldMap;
	}

	/**
	 * Returns the first join entity name that the alias starts with, checked in join order; ""
	 * means the alias belongs to the main entity.
	 */
	private static String getFieldEntity(String queryField, List<String> joinEntityList) {
		String entity = "";
		for (String joinEntity : joinEntityList) {
			if (queryField.startsWith(joinEntity)) {
				entity = joinEntity;
				break;
			}
		}
		return entity;
	}

	/**
	 * Names of the query's join entities, in the order the query declares them.
	 */
	private static List<String> getJoinEntityList(QueryEntityType queryEntityType) {
		List<JoinEntity> joinEntityList = queryEntityType.getJoinEntitys();
		List<String> entityList = new ArrayList<>(joinEntityList.size());
		for (JoinEntity joinEntity : joinEntityList) {
			entityList.add(joinEntity.getEntityName());
		}
		return entityList;
	}

	/**
	 * Rebuilds the template for a query entity. The main entity gets a tab and its field rows
	 * first. The relation entry is then cleared and each related entity gets a tab, field rows and
	 * one "rentity" value in the setter. The relation rows are created in one batch inside an init
	 * block and each row is flagged as business-changed. The model must be an
	 * AbstractFormDataModel and a BillModel, as the casts require.
	 */
	public static void buildQueryEntityPage(IFormView view, String queryEntityNumber, boolean isImport,
			boolean isDownloadCond, boolean isOpen, boolean canEdit, boolean baseCanEdit, String uniqueval,
			Set<MainEntityType> entityTypes, MainEntityType mainEntityType) {
		// 获取页面的数据模型
		IDataModel model = view.getModel();
		String mainEntityNum = mainEntityType.getName();
		String mainEntityName = mainEntityType.getDisplayName().getLocaleValue();
		// 标识是否显示虚拟实体
		boolean isShowVirEntity = TemplateEntityFieldUtil.isShowVirEntity(view);
		// 添加主实体页签页面
		addTabPage(view, new CustomTabPage(mainEntityNum, mainEntityName), mainEntityNum, queryEntityNumber, isImport,
				isDownloadCond, isOpen, true, canEdit, baseCanEdit, uniqueval, OperationStatus.EDIT, isShowVirEntity);
		// 添加主实体的字段分录
		EntityFieldContext entityFieldContext = new EntityFieldContext(view, mainEntityNum, "tpltreeentryentity",
				isImport, isOpen, canEdit, baseCanEdit, uniqueval);
		TemplateEntityFieldUtil.newInstance().addTreeEntryRow(entityFieldContext);
		model.deleteEntryData("entityrelation");
		// The setter starts with no fields; "rentity" is its only column, so each addRow carries
		// exactly one value.
		TableValueSetter vs = new TableValueSetter();
		vs.addField("rentity");
		for (MainEntityType entityType : entityTypes) {
			String entityNumber = entityType.getName();
			String entityName = entityType.getDisplayName().getLocaleValue();
			// 添加关联实体页签页面
			addTabPage(view, new CustomTabPage(entityNumber, entityName), entityNumber, queryEntityNumber, isImport,
					isDownloadCond, isOpen, true, canEdit, baseCanEdit, uniqueval, OperationStatus.EDIT,
					isShowVirEntity);
			// 添加关联实体的字段分录
			EntityFieldContext entryFieldContext = new EntityFieldContext(view, entityNumber, "tpltreeentryentity",
					isImport, isOpen, canEdit, baseCanEdit, uniqueval);
			TemplateEntityFieldUtil.newInstance().addTreeEntryRow(entryFieldContext);
			vs.addRow(new Object[] { entityNumber });
		}
		model.beginInit();
		int[] rows = ((AbstractFormDataModel) model).batchCreateNewEntryRow("entityrelation", vs);
		for (int row : rows) {
			DynamicObject entryEntity = ((BillModel) model).getEntryEntity("entityrelation", row);
			// The rows are created in init mode, so they are marked as business-changed
			// explicitly, with the change flag set as well.
			entryEntity.getDataEntityState().setBizChanged(true);
			entryEntity.getDataEntityState().setBizChangeFlags(new long[] { 1 });
		}
		model.endInit();
		view.updateView("entityrelation");
	}

	/**
	 * Refuses a query entity that joins two entities with the same localized display name. Join
	 * entities are counted by that name, and on the first count above 1 the user gets a confirm
	 * message naming the query, the repeated name and its count, and false is returned. Non-query
	 * entities always pass. Counts come from a HashMap, so which duplicate is reported first is
	 * not fixed.
	 */
	public static boolean checkQueryEntity(IFormView view, MainEntityType mainType) {
		if (mainType instanceof QueryEntityType) {
			QueryEntityType queryType = (QueryEntityType) mainType;
			queryType.getMainEntityType();
			// 所有关联实体集合
			List<MainEntityType> allJoinEntityType = queryType.getAllJoinEntityType();
			// 创建一个 Map 用于存储每个元素的重复次数
			Map<String, Integer> countMap = new HashMap<>();
			for (MainEntityType element : allJoinEntityType) {
				if (countMap.containsKey(element.getDisplayName().getLocaleValue())) {
					int count = countMap.get(element.getDisplayName().getLocaleValue());
					countMap.put(element.getDisplayName().getLocaleValue(), count + 1);
				} else {
					countMap.put(element.getDisplayName().getLocaleValue(), 1);
				}
			}
			for (Map.Entry<String, Integer> entry : countMap.entrySet()) {
				String element = entry.getKey();
				int count = entry.getValue();
				log.info(element + " 重复次数: " + count);
				if (count > 1) {
					// Formatted with Locale.ROOT so number formatting does not depend on the
					// server locale.
					String message = String.format(Locale.ROOT,
							ResManager.loadKDString("%1$s中%2$s配置了%3$s次,系统暂不支持此类场景的导出和导出,请重新选择实体。",
									"TemplateSaveValidator_0", "hrmp-hies-import"),
							mainType.getDisplayName(), element, count);
					view.showConfirm(message, MessageBoxOptions.OK);
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Expects keys in the "id:number" form built by getAllEntity and closes the tab keyed by the
	 * part before the colon, e.g. "100:abc" removes tab "100".
	 */
	public static void removeAllTabpage(IFormView view, Map<String, String> allEntity) {
		for (Map.Entry<String, String> entityEntry : allEntity.entrySet()) {
			String[] split = entityEntry.getKey().split(":");
			String entityId = split[0];
			removeTabPage(view, entityId);
		}
	}
}
