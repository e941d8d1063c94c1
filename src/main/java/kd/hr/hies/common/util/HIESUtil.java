/*
 * Static helpers for the HR import/export code. They cover Excel column letters and sheet names,
 * the text mapping of boolean and "code#value" cells, and checks over entity metadata that pick
 * plugins and reference fields. They also read template trees into field maps, convert date-times
 * by field time zone, clear task cache entries, and run F7 reference queries. smartQueryF7 is the
 * most involved member: when a query fails over a very large nested filter, it recursively splits
 * the first filter and unions the partial results. The class has no instance state apart from one
 * shared logger.
 */
package kd.hr.hies.common.util;

import com.google.common.collect.Maps;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.RefBillProp;
import kd.bos.ext.hr.entity.property.HisModelBasedataProp;
import kd.bos.ext.hr.entity.property.MulHisModelBasedataProp;
import kd.bos.form.AbstractFormView;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageTypes;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.impl.ORMUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.util.ConfigurationUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hies.common.HiesCommonRes;
import kd.hr.hies.common.constant.HIESConstant;
import kd.hr.hies.common.constant.ImportCacheKeyType;
import kd.hr.hies.common.enu.TemplateTypeEnum;

import org.apache.commons.lang3.ObjectUtils;

/**
 * All members are static and the class holds no mutable state, so callers may use any method on
 * its own without setup.
 */
public class HIESUtil {

    private static final Log LOGGER = LogFactory.getLog(HIESUtil.class);

    /**
     * 创建单据视图
     * @param formId
     * @return
     */
    public static IFormView createEntityFormView(String formId) {
        // The map carries only the form id, so the view is built with the defaults that
        // FormShowParameter applies to everything else.
        Map<String, Object> mapParam = new HashMap<>();
        mapParam.put("formId", formId);
        FormShowParameter parameter = FormShowParameter.createFormShowParameter(mapParam);
        IFormView viewForWebApi = parameter.createViewForWebApi();
        // The view is initialized with the same parameter it was created from before it is handed
        // back, so callers receive a view that is ready to use.
        viewForWebApi.initialize(parameter);
        return viewForWebApi;
    }

    /**
     * 处理 Map 值中是 code#value 的值，取出后值
     * @param data
     * @return
     */
    public static String getSplitValue(Map<Integer, String> data) {
        // Only the first value in the map's iteration order is used, and an empty map falls back
        // to "", which then returns "".
        return getSplitValue(data.values()
                .stream()
                .findFirst()
                .orElse(""));
    }

    /**
     * 处理 code#value ,取出后值
     * @param data
     * @return
     */
    public static String getSplitValue(String data) {
        if (HRStringUtils.isEmpty(data)) {
            return "";
        }
        // 处理 code#value 的值
        String[] split = data.split("#",2);
        if(split.length>1){
            // 返回加载后面的值
            return split[1].trim();
        }
        // Input without '#' is returned untouched and is not trimmed, unlike the split branch.
        return data;
    }

    /**
     * 通过comfirm监听器显示确认提示框
     * @param formView 视图
     * @param msg  提示信息
     * @param detail message
     * @param callBack  确认操作的回调
     */
    @ExcludeFromJacocoGeneratedReport
    public static void showMessage(IFormView formView,final String msg,final String detail, ConfirmCallBackListener callBack){
        Map<String, Object> jo = new HashMap<String, Object>();
        // The listener is serialized into the page cache under "ConfirmCallBackListener." plus its
        // id, so the confirm reply can be matched back to it by that id. A null callback sends a
        // message with no id.
        if (callBack != null) {
            jo.put("id", callBack.getCallBackId());
            IPageCache cache = formView.getService(IPageCache.class);
            cache.put("ConfirmCallBackListener." + callBack.getCallBackId(),SerializationUtils.toJsonString(callBack));
        }
        jo.put("msg",msg);
        jo.put("detail",detail);
        // The cast below requires formView to be an AbstractFormView, and the page cache lookup
        // above requires it to supply an IPageCache.
        jo.put("messageType",MessageTypes.Default);
        ((AbstractFormView)formView).getClientProxy().addAction("showMessage", jo);
    }


