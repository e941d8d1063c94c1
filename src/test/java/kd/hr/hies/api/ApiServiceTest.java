/*
 * The plug-in check service, reached as the button-scan plug-in reaches it: through
 * DispatchServiceHelper with the factory name " kd.hr.hies.api.servicehelper".
 */
package kd.hr.hies.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.ext.demo.DemoConditionFieldPlugin;
import kd.hr.hies.common.dto.Result;
import kd.hr.hies.formplugin.ConditionFieldPlugin;
import kd.hr.hies.formplugin.DiaeIntEdit;

class ApiServiceTest {

	@Test
	void getHiesPluginKeepsHiesClassesAndTheirSubclasses() {
		Set<String> plugins = new HashSet<>(Arrays.asList(DiaeIntEdit.class.getName(),
				DemoConditionFieldPlugin.class.getName(), "java.util.ArrayList", "kd.hr.ext.demo.NoSuchPlugin"));
		Result result = (Result) DispatchServiceHelper.invokeService(" kd.hr.hies.api.servicehelper", "hies",
				"IApiService", "getHiesPlugin", new Object[]{plugins});
		assertTrue(result.isSuccess());
		Map<String, String> expected = new HashMap<>();
		expected.put(DiaeIntEdit.class.getName(), DiaeIntEdit.class.getName());
		expected.put(DemoConditionFieldPlugin.class.getName(), ConditionFieldPlugin.class.getName());
		assertEquals(expected, result.getData());
	}
}
