/*
 * Collects the string keys used by the template configuration pages. These are field keys of the
 * template base data and its entity, relation, tree and condition entries, plus control keys for
 * tabs, panels and buttons, page parameter names, cache keys and a form identifier. Code values
 * are strings too, so allocation policy '0'/'1', template type 'IMPT'/'EXPT', entity type
 * 'SE'/'MESS'/'MEMS' and DOWNLOADCOND_Y '1' must be compared with equals. Some names share a
 * value: FIELD_MAIN_ENTITY_UNIQUE and PARAM_MAINENTITYUNIQUEVAL are both 'mainentityuniqueval', so
 * changing one alone splits keys that now match.
 */
package kd.hr.hies.common.constant;

/**
 * @description ：模板配置常量
 *
 */
public interface TemplateConfConst {

    /*
        模板信息（基础资料）
     */
    //分配策略：全局
    String ALLOCATIONPOLICY_GLOBAL = "0";
    //分配策略：自定义
    String ALLOCATIONPOLICY_CUSTOM = "1";
    //基础字段id
    String FIELD_ID = "id";
    //基础字段父id
    String FIELD_PID = "pid";
    //基础字段排序码
    String FIELD_SEQ = "seq";
    //基础字段创建人
    String FIELD_CREATOR = "creator";
    //基础字段创建人组织
    String FIELD_ORG_FIELD = "orgfield";
    //基础字段创建时间
    String FIELD_CREATEDATE = "createtime";
    //模板对应的主实体id
    String FIELD_MAIN_ENTITY = "entity";
    //模板对应的主查询实体id
    String FIELD_QUERY_ENTITY = "queryentity";
    //模板对应的插件
    String FIELD_PLUGIN = "plugin";
    //模板类型
    String FIELD_TEMPLATETYPE = "tmpltype";
    //模板业务实体类型
    String FIELD_ENTITYTYPE = "entitytype";
    //模板业务实体类型 - SE
    String ENTITYTYPE_SE = "SE";
    //模板业务实体类型 - MESS
    String ENTITYTYPE_MESS = "MESS";
    //模板业务实体类型 - MEMS
    String ENTITYTYPE_MEMS = "MEMS";
    //导入类型
    String FIELD_IMPORTTYPE = "importtype";
    //模板使用说明
    String FIELD_INSTRUCTION = "instruction";
    //是否启用下载条件配置
    String FIELD_ENABLEDOWNCOND = "enabledowncond";
    //来源模板：来源模板id
    String FIELD_SOURCETPLID = "sourcetplid";
    //模板类型：导入模板
    String TEMPLATETYPE_IMPT = "IMPT";
    //模板类型：导出模板
    String TEMPLATETYPE_EXPT = "EXPT";
    // 启用下载条件配置值
    String DOWNLOADCOND_Y = "1";


    /*
        主数据实体分录（主数据实体）
     */
    //主实体关联基础字段：标识值字段
    String FIELD_MAIN_ENTITY_UNIQUE = "mainentityuniqueval";
    //主数据实体别名（主数据实体）
    String FIELD_MAIN_ENTITY_ALIAS = "mainentityalias";


    /*
        模板主副实体关联关系（副数据实体）
     */
    //副数据实体分录（副数据实体）
    String ENTRY_ENTITY = "entityrelation";
    //副数据实体id（副数据实体）
    String FIELD_SUB_ENTITY = "rentity";
    //副数据实体别名（副数据实体）
    String FIELD_SUB_ENTITY_ALIAS = "rentityalias";
    //副数据实体唯一值（副数据实体）
    String FIELD_RELATION_ENTITY_UNIQUE = "entityuniqueval";
    //副数据实体唯一值名称（副数据实体）
    String FIELD_RELATION_ENTITY_UNIQUE_NAME = "entityuniquename";
    //关联副数据实体字段（副数据实体）
    String FIELD_RELATION_LEFT_PROP = "relationleftprop";
    //关联主数据实体字段（副数据实体）
    String FIELD_RELATION_RIGHT_PROP = "relationrightprop";
    //关联副数据实体字段名称（副数据实体）
    String FIELD_RELATION_LEFT_PROP_NAME = "relationleftpropname";
    //关联条件分录（副数据实体）
    String RELATION_CONDITION = "relationcondition";
    //关联主数据实体字段名称（副数据实体）
    String FIELD_RELATION_RIGHT_PROP_NAME = "relationrightpropname";
    // 应用范围
    String FIELD_APPLY_SCOPE = "applyscope";
    //分配策略（副数据实体）
    String FIELD_ALLOCATIONPOLICY = "allocationpolicy";

