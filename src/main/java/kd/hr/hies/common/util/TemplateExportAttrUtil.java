/*
 * Builds the list of exportable attributes for a referenced basedata field, caches it, offers it
 * in a modal multi-select popup, and writes the chosen keys and their captions back to a tree
 * entry row. cacheRefProps computes the items with getF7ReferAttrs and stores them as JSON in a
 * page cache under "refprops_<entity>.<field>", and getRefProps reads them back.
 * showSelectExportPropForm and getExportPropsDisplayName read from view.getParentView(), so the
 * items must be cached on that parent view's page cache first. Closing the popup calls back the
 * given plugin with "selectrefprops". setExportProps then stores the keys in "exptattrtemp" and
 * their captions in "exptattr".
 */
package kd.hr.hies.common.util;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.MaterielProp;
import kd.bos.ext.hr.metadata.prop.IQueryProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.IFormPlugin;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hies.common.HiesCommonRes;

@ExcludeFromJacocoGeneratedReport
public class TemplateExportAttrUtil {
    /**
     * Custom-parameter keys read by the hies_popcombo form: the selection cap, the offered items
     * and the preselected values.
     */
    private static final String BOS_POPCOMBO_MAXSELECT = "maxselect";
    private static final String BOS_POPCOMBO_ITEMS = "items";
    private static final String BOS_POPCOMBO_VALUES = "values";
    /**
     * Callback id the plugin receives when the popup closes, so it can apply the selected keys.
     */
    private static final String CALLBACK_SELECTREFPROPS = "selectrefprops";

    /**
     * 显示基础资料或者是辅助资料可导出属性选择界面
     *
     * @param view
     */
    public static void showSelectExportPropForm(IFormView view, IFormPlugin plugin) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setCaption(ResManager.loadKDString("选择属性", HiesCommonRes.TemplateExportAttrUtil_1.resId(), "hrmp-hies-common"));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setFormId("hies_popcombo");
        // The user can pick at most 20 attributes in the popup.
        showParameter.setCustomParam(BOS_POPCOMBO_MAXSELECT, 20);

        // 获取缓存中的可选属性
        int entryCurrentRowIndex = view.getModel().getEntryCurrentRowIndex("treeentryentity");
        // String.valueOf turns a null field number into "null", so the cache key ends in ".null"
        // and nothing is found.
        String propName = String.valueOf(view.getModel().getValue("fieldnumber", entryCurrentRowIndex));

        // The entity number comes from row 0's childentity, not from the current row, so every
        // row's cache key uses the root row's entity.
        String entityNumber = (String) view.getModel().getEntryRowEntity("treeentryentity", 0).get("childentity");
        // On a cache miss getRefProps returns an empty list, which passes the null check below, so
        // the popup then opens with no items.
        List<ComboItem> comboItems = TemplateExportAttrUtil.getRefProps(entityNumber, propName, view.getParentView());
        if (comboItems == null) {
            return;
        }
        showParameter.setCustomParam(BOS_POPCOMBO_ITEMS, comboItems);

        // Preselects the stored keys: "name,number" becomes ["name", "number"], with no trimming.
        String valStr = (String) view.getModel().getValue("exptattrtemp");
        if (StringUtils.isNotBlank(valStr)) {
            showParameter.setCustomParam(BOS_POPCOMBO_VALUES, Arrays.asList(valStr.split(",")));
        }

        String templatetype = (String) view.getParentView().getModel().getValue("tmpltype");
        showParameter.setCustomParam("tmpltype", templatetype);
        showParameter.setCloseCallBack(new CloseCallBack(plugin, CALLBACK_SELECTREFPROPS));

