/*
 * Maintains the rows of the template tree entry "treeentryentity": it sets the per-row import and
 * mandatory flags, normalizes import descriptions, and computes display row numbers for each
 * parent group. Setting a row mandatory also sets isimport to true, so a mandatory row is always
 * importable. Clearing mandatory leaves isimport as it was. It also looks up template ids by
 * referenced entity on the "hmp" route, and collects the importable field names of a template's
 * main entity.
 */
package kd.hr.hies.common.util;

import com.alibaba.fastjson.JSONObject;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DBRoute;
import kd.bos.entity.datamodel.IDataModel;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hbp.common.util.HRStringUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;

public class TemplateUtil {

    /**
     * 设置当前行为可提供导入
     * @param model 视图模型
     * @param row 设置的行
     */
    public static void setIsImportTrue(IDataModel model, int row) {
        model.setValue("isimport", Boolean.TRUE, row);
    }

    /**
     * 设置当前行为不可提供导入
     * @param model 视图模型
     * @param row 设置的行
     */
    public static void setIsImportFalse(IDataModel model, int row) {
        model.setValue("isimport", Boolean.FALSE, row);
    }

    /**
     * 设置导入状态值
     * @param model 视图模型
     * @param isImport 导入状态值
     * @param row 设置的行
     */
    public static void setIsImport(IDataModel model, Boolean isImport, int row) {
        // isImport must be non-null, because unboxing null throws a NullPointerException; the same
        // holds in setIsMustInput.
        if (isImport) {
            setIsImportTrue(model, row);
        } else {
            setIsImportFalse(model, row);
        }
    }

    /**
     * 设置必录标识为必录
     * @param model 视图模型
     * @param row 设置的行
     */
    public static void setIsMustInputTrue(IDataModel model, int row) {
        model.setValue("ismustinput", Boolean.TRUE, row);
        // A mandatory row must also be importable, so this flag is set together with it.
        setIsImportTrue(model, row);
    }

    /**
     * 设置必录标识为非必录
     * @param model 视图模型
     * @param row 设置的行
     */
    public static void setIsMustInputFalse(IDataModel model, int row) {
        // isimport is left unchanged, so a row that stops being mandatory stays importable.
        model.setValue("ismustinput", Boolean.FALSE, row);
    }

    /**
     * 设置必录标识值
     * @param model 视图模型
     * @param isImport 必录值
     * @param row 设置的行
     */
    public static void setIsMustInput(IDataModel model, Boolean isImport, int row) {
        if (isImport) {
            setIsMustInputTrue(model, row);
        } else {
            setIsMustInputFalse(model, row);
        }
    }

    /**
     * 设置 导入说明 的值，多语言文本中的 \r\n 替换为系统换行符
     * @param model 视图模型
     * @param val 导入说明值
     * @param row 设置的行
     */
    public static void setImportDesc(IDataModel model, Object val, int row) {
        Object importDescRealVal = getImportDescRealVal(val);
        if (importDescRealVal instanceof ILocaleString) {
            ILocaleString value = (ILocaleString) importDescRealVal;
            // Replaces the literal four characters backslash-r-backslash-n, not real line breaks,
            // in every locale. "a\r\nb" typed as text becomes "a", the separator, then "b". The
            // LocaleString is changed in place before it is stored.
            final String sysLineSeparator = HIESUtil.getSysLineSeparator();
            value.forEach((key, localeValue) -> {
                localeValue = localeValue.replace("\\r\\n", sysLineSeparator);
                value.setItem(key, localeValue);
            });
        }
        model.setValue("fieldimportdesc", importDescRealVal, row);
    }

    /**
     * 获取导入说明的真实值
     * 当为LocalString类型的json数据是，自动反序列化
     * @param val 导入说明输入
     * @return 导入说明值
     */
    public static Object getImportDescRealVal(Object val) {
        // Null and empty values are returned as they are.
        if (ObjectUtils.isEmpty(val)) {
            return val;
        }
        // A JSONObject is re-parsed through its JSON text into a LocaleString. A plain String, a
        // LocaleString or any other type passes through unchanged.
        if (val instanceof JSONObject) {
            return JSONObject.parseObject(val.toString(), LocaleString.class);
        }
        return val;
    }

    /**
     * 重新计算替换多标签的下标记
     * @param model 视图模型
     * @param curDyn 当前节点行
     * @return 如果是子节点，则返回实际的展示行号；否则返回null
     */
    public static Integer computeRealRowNum(IDataModel model, DynamicObject curDyn) {
        // 获取每组实体最大行
        LinkedHashMap<String, Integer> entryMaxRows = getEntryMaxRows(model);
        // Returns null when the row's pid is "0", equals the first row's id, or matches no group.
        return entryMaxRows.get(curDyn.getString("pid"));
    }