    /*
        tab页名称
     */
    //基本信息
    String KEY_OBJECT_TAB = "objtabap";
    //应用范围
    String KEY_APPLY_SCOPE_TAB = "tabap";
    //子数据实体
    String KEY_SUBENTITY_ENTRY = "advconap7";
    /*
        层级实体
     */
    //树形分录
    String TREE_ENTRY_ENTITY = "treeentryentity";
    //自定义字段集分录
    String CUSFIELD_ENTRY_ENTITY = "cusfieldentryentity";
    //层级实体树形分录
    String TPL_TREE_ENTRY_ENTITY = "tpltreeentryentity";
    //子数据实体
    String FIELD_CHILD_ENTITY_ID = "childentity";
    //实体名称
    String FIELD_ENTITYNAME = "tplentityname";
    //字段名称
    String FIELD_FIELDNAME = "fieldname";
    //字段编号
    String FIELD_ENTITYNUMBER = "fieldnumber";
    //自定义字段集名称
    String FIELD_CUSFIELDNAME = "cusfieldname";
    //自定义字段集id
    String FIELD_CUSFIELD = "cusfieldid";
    //默认字段名称
    String FIELD_DEFFIELDNAME = "deffieldname";
    //默认字段编号
    String FIELD_DEFFIELDNUMBER = "deffieldnumber";
    //默认字段值名称
    String FIELD_DEFFIELDVALNAME = "deffieldvalname";
    //默认字段值属性
    String FIELD_DEFFIELDVALPROP = "deffieldvalprop";
    //实体定义-实体描述（用来对实体进行详细说明）
    String FIELD_ENTITYDESCRIPTION = "entitydescription";
    //实体定义-显示名称
    String FIELD_DISPLAYNAME = "displayname";
    //默认值动态字段模板标识
    String DEFVAL_FLAG = "$dynamicFlag_";
    //字段默认值
    String FIELD_DEFVALPROP = "defvalprop";
    //字段默认值名称
    String FIELD_DEFVALNAME = "defvalname";
    //是否对应导入模板
    String FIELD_ISIMPORT = "isimport";
    //是否必录
    String FIELD_ISMUSTINPUT = "ismustinput";
    //导入标记
    String FIELD_IMPTATTR = "imptattr";
    //导出标记
    String FIELD_EXPTATTR = "exptattr";
    //导入标记（临时）
    String FIELD_IMPTATTR_TEMP = "imptattrtemp";
    //导出标记（临时）
    String FIELD_EXPTATTR_TEMP = "exptattrtemp";
    //是否启用下载条件
    String FIELD_ISDOWNLOADCOND = "isdownloadcond";
    //是否启用条件取值
    String FIELD_ISCONDGETDATA = "iscondgetdata";
    //下载条件
    String FIELD_DOWNCONDITION = "downcondition";
    //字段导入说明
    String FIELD_FIELDIMPORTDESC = "fieldimportdesc";
    //是否字段
    String FIELD_ISFIELD = "isfield";
    //是否虚拟字段
    String FIELD_ISVIRFIELD = "isvirfield";
    //是否自定义字段
    String FIELD_ISCUSFIELD = "iscusfield";
    //是否选中
    String FIELD_ISCHECKED = "ischecked";
    //受控字段
    String FIELD_CONTROLFIELD = "controlfield";

    /*
        本地上传
     */
    String FLEX_LOCALUPLOAD_REMIND = "localuploadremind";

    /**
     * Panel key, not the attachment control key: ATTPANELAP_CUSTOMTPL below holds
     * 'attpanelapcustomtpl', a different string, so the two cannot stand in for each other.
     */
    String PANEL_ATTACHMENT_CUSTOMTPL = "advconapcustomtpl";   //自定义模板
    /**
     * Like its two neighbours this key uses the 'advconap' prefix followed by what the panel is
     * for, here the export template.
     */
    String PANEL_ATTACHMENT_EXPTPL = "advconapexptpl";  //导出模板
    /**
     * Panel key for the import instruction sheet; it is a control key and differs from the field
     * key FIELD_INSTRUCTION ('instruction').
     */
    String PANEL_ATTACHMENT_DESCSHEET = "advconapdescsheet";  //导入说明sheet页

    /**
     * Template version field key; it is a plain field name, unlike the '$'-prefixed row metadata
     * keys used during import.
     */
    String FIELD_METAVERSION = "metaversion";  //模板版本
    /**
     * Field key with the bare value 'source'; FIELD_SOURCETPLID ('sourcetplid') is a separate key
     * for the source template id.
     */
    String FIELD_SOURCE = "source"; // 来源
    /**
     * Flag field for whether to split into sheets; the two keys after it describe the fields the
     * split is based on, as their comments say.
     */
    String FIELD_ISSHEET = "issheet"; //是否分SHEET
    /**
     * Holds the basis fields themselves, while the next key holds their display names; rename both
     * together so they stay paired.
     */
    String FIELD_SHEETBDFIELDS = "sheetbdfields"; //sheet依据字段
    /**
     * Names for the fields stored under FIELD_SHEETBDFIELDS.
     */
    String FIELD_SHEETBDFIELDNAMES = "sheetbdfieldnames"; //sheet依据字段名称

