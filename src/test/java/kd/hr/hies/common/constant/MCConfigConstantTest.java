/*
 * MCConfigConstant: the readers and getAllConfigInfo with defaults, configured values and bad values.
 */
package kd.hr.hies.common.constant;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Checks MCConfigConstant's readers against system properties. With nothing set, getAllConfigInfo
 * returns ten entries holding the defaults. Then values are set as properties: a number, a
 * negative number, a non-numeric string, an upper-case boolean and a free-text flag. After each
 * test, clear removes the properties in KEYS, so the next test starts from the defaults again.
 */
class MCConfigConstantTest {

	/**
	 * Lists every property key this test sets. clear walks only this list, so a key set in a test
	 * but left out here would leak into later tests.
	 */
	private static final String[] KEYS = {MCConfigConstant.KEY_HR_HIES_QUEUE_SIZE, MCConfigConstant.KEY_HR_HIES_WORKER_MAXTHREAD,
			MCConfigConstant.KEY_HR_HIES_DEBUGOFFLINETASK, MCConfigConstant.KEY_HR_HIES_ISPRINTMONITORLOG,
			MCConfigConstant.KEY_HR_HIES_F7_OUTJVMHEAP_SIZE};

	@AfterEach
	void clear() {
		for (String key : KEYS) {
			System.clearProperty(key);
		}
	}

	@Test
	void settings() {
		Map<String, Object> defaults = MCConfigConstant.getAllConfigInfo();
		assertEquals(10, defaults.size());
		assertEquals(false, defaults.get(MCConfigConstant.KEY_HR_HIES_DEBUGOFFLINETASK));
		assertEquals(false, defaults.get(MCConfigConstant.KEY_HR_HIES_DISABLETASKQUEUE));
		assertEquals("true", defaults.get(MCConfigConstant.KEY_HR_HIES_ISPRINTMONITORLOG));
		// Holds the expected defaults by position for the seven keys in intKeys, so the two arrays
		// must stay in the same order.
		int[] expected = {8, 4, 3000, 1000, 3000, 1000, 500};
		String[] intKeys = {MCConfigConstant.KEY_HR_HIES_TASKDISPATCHER_MAXTHREAD, MCConfigConstant.KEY_HR_HIES_WORKER_MAXTHREAD,
				MCConfigConstant.KEY_HR_HIES_STAND_EXPENSE, MCConfigConstant.KEY_HR_HIES_CALLOP_MAXBATCHSIZE,
				MCConfigConstant.KEY_HR_HIES_QUEUE_SIZE, MCConfigConstant.KEY_HR_HIES_F7_CACHEMAXCOUNT,
				MCConfigConstant.KEY_HR_HIES_F7_OUTJVMHEAP_SIZE};
		for (int i = 0; i < intKeys.length; i++) {
			assertEquals(expected[i], defaults.get(intKeys[i]), intKeys[i]);
		}
		// Shows that a plain number set as a property replaces the default, here 77 in place of
		// 3000.
		System.setProperty(MCConfigConstant.KEY_HR_HIES_QUEUE_SIZE, "77");
		System.setProperty(MCConfigConstant.KEY_HR_HIES_F7_OUTJVMHEAP_SIZE, "-2");
		// Sets a value that does not parse as an int. The reader falls back to the default 4
		// instead of failing, while the negative -2 above comes back unchanged.
		System.setProperty(MCConfigConstant.KEY_HR_HIES_WORKER_MAXTHREAD, "8x");
		// Shows that the boolean reader accepts upper-case TRUE. The monitor-log entry is kept as
		// the raw string, so "no" is returned as is.
		System.setProperty(MCConfigConstant.KEY_HR_HIES_DEBUGOFFLINETASK, "TRUE");
		System.setProperty(MCConfigConstant.KEY_HR_HIES_ISPRINTMONITORLOG, "no");
		assertEquals(77, MCConfigConstant.getQueueSize());
		assertEquals(-2, MCConfigConstant.getOutJVMHeapSize());
		assertEquals(4, MCConfigConstant.getWorkerMaxThread());
		assertEquals(true, MCConfigConstant.debugOffLineTask());
		assertEquals("no", MCConfigConstant.getAllConfigInfo().get(MCConfigConstant.KEY_HR_HIES_ISPRINTMONITORLOG));
	}
}