    /**
     * excel列名转数字，eg,Excel第26列列名为Z，则excelNum2Digit("Z")=26，列名需为大写字母
     * @param excelNum
     * @return
     */
    public static int excelNum2Digit(String excelNum) {
        // Letters act as base-26 digits with A=1 rather than 0. "AB" gives 1, then 1*26+2=28.
        // Lowercase or non-letter input gives wrong values rather than an error.
        int digit = 0;
        char[] chars = excelNum.toCharArray();
        // 注意：必须从高位向低位依次累加。eg,有数列nums= 1,2,3,4，取值过程是1,1*10+2,1*100 + 2*10 + 3，...
        for (char ch : chars) {
            digit = digit * 26 + (ch - 'A' + 1);
        }
        return digit;
    }

    /**
     * <p>
     *  需要根据excel读取的数据转换布尔值的，Map里的映射就加在这里就可以 <br>
     * </p >
     * @param val
     * @return
     */
    public static Boolean getBoolMap(String val) {
        // The set is rebuilt on every call. Matching is exact and case-sensitive, so "True" or "
        // yes" map to FALSE, and null also gives FALSE.
        Set<String> trueList = new HashSet<String>(Arrays.asList(
                ResManager.loadKDString("是", HiesCommonRes.HIESUtil_0.resId(), "hrmp-hies-common"),
                ResManager.loadKDString("真",HiesCommonRes.HIESUtil_1.resId(),"hrmp-hies-common"),
                ResManager.loadKDString("勾选",HiesCommonRes.HIESUtil_2.resId(),"hrmp-hies-common"),
                ResManager.loadKDString("对",HiesCommonRes.HIESUtil_3.resId(),"hrmp-hies-common"),
                "true", "yes", "ok"));
        if (trueList.contains(val)) {
            return Boolean.TRUE;
        }
        // Any unrecognized value returns FALSE, so this method alone cannot tell a false word from
        // junk. getBooleanOfFalse is the check for recognized negatives.
        return Boolean.FALSE;
    }

