/*
 * Implements the hies open service. getHiesPlugin tells which plug-in class names are hies
 * plug-ins: a class of package kd.hr.hies itself, or a class that loads and extends one.
 */
package kd.hr.hies.api;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hies.common.dto.Result;

public class ApiService implements IApiService {

	private static final Log LOGGER = LogFactory.getLog(ApiService.class);

	private static final String HIES_PACKAGE = "kd.hr.hies.";

	@Override
	public Result getHiesPlugin(Set<String> pluginClassNames) {
		Map<String, String> hiesPlugins = new HashMap<>(16);
		if (pluginClassNames != null) {
			for (String className : pluginClassNames) {
				String hiesClass = findHiesClass(className);
				if (hiesClass != null) {
					hiesPlugins.put(className, hiesClass);
				}
			}
		}
		return Result.success(hiesPlugins);
	}

	/**
	 * The class itself when it is in package kd.hr.hies, else its nearest super class that is;
	 * null for other classes and for names that do not load.
	 */
	private static String findHiesClass(String className) {
		if (className == null || className.trim().isEmpty()) {
			return null;
		}
		String name = className.trim();
		if (name.startsWith(HIES_PACKAGE)) {
			return name;
		}
		Class<?> type;
		try {
			type = Class.forName(name, false, classLoader());
		} catch (ClassNotFoundException | LinkageError e) {
			LOGGER.info("getHiesPlugin: class {} not loaded: {}", name, e);
			return null;
		}
		for (Class<?> parent = type.getSuperclass(); parent != null; parent = parent.getSuperclass()) {
			if (parent.getName().startsWith(HIES_PACKAGE)) {
				return parent.getName();
			}
		}
		return null;
	}

	private static ClassLoader classLoader() {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		return loader == null ? ApiService.class.getClassLoader() : loader;
	}
}
