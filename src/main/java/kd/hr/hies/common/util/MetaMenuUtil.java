/*
 * Works out the menu information of a task's operation page from its app (bos_devportal_bizapp,
 * given by id or number): the app's primary key, the number of the cloud it belongs to, and the
 * JSON of the page's MetaMenuBO.
 */
package kd.hr.hies.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hies.common.bo.MetaMenuBO;

public class MetaMenuUtil {

	private static final String BIZAPP = "bos_devportal_bizapp";

	private static final String BIZCLOUD = "bos_devportal_bizcloud";

	private MetaMenuUtil() {
	}

	/**
	 * 应用主键（hies_taskinfo.app 所存的值）
	 *
	 * @param appId 应用id或编码
	 * @return 主键，没有该应用时为null
	 */
	public static Object getAppId(String appId) {
		DynamicObject app = findApp(appId, "id");
		return app == null ? null : app.get(0);
	}

	/**
	 * 应用所属云的编码
	 *
	 * @param appId 应用id或编码
	 * @return 云编码，未知时为空串
	 */
	public static String getBusinessField(String appId) {
		DynamicObject app = findApp(appId, "id,bizcloud");
		String cloudId = app == null ? null : app.getString(1);
		if (cloudId == null || cloudId.trim().isEmpty()) {
			return "";
		}
		DynamicObject cloud = new HRBaseServiceHelper(BIZCLOUD)
				.queryOriginalOne("number", new QFilter[]{new QFilter("id", "=", cloudId)});
		String number = cloud == null ? null : cloud.getString(0);
		return number == null ? "" : number;
	}

	/**
	 * 操作页面信息：应用、表单与服务应用组成的 MetaMenuBO 的JSON
	 *
	 * @param appId        应用id
	 * @param entityId     表单标识
	 * @param serviceAppId 服务应用id
	 * @return json
	 */
	public static String warpOprPageInfo(String appId, String entityId, String serviceAppId) {
		MetaMenuBO metaMenuBO = new MetaMenuBO();
		metaMenuBO.setAppId(appId);
		metaMenuBO.setFormId(entityId);
		metaMenuBO.setServiceAppId(serviceAppId);
		return SerializationUtils.toJsonString(metaMenuBO);
	}

	/**
	 * The app whose primary key is the given value, or else whose number is; null when none.
	 */
	private static DynamicObject findApp(String appId, String selectFields) {
		if (appId == null || appId.trim().isEmpty()) {
			return null;
		}
		HRBaseServiceHelper helper = new HRBaseServiceHelper(BIZAPP);
		DynamicObject app = helper.queryOriginalOne(selectFields, new QFilter[]{new QFilter("id", "=", appId)});
		if (app == null) {
			app = helper.queryOriginalOne(selectFields, new QFilter[]{new QFilter("number", "=", appId)});
		}
		return app;
	}
}
