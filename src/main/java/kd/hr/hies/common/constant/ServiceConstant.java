package kd.hr.hies.common.constant;

/**
 * @description ：服务常量
 *
 */
public interface ServiceConstant {

    /**
     * 【数据导入服务】
     */
    String IMPT_SERVICE_HELPER = "kd.hr.impt.servicehelper";

    /**
     * 【数据导出服务】
     */
    String EXPT_SERVICE_HELPER = "kd.hr.expt.servicehelper";

    /**
     * 【普通数据中心内部服务】
     */
    String COMMON_SERVICE_HELPER = "kd.hr.hies.servicehelper";

    /**
     * 【分录导入内部服务】
     */
    String ENTRY_IMPT_SERVICE_HELPER = "kd.hrmp.hies.entry.servicehelper";

    /**
     * 【多分录导入内部服务】
     */
    String MULTIENTRY_IMPT_SERVICE_HELPER = "kd.hrmp.hies.multientry.servicehelper";

    /**
     * 【OpenApi Service】
     */
    String API_SERVICE_HELPER = "kd.hr.hies.api.servicehelper";
}
