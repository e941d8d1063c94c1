/*
 * The service factory of the hies open services: DispatchServiceHelper finds this class by the
 * factory name "kd.hr.hies.api.servicehelper" and asks getService for a service by its name.
 */
package kd.hr.hies.api.servicehelper;

import java.util.HashMap;
import java.util.Map;

import kd.hr.hies.api.ApiService;
import kd.hr.hies.api.IApiService;

public class ServiceFactory {

	private static final Map<String, Object> SERVICES = new HashMap<>(4);

	static {
		SERVICES.put(IApiService.class.getSimpleName(), new ApiService());
	}

	private ServiceFactory() {
	}

	/**
	 * @param serviceName 服务名，如 IApiService
	 * @return 服务实例，未知服务为null
	 */
	public static Object getService(String serviceName) {
		return SERVICES.get(serviceName);
	}
}