    /**
     * 获取每组实体最大行
     * @param model
     * @return 以pid为键、该组实体最大行号为值的映射
     */
    public static LinkedHashMap<String, Integer> getEntryMaxRows(IDataModel model) {
        // Rows are grouped by pid in first-seen order. Top-level rows (pid "0") and children of
        // the first row are skipped. A running count starting at 1 grows by each group's size plus
        // one header row. Example: group A with 2 rows maps to 4 (1+3), and group B with 3 rows
        // then maps to 8 (4+4).
        DynamicObjectCollection entryEntityDyns = model.getEntryEntity("treeentryentity");
        if (CollectionUtils.isEmpty(entryEntityDyns)) {
            return new LinkedHashMap<>(0);
        }
        // Safe to read row 0 only because an empty entry has already returned.
        DynamicObject firstRowEntity = model.getEntryRowEntity("treeentryentity", 0);
        String firstRowField = firstRowEntity.getString("id");
        LinkedHashMap<String, List<DynamicObject>> entityMapDyns = entryEntityDyns.stream()
            .collect(Collectors.groupingBy(
                item -> item.getString("pid"),
                LinkedHashMap::new,
                Collectors.toList()
            ));
        int entryMaxNum = 1;
        LinkedHashMap<String, Integer> entityMapMaxRows = new LinkedHashMap<>(entityMapDyns.size());
        for (Map.Entry<String, List<DynamicObject>> entry : entityMapDyns.entrySet()) {
            String key = entry.getKey();
            if ("0".equals(key) || firstRowField.equals(key)) {
                continue;
            }
            int size = entry.getValue().size() + 1;
            entryMaxNum += size;
            entityMapMaxRows.put(key, entryMaxNum);
        }
        return entityMapMaxRows;
    }

    public static Set<Long> getRelTplId(final String formId) {
        final String QUERY_SQL = "SELECT fid id FROM T_HIES_DIAETPLENTITY where 1=1 AND frentityid = ? ";
        Set<Long> tplIds = new HashSet<>(8);
        // The callback fills tplIds directly and returns null, because the query result itself is
        // not used.
        HRDBUtil.query(new DBRoute("hmp"), QUERY_SQL, new Object[]{formId}, resultSet -> {
            try {
                while (resultSet.next()) {
                    tplIds.add(resultSet.getLong("id"));
                }
                return null;
            } catch (Throwable e) {
                // Rethrows checked SQL exceptions unwrapped, without declaring them.
                throw rethrow(e);
            }
        });
        return tplIds;
    }

    public static DynamicObjectCollection getFieldDynColl(DynamicObject tplDy) {
        return tplDy.getDynamicObjectCollection("tpltreeentryentity");
    }

    private static String getMainEntityNumber(final DynamicObject tplDy) {
        DynamicObject dynamicObject = tplDy.getDynamicObject("entity");
        // A template without an entity yields "", and getFields then looks up that key.
        return Objects.nonNull(dynamicObject) ? dynamicObject.getString("number") : "";
    }

    /**
     * 获取模板上的字段集合
     * @param tplDy 模板
     * @return 字段集合
     */
    public static Set<String> getFields(DynamicObject tplDy) {
        String mainEntityNumber = getMainEntityNumber(tplDy);
        DynamicObjectCollection fieldEntryCollection = getFieldDynColl(tplDy);
        // Maps each entry id to its field number and skips blank ones. On duplicate ids the first
        // one is kept.
        Map<Long, String> idToField = fieldEntryCollection.stream()
            .filter(field -> HRStringUtils.isNotBlank(field.getString("fieldnumber")))
            .collect(Collectors.toMap(
                dy -> dy.getLong("id"),
                dy -> dy.getString("fieldnumber"),
                (k1, k2) -> k1
            ));
        // Only rows flagged both isfield and isimport are collected, grouped by childentity. Each
        // name is the parent row's field number, or the row's own childentity when the parent has
        // none.
        Map<String, Set<String>> entityToNonField = fieldEntryCollection.stream()
            .filter(field -> field.getBoolean("isfield") && field.getBoolean("isimport"))
            .collect(Collectors.groupingBy(dy -> dy.getString("childentity"), Collectors.mapping(
                nonFieldDy -> idToField.getOrDefault(nonFieldDy.getLong("pid"), nonFieldDy.getString("childentity")),
                Collectors.toSet()
            )));
        // Map.get returns null when the main entity has no such rows, so callers must handle null.
        return entityToNonField.get(mainEntityNumber);
    }

    /**
     * 将受检异常原样抛出，无需在调用处声明
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so any Throwable is thrown without a
        // checked declaration. The return type only lets callers write "throw rethrow(e)".
        throw (T) thrown;
    }
}