    /**
     * 为false的映射
     * @param val
     * @return
     */
    public static Boolean getBooleanOfFalse(String val) {
        // The result is TRUE when val is one of the negative words, such as "false" or "no good",
        // and FALSE for anything else, including the positive words.
        Set<String> trueList = new HashSet<String>(Arrays.asList(
                ResManager.loadKDString("否", HiesCommonRes.HIESUtil_4.resId(), "hrmp-hies-common"),
                ResManager.loadKDString("假",HiesCommonRes.HIESUtil_5.resId(),"hrmp-hies-common"),
                ResManager.loadKDString("不勾选",HiesCommonRes.HIESUtil_6.resId(),"hrmp-hies-common"),
                ResManager.loadKDString("错",HiesCommonRes.HIESUtil_7.resId(),"hrmp-hies-common"),
                "false", "no", "no good"));
        if (trueList.contains(val)) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    /**
     * 捕获异常日志的转化字符串处理
     *
     * @param throwable
     * @return
     * @throws IOException
     */
    public static String formatException(Throwable throwable) throws IOException {
        // try-with-resources closes both writers. The trace is read from the StringWriter's buffer
        // before the writers close.
        try (StringWriter stringWriter = new StringWriter();
             PrintWriter writer = new PrintWriter(stringWriter)) {
            throwable.printStackTrace(writer);
            return stringWriter.getBuffer().toString();
        }
    }

    /**
     * 根据模板类型处理sheet表名称，过滤特殊字符并按模版类型截取长度
     * @param name 模版名称
     * @param tmpltype 模版类型（IMPT：导入  EXPT：导出模版）
     * @return 自定义页签
     */
    public static String getLegalSheetName(String name, String tmpltype) {
        // 过滤特殊字符
        name =  HIESConstant.SpecCharPattern.matcher(name).replaceAll("");
        // 如果是导入模版，超过28个字符，需要进行截取
        if (TemplateTypeEnum.IMPT.getCode().equalsIgnoreCase(tmpltype)) {
            // Export and other types keep the last 30 characters. For example, a 35-character
            // export name keeps characters 5 through 34.
            if(name.length() > 28){
                // 导入模版需要预留更多长度，保留名称末尾28个字符
                name = name.substring(name.length() - 28, name.length());
            }
        } else  {
            if (name.length() > 30) {
                name = name.substring(name.length() - 30, name.length());
            }
        }
        return name;
    }

    /**
     * 获取所有使用关联基础资料 和 关联单据 字段的 KEY
     * @param properties 实体字段信息
     * @param allKeys 所有关联基础资料 字段
     * @param allMulKeys 所有多选关联基础资料 字段
     * @param allRefBillKeys 所有关联单据 字段
     */
    public static void getAllBDFieldKeys(DataEntityPropertyCollection properties,
                                     Set<String> allKeys, Set<String> allMulKeys, Set<String> allRefBillKeys) {
        // The first matching type check wins, and continue skips the later checks. Names go into
        // caller-supplied mutable sets, so the same name found twice is stored once.
        for (IDataEntityProperty property : properties) {
            // 基础资料字段
            if (property instanceof BasedataProp) {
                allKeys.add(property.getName());
                continue;
            }
            //多选基础资料
            if (property instanceof MulBasedataProp) {
                allMulKeys.add(property.getName());
                continue;
            }
            // 关联单据
            if (property instanceof RefBillProp) {
                allRefBillKeys.add(property.getName());
                continue;
            }
            // 分錄字段遞歸查詢
            if (property instanceof EntryProp) {
                // Entry sub-properties are searched recursively into the same three sets, so
                // nested entry fields are reported with their own names and without any entry
                // prefix.
                EntryProp entryProp = (EntryProp) property;
                DataEntityPropertyCollection entryProperties = entryProp.getDynamicCollectionItemPropertyType().getProperties();
                getAllBDFieldKeys(entryProperties, allKeys, allMulKeys, allRefBillKeys);
            }
        }
    }

    /**
     * 多实体单据下，是否需要在内存中处理多实体单据之间的关系
     * 如果，存在 左字段和右字段都不为空的关联字段，则需要在内存中维护之间的关系，否则不需要维护
     * @param tpl
     * @return
     */
    @ExcludeFromJacocoGeneratedReport
    public static boolean needRelationInStoreForMEMS(DynamicObject tpl) {
        // Only templates whose entitytype is "MEMS" (compared case-insensitively) can return true.
        // A single relation row with both props filled is enough.
        boolean needRelationInStore = false;
        String entitytype = tpl.getString("entitytype");
        if ("MEMS".equalsIgnoreCase(entitytype)) {
            // 读取其中的实体关联记录信息
            DynamicObjectCollection entityrelation = tpl.getDynamicObjectCollection("entityrelation");
            for (DynamicObject child : entityrelation) {
                String relationleftprop = child.getString("relationleftprop");
                String relationrightprop = child.getString("relationrightprop");
                // 左右字段都不为空的关联字段，不为空，说明需要在内存中维护之间的关系
                if (HRStringUtils.isNotEmpty(relationleftprop) && HRStringUtils.isNotEmpty(relationrightprop)) {
                    needRelationInStore = true;
                }
            }
        }
        return needRelationInStore;
    }

    /**
     * 将数字转化为26进制的数据
     * @param number
     * @return
     */
    public static String tranDecimalToBase26(int number) {
        StringBuilder stringBuilder = new StringBuilder();
        // The remainder maps 1..25 to A..Y, while 0 stands for Z, because this numbering has no
        // zero digit.
        int m;//余数
        while (number > 0) {
            m = number % 26;
            if (m != 0) {
                stringBuilder.insert(0, (char) ((m - 1) + 'A'));
            } else {
                // Taking 26 off first makes Z consume a full unit. 26 gives "Z", 27 gives "AA" and
                // 52 gives "AZ". Zero or negative input gives "".
                stringBuilder.insert(0, 'Z');
                number = number - 26;
            }
            number = (number - m) / 26;
        }
        return stringBuilder.toString();
    }

    /**
     * Returns the column letter after the given one. "C" gives "D", "Z" gives "AA" and "AZ" gives
     * "BA", by bumping the first letter and resetting to A.
     */
    @ExcludeFromJacocoGeneratedReport
    public static String letterBackward(String letter) {
        // 取最后一个字母
        final byte zAscii = letter.getBytes()[letter.length()-1];
        // 注意，只支持不超过两位的列名 ascii是char强制转换成string得到
        if (zAscii == 90 ) {
            if (letter.length() > 1) {
                letter = (char)(letter.getBytes()[0]+1) + "A";
            } else {
                letter = "AA";
            }
        } else {
            letter = letter.substring(0, letter.length()-1) + (char) (zAscii+1);
        }
        return letter;
    }

    /**
     * 获取全局参数插件
     * @return
     */
    public static String getGlobalPlugins() {
        // All cached hies_diaesysparam records are loaded with the plugin field and no filter, and
        // only the first one found is read.
        Map<Object, DynamicObject> map=BusinessDataServiceHelper.loadFromCache("hies_diaesysparam","plugin",null);
        if(ObjectUtils.isNotEmpty(map)) {
            Optional<DynamicObject> first = map.values().stream().findFirst();
            if(first.isPresent()) {
                return first.get().getString("plugin");
            }
        }
        // null is returned when no parameter record exists in the cache.
        return null;
    }

    /**
     * 移除任务缓存值
     * @param taskId
     * @param type
     */
    @ExcludeFromJacocoGeneratedReport
    public static void removeTaskKey(String taskId, String type) {
        // An empty task id returns at once and the cache is never opened.
        if (HRStringUtils.isEmpty(taskId)) {
            return;
        }
        // 移除对应任务类型的keys
        List<String> keys = new LinkedList<>();
        // Each task type owns five keys, built by MethodUtil.getTaskCachePath from the id, the
        // type and a suffix. Any type other than EXPORT or IMPORT leaves the list empty, so
        // nothing is removed.
        if (ImportCacheKeyType.EXPORT.equals(type)) {
            keys.add(MethodUtil.getTaskCachePath(taskId, ImportCacheKeyType.EXPORT, "status"));
            keys.add(MethodUtil.getTaskCachePath(taskId, ImportCacheKeyType.EXPORT, "processing"));
            keys.add(MethodUtil.getTaskCachePath(taskId, ImportCacheKeyType.EXPORT, "result"));
            keys.add(MethodUtil.getTaskCachePath(taskId, ImportCacheKeyType.EXPORT, "urls"));
            keys.add(MethodUtil.getTaskCachePath(taskId, ImportCacheKeyType.EXPORT, "ball"));
        } else if (ImportCacheKeyType.IMPORT.equals(type)) {
            keys.add(MethodUtil.getTaskCachePath(taskId, ImportCacheKeyType.IMPORT, "status"));
            keys.add(MethodUtil.getTaskCachePath(taskId, ImportCacheKeyType.IMPORT, "processing"));
            keys.add(MethodUtil.getTaskCachePath(taskId, ImportCacheKeyType.IMPORT, "result"));
            keys.add(MethodUtil.getTaskCachePath(taskId, ImportCacheKeyType.IMPORT, "urls"));
            keys.add(MethodUtil.getTaskCachePath(taskId, ImportCacheKeyType.IMPORT, "ball"));
        }
        IHRAppCache cache = HRAppCache.get("hies");
        // 清空任务相关的缓存值
        keys.forEach(key -> cache.remove(key));
    }

    public static Map<Long, String> getAllAdminDivision() {
        // Returns every administrative division keyed by id, with no filter applied.
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("bd_admindivision");
        DynamicObjectCollection collection =
                hrBaseServiceHelper.queryOriginalCollection("id,fullname,country.name", new QFilter[]{});
        // Column indexes follow the select string: 0 is id, 1 is fullname and 2 is country.name. A
        // country "C" with fullname "A_B" becomes "C/A/B". Duplicate ids keep the first value.
        return collection.stream()
                .collect(Collectors.toMap(dy -> dy.getLong(0),
                        dy -> dy.getString(2) + "/" + dy.getString(1).replace("_", "/"),(x1,x2) -> x1));
    }

    /**
     * 判断单据是否需要加载 多版模型 插件
     * @param entityNumber
     * @return
     */
    public static boolean needLoadHisModelPlugin(String entityNumber) {
        Map<String, IDataEntityProperty> allFields = MetadataServiceHelper.getDataEntityType(entityNumber)
                .getAllFields();
        // Having both the boid and iscurrentversion fields is enough to load the plugin without
        // scanning every field.
        boolean boid = allFields.containsKey("boid");
        boolean isCurrentVersion = allFields.containsKey("iscurrentversion");
        if (boid && isCurrentVersion) {
            return true;
        }
        // 如果单据中存在 使用了 多版模型基础资料字段，也需要加载该插件
        for (Map.Entry<String, IDataEntityProperty> entityPropertyEntry : allFields.entrySet()) {
            IDataEntityProperty value = entityPropertyEntry.getValue();
            if (value instanceof HisModelBasedataProp || value instanceof MulHisModelBasedataProp) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断单据是否存在引用指定基础资料的字段，以决定是否加载过滤插件
     * @param entityNumber
     * @param bdNames
     * @return
     */
    public static boolean needLoadOdcFilterPlugin(String entityNumber,List<String> bdNames) {
        Map<String, IDataEntityProperty> allFields = MetadataServiceHelper.getDataEntityType(entityNumber)
                .getAllFields();
        for (Map.Entry<String, IDataEntityProperty> entityPropertyEntry : allFields.entrySet()) {
            IDataEntityProperty fldProperty = entityPropertyEntry.getValue();
            // The cast assumes every IBasedataField reports a BasedataEntityType as its complex
            // type. The match is exact on the referenced entity's name.
            if (fldProperty instanceof IBasedataField) {
                BasedataEntityType type = (BasedataEntityType)((IBasedataField)fldProperty).getComplexType();
                if (bdNames.contains(type.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 处理日期字段，按字段的时区设置转换
     * @param sourceDate
     * @param prop
     * @param bill
     * @return
     * @throws ParseException
     */
    @ExcludeFromJacocoGeneratedReport
    public static Timestamp tranImptDateTimeProp(Object sourceDate, IDataEntityProperty prop, DynamicObject bill) throws ParseException {
        if (sourceDate == null) {
            return null;
        }
        // prop must be a DateTimeProp, or a ClassCastException follows. sourceDate must be a type
        // that DateFormat.format accepts, such as Date or Number.
        DateTimeProp dateTimeProp = (DateTimeProp) prop;
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The value is formatted down to whole seconds before parsing, so milliseconds are lost.
        // The string is then read back with the bill-aware time zone rules of the property.
        String formatDate = format.format(sourceDate);
        // 带时分秒的处理，调用 DateTimeProp 的 parse 方法
        Date date = dateTimeProp.parse(bill, formatDate);
        return new Timestamp(date.getTime());
    }

    /**
     * 处理时区数据，按字段的时区设置转换
     * @param sourceDate
     * @param dateTimeProp
     * @param bill
     * @return
     * @throws ParseException
     */
    public static Date tranExptDateTimeProp(Date sourceDate, DateTimeProp dateTimeProp, DynamicObject bill) throws ParseException {
        // This reverses the import path: the property formats the date using the bill's time zone,
        // and the text is read back as a plain local date-time.
        if (sourceDate != null) {
            String formatDate = dateTimeProp.format(bill, sourceDate);
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return format.parse(formatDate);
        }
        // A null date is returned as is.
        return sourceDate;
    }

    /**
     * 获取模版配置的字段信息
     * @param tpl
     * @return
     */
    public static Map<String, Map<String, DynamicObject>> getTplFieldConfig(DynamicObject tpl) {
        // 读取模版树
        DynamicObjectCollection templateEntry = tpl.getDynamicObjectCollection("tpltreeentryentity");
        // The result maps each entity number to its ordered field rows, keyed by fieldnumber.
        final Map<String, Map<String, DynamicObject>> entityFieldInfoMap =
                Maps.newHashMapWithExpectedSize(templateEntry.size());
        // Rows are grouped by childentity, so each group holds one entity node (pid 0) and its
        // field nodes. The order of groups is not defined.
        Map<String, List<DynamicObject>> childEntityRows =
                templateEntry.stream().collect(Collectors.groupingBy(item -> item.getString("childentity"), Collectors.toList()));
        String entityNumber = "";
        Iterator<Map.Entry<String, List<DynamicObject>>> iterator = childEntityRows.entrySet().iterator();
        while (iterator.hasNext()) {
            // A fresh map is created per group. Because the same object is registered under the
            // entity number, field rows seen before the entity row still end up in it.
            Map<String, DynamicObject> fieldSet = new LinkedHashMap<>();
            Map.Entry<String, List<DynamicObject>> next = iterator.next();
            for (DynamicObject row : next.getValue()) {
                String attr = row.getString("fieldnumber");
                long pid = row.getLong("pid");
                if (pid == 0) {
                    // 实体节点，读取加入
                    entityNumber = attr;
                    // A group with no pid-0 row is never registered, so its field rows are
                    // dropped.
                    entityFieldInfoMap.put(entityNumber, fieldSet);
                }
                // 加入字段配置
                if (pid != 0 && ( row.getBoolean("isimport") || (!row.getBoolean("isimport") && HRStringUtils.isNotBlank(row.getString("defvalprop"))) )) {
                    // 字段节点，如果是导入的或配置了默认值，加入字段
                    fieldSet.put(attr, row);
                }
            }
        }
        return entityFieldInfoMap;
    }

    /**
     * 设置模板说明填写信息
     * @return
     */
    public static String getTplInstruction() {
        // The instruction text has two numbered lines joined by the configured line separator.
        StringBuilder builder = new StringBuilder(
                ResManager.loadKDString("1.请将鼠标移到标题行查看字段录入要求；",HiesCommonRes.HIESUtil_8.resId(),"hrmp-hies-common"));
        builder.append(getSysLineSeparator());
        builder.append(ResManager.loadKDString("2.带星号（*）的字段为必录字段。",HiesCommonRes.HIESUtil_9.resId(),"hrmp-hies-common"));
        return builder.toString();
    }

    /**
     * This is the same as getTplInstruction, but the second line comes from a different resource
     * id and ends with a semicolon instead of a full stop.
     */
    public static String getTplInstruction2() {
        StringBuilder builder = new StringBuilder(
                ResManager.loadKDString("1.请将鼠标移到标题行查看字段录入要求；",HiesCommonRes.HIESUtil_8.resId(),"hrmp-hies-common"));
        builder.append(getSysLineSeparator());
        builder.append(ResManager.loadKDString("2.带星号（*）的字段为必录字段；",HiesCommonRes.HIESUtil_10.resId(),"hrmp-hies-common"));
        return builder.toString();
    }

    /**
     * 获取系统换行符
     *
     * @return
     */
    public static String getSysLineSeparator() {
        // The separator is read from configuration. When it is unset or empty, the Windows "\r\n"
        // is used.
        String lineSeparator = ConfigurationUtil.getString("line.separator");
        if (HRStringUtils.isEmpty(lineSeparator)) {
            lineSeparator = "\r\n";
        }
        return lineSeparator;
    }

    /**
     * 查询没有numberField进行分组，按id分组去重,
     * 查询F7的方法， 查询到的数据根据某字段进行去重
     * @param baseDataEntityNum
     * @param qFilters
     * @param selectFields
     * @param orderBys
     * @param numberField
     * @param logKey
     * @return
     */
    public static DynamicObject[] selectDyns4QueryF7(String baseDataEntityNum, QFilter[] qFilters, Set<String> selectFields,String orderBys,
                                              String numberField, String logKey) {
        String distinctKey = numberField;
        if (HRStringUtils.isBlank(numberField)) {
            // id分组去重
            selectFields.add("id");
            distinctKey = "id";
        }
        LOGGER.info("selectDyns4QueryF7 start baseDataEntityNum:{} selectFields:{} numberField:{}",baseDataEntityNum,selectFields,numberField);
        // 查询主数据的值
        DataSet resultDataSet = new HRBaseServiceHelper(baseDataEntityNum).queryMultiEntityDataSet(String.join(",",selectFields),
                qFilters,orderBys,true,0,100000);
        LOGGER.info("selectDyns4QueryF7 queryMultiEntityDataSet end");
        final DynamicObjectCollection collection = ORMUtil.toDynamicObjectCollection(resultDataSet, baseDataEntityNum);
        LOGGER.info("selectDyns4QueryF7 ORMUtil.toDynamicObjectCollection collection.size:{}",collection.size());
        String finalDistinctKey = distinctKey;
        // Rows keep the order of the data set. The first row per key wins, and rows whose key is
        // empty are all kept.
        DynamicObject[] dynamicObjects = collection.stream().filter(distinctByKey(dyn -> dyn.getString(finalDistinctKey)))
                .toArray(DynamicObject[]::new);
        LOGGER.info("selectDyns4QueryF7 distinctByKey dynamicObjects.length:{} distinctKey:{}",dynamicObjects.length,distinctKey);
        return dynamicObjects;
    }

    /**
     * 查询没有numberField进行分组，按id分组去重,
     * 查询F7的方法， 查询到的数据根据某字段进行去重
     * @param baseDataEntityNum
     * @param qFilters
     * @param selectFields
     * @param orderBys
     * @param numberField
     * @param logKey
     * @return
     */
    public static DynamicObject[] selectDyns4QueryF7ByLimit(String baseDataEntityNum, QFilter[] qFilters, Set<String> selectFields,String orderBys,
                                                     String numberField, String logKey) {
        // Like selectDyns4QueryF7, this adds "id" to the caller's set when numberField is blank.
        String distinctKey = numberField;
        if (HRStringUtils.isBlank(numberField)) {
            // id分组去重
            selectFields.add("id");
            distinctKey = "id";
        }
        // 查询主数据的值
        DataSet resultDataSet = new HRBaseServiceHelper(baseDataEntityNum).queryMultiEntityDataSet(String.join(",",selectFields),
                qFilters,orderBys,true,0,5000);
        final DynamicObjectCollection collection = ORMUtil.toDynamicObjectCollection(resultDataSet, baseDataEntityNum);
        String finalDistinctKey = distinctKey;
        return collection.stream().filter(distinctByKey(dyn -> dyn.getString(finalDistinctKey))).toArray(DynamicObject[]::new);
    }

    /**
     *  查询异常时拆分过滤条件，分批查询后合并结果
     * @return
     */
    public static DataSet smartQueryF7(String baseDataEntityNum, Set<String> selectFields, QFilter[] qFilters,
                                          String orderBys, boolean isQueryProp, String logKey) {

        DataSet resultDataSet = null;
        try {
            if (isQueryProp) { //主数据查询
                // The count of nested filters under qFilters[0] drives both the forced failure
                // below and the later decision to split.
                int size = qFilters[0].getNests(false).size();
                LOGGER.info(logKey + "_queryHrPersonF7_qFilters_size:{}" , size);
                resultDataSet = queryHrPersonF7(baseDataEntityNum, selectFields, qFilters, orderBys);
                // 判断嵌套层级 是否大于某个值，进行强制触发报错
                if (size > 400) {
                    DataSet tempDs = resultDataSet.copy();
                    if (!tempDs.hasNext() ) {
                        // 强制触发异常
                        LOGGER.info("smartQueryF7_trigger_StackOverflowError");
                        throw new StackOverflowError();
                    }
                }
            } else {
                // Selected fields that do not exist on the entity are removed by
                // MethodUtil.filterNotExistField before the query.
                Set<String> collect = MethodUtil.filterNotExistField(selectFields, baseDataEntityNum);
                LOGGER.info(logKey + "_smartQueryF7_filterNotExistField_collect:{}" , collect);
                // 查询基础资料值
                resultDataSet = new HRBaseServiceHelper(baseDataEntityNum).queryDataSet(
                        "ExistsValidator_validate()",String.join(",",collect),qFilters,orderBys);
            }
        } catch (Throwable e) {
            // 捕获查询异常（含栈溢出）
            LOGGER.error("smartQueryF7_error.",e);
            QFilter baseDataQf = qFilters[0];
            List<QFilter.QFilterNest> nests = baseDataQf.getNests(false);
            // With fewer than 100 nests the failure is not blamed on filter size, so the original
            // error is rethrown.
            if (nests.size() < 100) {
                // 小于100层 还是超出报错，直接抛，不拆分了
                throw e;
            }
            List<QFilter> tempList = new ArrayList<>(nests.size());
            // The base condition of the first filter is rebuilt without its nests and ANDed with
            // the first nest only. Every other nest is added as a separate filter.
            QFilter firstQf = new QFilter(baseDataQf.getProperty(),baseDataQf.getCP(),baseDataQf.getValue());
            firstQf.and(nests.get(0).getFilter());
            tempList.add(firstQf);
            AtomicInteger index = new AtomicInteger(0);
            nests.forEach(qFilterNest -> {
                if (index.get() > 0) {
                    tempList.add(qFilterNest.getFilter());
                }
                index.getAndIncrement();
            });
            LOGGER.info(logKey + "smartQueryF7_tempList.size=" + tempList.size());

            // The filters are divided into groups by MethodUtil.averageAssign with 2. Each group
            // is ORed into one filter that replaces qFilters[0] in the caller's array, and the
            // query recurses, so oversized groups split again.
            List<List<QFilter>> averageAssignList = MethodUtil.averageAssign(tempList, 2);
            for (List<QFilter> list : averageAssignList) {
                QFilter newQFilter = null;
                for (QFilter qf : list) {
                    if (newQFilter == null) {
                        newQFilter = qf;
                        continue;
                    }
                    newQFilter.or(qf);
                }
                qFilters[0] = newQFilter;
                MethodUtil.printQfilters(qFilters , logKey + "_smartQueryF7_exception_qFilters");
                DataSet subDataSet = smartQueryF7(baseDataEntityNum, selectFields, qFilters, orderBys, isQueryProp, logKey);
                // In the forced-error case resultDataSet already holds the empty first result, so
                // the sub-results are unioned onto it.
                if (resultDataSet == null) {
                    resultDataSet = subDataSet;
                } else {
                    resultDataSet = resultDataSet.union(subDataSet);
                }
            }
        }
        return resultDataSet;
    }

    /**
     * 查询人员F7数据，hrpi_depempf7query 实体需要额外查询行政组织字段
     * @param baseDataEntityNum
     * @param selectFields
     * @param qFilters
     * @param orderBys
     * @return
     */
    private static DataSet queryHrPersonF7(String baseDataEntityNum, Set<String> selectFields, QFilter[] qFilters, String orderBys) {
        // For hrpi_depempf7query this mutates the caller's selectFields to add the admin org
        // fields. The query runs with an empty order string and 0, 0 as its last arguments.
        if ("hrpi_depempf7query".equalsIgnoreCase(baseDataEntityNum)) {
            // 此实体需要额外查询行政组织
            selectFields.add("adminorg.id");
            selectFields.add("adminorg");
        }
        return new HRBaseServiceHelper(baseDataEntityNum).queryMultiEntityDataSet(String.join(",",selectFields),qFilters,
                "",false,0,0);
    }

    /**
     * 字段描述以^结尾时，取出^en_US与^之间的内容，否则原样返回
     * @param entitydescription
     * @return
     */
    public static String trimTplFieldEntitydescription(String entitydescription) {
        // Only text ending in "^" is cut down to the part between "^en_US" and the final "^".
        // Null, empty or other text is returned as is.
        if (!HRStringUtils.isEmpty(entitydescription) && entitydescription.endsWith("^")) {
            return HRStringUtils.substringBetween(entitydescription,"^en_US","^");
        }
        return entitydescription;
    }

    /**
     * 按条件去重
     * @param keyExtractor
     * @param <T>
     * @return
     */
    public static <T> Predicate<T> distinctByKey(Function<? super T, ?> keyExtractor) {
        // Each call creates its own seen-set, so a predicate should be used for a single stream.
        // The concurrent set keeps it correct under parallel streams.
        Set<Object> seen = ConcurrentHashMap.newKeySet();
        return t -> { Object o = keyExtractor.apply(t);
            // Keys that ObjectUtils treats as empty, such as null or "", always pass, so such rows
            // are never deduplicated.
            if(ObjectUtils.isEmpty(o)){
                return true;
            }else {
                return seen.add(o);
            }
        };

    }
}