    /*
        参数
     */
    //模板id
    String PARAM_BIND_ENTITY_ID = "entityId";
    //主查询实体id
    String PARAM_BIND_QUERY_ENTITY_ID = "queryentityId";
    //实体字段映射
    String PARAM_ENTITYFIELDMAP = "entityFieldMap";
    //页面数据
    String PARAM_BIND_ENTITY_DATA = "datamap";
    //查询条件
    String PARAM_CONDITION_PAGEDATA = "conditionPageData";
    //模板状态
    String PARAM_OPERATIONSTATUS = "operationStatus";
    //是否对应导入模板
    String PARAM_BIND_ISIMPORT = "isImport";
    //选择字段是否被选中
    String PARAM_CHECKEDFIELD = "checkedField";
    //启用状态
    String PARAM_BIND_ISOPEN = "isOpen";
    //是否清空
    String PARAM_BIND_ISCLEAR = "isClear";
    //是否可编辑
    String PARAM_BIND_CANEDIT = "canEdit";
    //基础信息是否可编辑
    String PARAM_BIND_BASECANEDIT = "baseCanEdit";
    //是否启用下载条件
    String PARAM_BIND_ISDOWNLOADCOND = "isDownloadCond";
    //主实体映射实体主键值
    String PARAM_MAINENTITYUNIQUEVAL = "mainentityuniqueval";
    //选择字段树
    String PARAM_FIELDJSON = "fieldJson";
    //条件字段树
    String PARAM_CONDFIELDJSON = "condfieldJson";
    //自定义模板和描述页签按钮
    String PARAM_BTN = "btn";
    /**
     * 下载条件配置表格参数
     */
    String PARAM_DOWNCOND = "downcond";
    /**
     * 是否展示虚拟实体参数
     */
    String PARAM_IS_SHOW_VIRENTITY = "isShowVirEntity";
    /*
        表单标识
     */
    //配置表单
    String FORM_TPL_FIELD_CONF = "hies_tplfieldconf_new";

    /*
        缓存key
     */
    //tab页key
    String CACHE_KEY_TAB_PAGE = "tabPage";
    //tab页id key
    String CACHE_KEY_TAB_PAGE_ID = "tabPageId";


    /*
        标题面板key
     */
    //分配功能页面
    String KEY_ASSIGN = "assign";
    //标题面板
    String KEY_TITLEAPANEL = "titleapanel";
    //配置明细
    String KEY_TPLTABAP = "tpltabap";
    //基本信息面板
    String KEY_BASEINFOAP = "baseinfoap";
    //应用范围
    String KEY_TPLSCOPE = "tabpageap2";
    // 条件配置分录
    String CONDENTRYENTITY = "condentryentity";
    // 条件编号
    String FIELD_CONDNUMBER = "condnumber";
    // 条件名称
    String FIELD_CONDNAME = "condname";
    // 是否需置灰控制
    String FIELD_NEEDDISABLE = "needdisable";
    // 条件实体
    String FIELD_CONDENTITY = "condentitynumber";
    // 条件字段
    String FIELD_CONDITIONFIELD = "conditionfield";
    // 条件名称（下载条件，描述页签使用）
    String FIELD_DOWNCONDITIONNAME = "downconditionname";
    // 条件值（下载条件，描述页签使用）
    String FIELD_DOWNCONDITIONVAL = "downconditionval";
    /**
     * Custom page value and name keys come as a pair, the same val/name pattern as
     * downconditionval and downconditionname above.
     */
    String FIELD_CUSTOMPAGE_VAL = "custompageval";
    String FIELD_CUSTOMPAGE_NAME = "custompagename";
    /**
     * Field key 'tplscope', distinct from the tab key KEY_TPLSCOPE ('tabpageap2') and from
     * FIELD_APPLY_SCOPE ('applyscope'); the three values are unrelated strings.
     */
    String FIELD_TPLSCOPE = "tplscope";
    String FIELD_TPLGENMODE = "tplgenmode";
    String FIELD_HIDELOGOTYPELINEFLAG = "hidelogotypelineflag";

    /**
     * Button key, going by its BTN_ prefix; its value differs from CONDENTRYENTITY and
     * FIELD_CONDITIONFIELD, so it does not address the condition entry or its field.
     */
    String BTN_CONFIGFIELDCOND = "configfieldcond";

    //创建角色
    String BAR_ORG_ROLE_NEW = "org_role_new";
    //删除角色
    String BAR_ORG_ROLE_DEL = "org_role_del";

    //角色列表
    String ENTYR_ORGROLELIST ="orgrolelist";

    /*字段配置页面*/
    //附件面板
    String ATTPANELAP_CUSTOMTPL = "attpanelapcustomtpl";
    /** 默认值动态字段区域*/
    String DEFFIELD_PANELAP = "flexpanelap5";
    /** 查询实体*/
    String QUERYENTITYTIPS_PANELAP = "flexpanelap12";

    /** 虚拟实体*/
    String KEY_HR_VIRENTITY = "HR_VIRENTITY";
}