        view.showForm(showParameter);
    }

    /**
     * 可选属性缓存到pageCache
     *
     * @param view
     * @param model
     */
    public static void cacheRefProps(IDataModel model, String entityId, IDataEntityProperty fldProperty, IFormView view) {
        // Only non-flex basedata fields get cached; any other field leaves no entry, and
        // getRefProps later returns an empty list for it.
        if (fldProperty instanceof IBasedataField && !(fldProperty instanceof FlexProp)) {
            String templateType = (String) view.getModel().getValue("tmpltype");
            // Import templates never cache attributes, so their rows offer nothing to select.
            if ("IMPT".equals(templateType)) {
                return;
            }

            List<ComboItem> refItems = getF7ReferAttrs(fldProperty);
            // Key example: entity "e1" and field "f1" give "refprops_e1.f1"; getRefProps must
            // build the same string.
            view.getPageCache().put("refprops_" + entityId + "." + fldProperty.getName(), SerializationUtils.toJsonString(refItems));
        }
    }

    /**
     * The cast means fldProperty must implement IBasedataField, or a ClassCastException is thrown.
     * Item-class and flex fields get a fixed name/number pair, and query fields get a fixed
     * number/name pair. Any other field gets every exportable, non-system, non-attachment property
     * of the referenced type, in declaration order. Then one trailing composite or id entry may be
     * added.
     */
    public static List<ComboItem> getF7ReferAttrs(IDataEntityProperty fldProperty) {
        List<ComboItem> refItems = new LinkedList<>();
        BasedataEntityType type = (BasedataEntityType) ((IBasedataField) fldProperty).getComplexType();

        /*
         * 对于ItemClassProp和FlexProp属性进行特殊处理
         */
        if (fldProperty instanceof ItemClassProp || fldProperty instanceof FlexProp) {
            refItems.add(new ComboItem(new LocaleString(ResManager.loadKDString("名称", HiesCommonRes.TemplateExportAttrUtil_2.resId(), "hrmp-hies-common")),
                    "name"));
            refItems.add(new ComboItem(new LocaleString(ResManager.loadKDString("编码", HiesCommonRes.TemplateExportAttrUtil_3.resId(), "hrmp-hies-common")),
                    "number"));
        } else if (fldProperty instanceof IQueryProp) {
            refItems.add(new ComboItem(new LocaleString(ResManager.loadKDString("工号", HiesCommonRes.TemplateExportAttrUtil_4.resId(), "hrmp-hies-common")), "number"));
            refItems.add(new ComboItem(new LocaleString(ResManager.loadKDString("姓名", HiesCommonRes.TemplateExportAttrUtil_5.resId(), "hrmp-hies-common")), "name"));
        } else {
            // 遍历F7基础资料中的字段
            for (IDataEntityProperty refProp : type.getProperties()) {
                // 校验字段
                if (!(refProp instanceof AttachmentProp) && refProp instanceof IFieldHandle && ((IFieldHandle) refProp).isExportable()
                        && !((IFieldHandle) refProp).isSysField()) {
                    LocaleString disp = refProp.getDisplayName();
                    // Uses the display name as caption when it is present, or else the property
                    // name itself, so every item has a caption.
                    refItems.add(new ComboItem(StringUtils.isNotBlank(disp) ? disp : new LocaleString(refProp.getName()), refProp.getName()));
                    // When a material field's type has master-id type 2 and this property is the
                    // master-id one, its flattened sub-properties are inserted right after it.
                    if ((fldProperty instanceof MaterielProp) && type.getMasteridType() == 2
                            && StringUtils.equals(type.getMasteridPropName(), refProp.getName())) {
                        refItems.addAll(handleMaterielProp(refProp));
                    }
                }
            }
        }
        // 如果包含编码名称,则加上编码名称可选属性
        Map<String, Object> bdMainProp = MethodUtil.getBdMainProp(type.getName());
        // "number_name" is offered only when the referenced type has both a name and a number main
        // property.
        if (!ObjectUtils.isEmpty(bdMainProp.get("name")) && !ObjectUtils.isEmpty(bdMainProp.get("number"))) {
            refItems.add(new ComboItem(new LocaleString(ResManager.loadKDString("编码##名称", HiesCommonRes.TemplateExportAttrUtil_0.resId(), "hrmp-hies-common")), "number_name"));
        }
        // 如果不包含编码、名称，则加上内码
        if (ObjectUtils.isEmpty(bdMainProp.get("name")) && ObjectUtils.isEmpty(bdMainProp.get("number"))) {
            refItems.add(new ComboItem(new LocaleString(ResManager.loadKDString("内码", HiesCommonRes.TemplateExportAttrUtil_6.resId(), "hrmp-hies-common")), "id"));
        }

        return refItems;
    }

    /**
     * Unlike getF7ReferAttrs, this keeps system fields and has no special branches. It is keyed by
     * property name, so a later duplicate name overwrites an earlier one.
     */
    public static Map<String, IDataEntityProperty> getF7ReferAttrsProp(IDataEntityProperty fldProperty) {
        Map<String, IDataEntityProperty> map = Maps.newHashMapWithExpectedSize(16);

        BasedataEntityType type = (BasedataEntityType) ((IBasedataField) fldProperty).getComplexType();

        // 遍历F7基础资料中的字段
        for (IDataEntityProperty refProp : type.getProperties()) {
            // 校验字段
            if (!(refProp instanceof AttachmentProp) && refProp instanceof IFieldHandle && ((IFieldHandle) refProp).isExportable()) {
                map.put(refProp.getName(), refProp);
            }
        }
        return map;
    }

    /**
     * 设置模板变量 exptattrtemp的值（唯一值） 设置模板变量 exptattr的值（对应label的值）
     *
     * @param exportprops
     * @param row
     * @param view
     */
    public static void setExportProps(String entityId, IFormView view, List<String> exportprops, int row) {
        // Captions are looked up from the parent view's cache for this row's field number before
        // the row values change.
        String captions = TemplateExportAttrUtil.getExportPropsDisplayName(entityId, view, exportprops, row);
        // A null list stores null in exptattrtemp, and an empty list stores an empty string.
        String join = exportprops == null ? null : String.join(",", exportprops);
        view.getModel().setValue("exptattrtemp", join, row);
        // String.join with a single string returns it unchanged, so exptattr gets the comma-joined
        // captions as is.
        view.getModel().setValue("exptattr", String.join(",", captions), row);
    }

    /**
     * Captions follow the cached item order, not the order of exportprops. Keys not present in the
     * cache are dropped, and a null or empty list gives "".
     */
    public static String getExportPropsDisplayName(String entityId, IFormView view, List<String> exportprops, int row) {
        List<String> captions = new ArrayList<>();
        if (exportprops != null && !exportprops.isEmpty()) {
            String propName = String.valueOf(view.getModel().getValue("fieldnumber", row));
            List<ComboItem> refProps = TemplateExportAttrUtil.getRefProps(entityId, propName, view.getParentView());
            for (ComboItem item : refProps) {
                if (exportprops.contains(item.getValue())) {
                    LocaleString disp = item.getCaption();
                    // Falls back to the key when an item has a blank caption.
                    captions.add(StringUtils.isNotBlank(disp) ? disp.toString() : item.getValue());
                }
            }
        }
        return String.join(",", captions);
    }

    /**
     * 物料属性作为基础资料属性处理, 子属性是扁平化属性
     *
     * @param materielProp
     */
    private static List<ComboItem> handleMaterielProp(IDataEntityProperty materielProp) {
        // Each exportable, non-attachment sub-property becomes the key "<material>.<sub>". Its
        // caption is "<material display>.<sub display>" when both display names are non-blank, or
        // else the key itself. System fields are not filtered out here.
        BasedataEntityType type = (BasedataEntityType) ((IBasedataField) materielProp).getComplexType();
        List<ComboItem> materielItems = new ArrayList<>();

        String materielName = materielProp.getName();
        LocaleString displayName = materielProp.getDisplayName();
        for (IDataEntityProperty refProp : type.getProperties()) {
            // 校验字段
            if (!(refProp instanceof AttachmentProp) && refProp instanceof IFieldHandle && ((IFieldHandle) refProp).isExportable()) {
                LocaleString name = refProp.getDisplayName();
                String appendName = materielName + "." + refProp.getName();

                if (StringUtils.isNotBlank(displayName) && StringUtils.isNotBlank(name)) {
                    appendName = displayName.toString() + "." + name.toString();
                }
                materielItems.add(new ComboItem(new LocaleString(appendName), materielName + "." + refProp.getName()));
            }
        }
        return materielItems;
    }

    /**
     * 获取可选属性列表
     *
     * @param propName
     * @param view
     * @return
     */
    public static List<ComboItem> getRefProps(String entityId, String propName, IFormView view) {
        // Must use the same key format as cacheRefProps.
        String refpropStr =  view.getPageCache().get("refprops_" + entityId + "." + propName);
        if (refpropStr == null) {
            // A missing entry gives an empty list rather than null.
            return new ArrayList<>(0);
        }
        return SerializationUtils.fromJsonStringToList(refpropStr, ComboItem.class);
    }
}
