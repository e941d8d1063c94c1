/*
 * Defines the reserved keys that bill data import uses to carry per-row metadata alongside the
 * row's field values. They cover operation type, group and item ids, Excel row positions,
 * organisation id, base-data and bill-field details, and template attributes. Every value starts
 * with '$', which sets these keys apart from plain field keys such as 'imptattr' in
 * TemplateConfConst.
 */
package kd.hr.hies.common.constant;

/**
 * 【单据数据导入】
 *
 */
public interface ImportBillDataAssistConstant {

    /**
     * 【操作类型：新增/更新/新增或更新】
     */
    String DATA_IMPT_OPTYPE_KEY = "$opType";
    /**
     * 【数据分组编号】
     */
    String DATA_IMPT_GROUPID_KEY = "$groupId";
    /**
     * 【itemId (单据数据导入)】
     */
    String DATA_IMPT_ITEMID_KEY = "$itemId";
    /**
     * 【excel 行号索引(单据数据导入)】
     */
    String EXCEL_INDEX = "$excelIndex";
    /**
     * 【行号范围-excel起始行索引(单据数据导入)】
     */
    String EXCEL_START_INDEX = "$startIndex";
    /**
     * 【行号范围-excel结束行索引(单据数据导入)】
     */
    String EXCEL_END_INDEX = "$endIndex";
    /**
     * 【组织ID(单据数据导入: 这是一个内部字段)】
     */
    String USE_ORG_ID_KEY = "$useOrgId";

    /**
     * 【导入原始数据中，基础资料归属实体】
     */
    String BASE_DATA_BELONG_ENTITY = "$basedataBelongEntity";

    /**
     * 【基础资料实体信息 json】
     */
    String BASE_DATA_ENTITY_JSON = "$basedataentity";

    /**
     * 【基础资料字段名(单据数据导入)】
     */
    String BASE_DATA_FIELD_KEY = "$basedataFieldKey";

    /**
     * 【关联基础字段名(单据数据导入)】
     */
    String REL_BASE_DATA_FIELD_KEY = "$relBDFieldNumber";

    /**
     * 【增加可控基础资料字段标识 (单据数据导入)】
     */
    String CONTROLLED_BASE_DATA_FLAG = "$isBaseDataCtrl";
    /**
     * 【是否来自默认值配置字段  (单据数据导入)】
     */
    String DEFAULT_VALUE_FLAG = "$isDefaultValue";
    /**
     * 【若是默认值配置字段，记录导入模板中引用的字段  (单据数据导入)】
     */
    String FIELD_NAME_OF_DEFAULT = "$fieldNameOfDefaultValue";

    /**
     * Has no description of its own; its value '$bdSplit' keeps the same '$' prefix as every other
     * key here.
     */
    String BASE_DATA_SPLIT_KEY = "$bdSplit";
    /**
     * 【单据类字段属性 (单据数据导入)】
     */
    String REF_BILL_ENTITY_JSON = "$refbillentity";

    /**
     * 【模板字段属性，除标题之外的数据  (单据数据导入)】
     */
    String FIELD_IMPTATTR = "$imptattr";
}
