/*
 * Defines the keys for the virtual entity configuration pages: control and button keys, page-data
 * parameter names, page and form identifiers, and the field keys of the joined-entity,
 * join-condition and query-field data. Each page-data key for the latest joined entities, query
 * fields and entity relations has an 'origin' twin for the original value. Current and original
 * data therefore travel under separate names.
 */
package kd.hr.hies.common.constant;

public interface VirEntityCfgConstants{

    /*页面标识*/
    String CUSTOM_CONTROL = "customcontrolap"; // 页面控件Key
    String RULE_DATE_KEY = "ruledate"; // 规则日期
    String BTN_SAVE = "bar_save"; // 保存按钮标识


    /*页面数据参数*/
    String KEY_JOIN_ENTITIES = "joinEntities"; // 最新的连接实体
    /**
     * Each origin key pairs with the latest key directly above it; add or rename them in pairs.
     */
    String KEY_ORIGIN_JOIN_ENTITIES = "originJoinEntities"; // 原始的连接实体
    String KEY_QUERY_FIELDS = "queryFields"; // 最新的查询字段
    String KEY_ORIGIN_QUERY_FIELDS = "originQueryFields"; // 原始的查询字段
    String KEY_ENTITY_RELATIONS = "entityRelations"; // 最新的实体关系
    String KEY_ORIGIN_ENTITY_RELATIONS = "originEntityRelations"; // 原始的实体关系
    String KEY_ALL_FIELD_TREE_NODES = "allFieldTreeNodes"; // 所有字段的树节点

    /*页面标识*/

    String PAGE_SET_ENTITY_RELATION = "hbp_setentityrelation"; // 设置实体关系
    String PAGE_MODIFY_FIELD_NAME = "hbp_modifyfieldname"; // 修改字段别名


    /*表单标识*/
    String PAGE_VIRENTITYCFG = "hies_virentitycfg"; // 虚拟实体配置
    String PAGE_VIROBJJOINENTITY = "hies_virobjjoinentity"; // 虚拟实体配置-连接实体
    String PAGE_VIROBJENTITYREL = "hies_virobjentityrel"; // 虚拟实体配置-子实体关系
    String PAGE_VIROBJQUERYFIELD = "hies_virobjqueryfield"; // 虚拟实体配置-查询字段

    /*实体标识*/

    String VIRENTITYCFG_ID = "virentitycfg"; // 虚拟实体配置id
    String INDEX = "index"; // 序号
    String LONG_NUMBER = "longnumber"; // 长编码
    String ENTITY = "entity"; // 实体
    String ENTITY_ID = "entityid"; // 实体id
    String ENTITY_NUMBER = "entitynumber"; // 实体编码
    String ENTITY_NAME = "entityname"; // 实体名称
    String ENTITY_ALIAS = "entityalias"; // 实体别名
    String TYPE = "type"; // 类型
    String TYPE_MAIN = "main"; // 主实体
    String TYPE_SUB = "sub"; // 子实体
    /**
     * 'fieldname' and 'fieldnumber' are the same strings as TemplateConfConst.FIELD_FIELDNAME and
     * FIELD_ENTITYNUMBER.
     */
    String FIELD_NAME = "fieldname"; // 字段名
    String FIELD_NUMBER = "fieldnumber"; // 字段编号
    String FIELD_ALIAS = "fieldalias"; // 字段别名
    String FIELD_PATH = "fieldpath"; // 字段路径
    String ORI_FIELD_NAME = "orifieldname"; // 原字段名
    String IS_ENTRY_FIELD = "isentryfield"; // 是否分录字段
    String IS_SUBENTRY_FIELD = "issubentryfield"; // 是否子分录字段
    String VALUE_TYPE = "valuetype"; // 值类型
    String COMPLEX_TYPE = "complextype"; // 复杂类型
    String CONTROL_TYPE = "controltype"; // 控件类型
    String JOIN_TYPE = "jointype"; // 连接类型
    String JOIN_ENTITY_ID = "joinentityid"; // 连接的实体id
    String JOIN_ENTITY_ALIAS = "joinentityalias"; // 连接的实体别名
    String ENTRY_JOIN_CONDITION = "joinconditions"; // 连接的配置分录
    String LEFT_PROP = "leftprop"; // 左侧属性
    String LEFT_DISPLAY_NAME = "leftdisplayname"; // 左侧显示名称
    String COMPARE_TYPE = "comparetype"; // 比较类型
    String RIGHT_PROP = "rightprop"; // 右侧属性
    String RIGHT_DISPLAY_NAME = "rightdisplayname"; // 右侧显示名称
    /**
     * Its own values are the two constants below, 'field' or 'value', as their comments say.
     */
    String RIGHT_PROP_TYPE = "rightproptype"; // 右侧属性类型
    String RIGHT_PROP_TYPE_FIELD = "field"; // 右侧属性类型字段
    String RIGHT_PROP_TYPE_VAL = "value"; // 右侧属性类型值
    String RIGHT_PROP_VAL = "rightpropval"; // 右侧属性-值
    String LOGIC_TYPE = "logictype"; // 逻辑类型
    /**
     * String.split treats '!' literally since it is no regex metacharacter, so 'a!b!c' splits into
     * 'a', 'b' and 'c'.
     */
    String FLAG_SPLIT_ENTITY_LONG_NUMBER = "!"; // 分割实体长编码的标识符
    String BIZ_APP = "bizapp"; // 业务应用
    String CLOUD = "cloud"; // 云

    /*取值标识*/
    String KEY_SEARCH_OBJ_SECOND_IS_CHECK = "searchObjSecondIsCheck";

    String KEY_SEARCH_OBJ_SECOND_CHANGE = "searchObjSecondChange";

}
