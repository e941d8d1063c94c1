/*
 * The hies open service that other apps call through DispatchServiceHelper (factory
 * ServiceConstant.API_SERVICE_HELPER, service name "IApiService").
 */
package kd.hr.hies.api;

import java.util.Set;

import kd.hr.hies.common.dto.Result;

public interface IApiService {

	/**
	 * 识别hies插件：返回成功结果，其数据为 插件类名 -> 它所属（或所继承）的hies类名，非hies插件不在其中。
	 *
	 * @param pluginClassNames 插件类名
	 * @return result
	 */
	Result getHiesPlugin(Set<String> pluginClassNames);
}
