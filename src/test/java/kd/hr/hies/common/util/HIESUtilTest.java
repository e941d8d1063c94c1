/*
 * HIESUtil and ThirdComponentUtil, run on entity types, data and forms registered here.
 */
package kd.hr.hies.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.form.AbstractFormView;
import kd.bos.form.ClientProxy;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.MetadataRegistry;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;

/**
 * Runs HIESUtil and ThirdComponentUtil against an in-memory metadata registry and data store,
 * which register rebuilds before each test. It registers a base-data type t_bd with five rows,
 * including two rows sharing number p1 and two rows with an empty number. It also registers a bill
 * t_bill with reference fields, a Tokyo datetime and nested entries, two types carrying boid, and
 * a form t_form. The tests cover Excel column letters and sheet names, cell text, field
 * classification, F7 queries and how their filters are cut down when a query fails, time-zone
 * conversion, task cache keys, admin-division names and form helpers.
 */
class HIESUtilTest {

	/**
	 * Is the plugin named in t_form's metadata. After data binding it stores the form id in the
	 * page cache, which formHelpers reads to prove that createEntityFormView ran the plugin
	 * lifecycle.
	 */
	public static class BindPlugin extends AbstractFormPlugin {
		@Override
		public void afterBindData(EventObject e) {
			getView().getPageCache().put("bound", getView().getFormShowParameter().getFormId());
		}
	}

	@BeforeEach
	void register() {
		// Resets both the registry and the store, so rows saved by one test, such as the 5000 in
		// f7Queries, do not reach the next.
		MetadataRegistry.reset();
		DataStore.clear();
		MetadataRegistry.register(JSON.parseObject("{'metadata': {"
				+ "'t_bd': {'entity': {'type': 'basedata', 'numberProp': 'number', 'fields': [{'key': 'number'}, {'key': 'name'}]}},"
				+ "'t_bill': {'entity': {'fields': [{'key': 'org', 'kind': 'basedata', 'ref': 't_bd'},"
				+ " {'key': 'tags', 'kind': 'mulbasedata', 'ref': 't_bd'}, {'key': 'src', 'kind': 'refbill', 'ref': 't_his'},"
				+ " {'key': 'at', 'kind': 'datetime', 'timeZone': 'Asia/Tokyo'}, {'key': 'rows', 'kind': 'entry', 'fields': ["
				+ "{'key': 'rorg', 'kind': 'basedata', 'ref': 't_bd'}, {'key': 'sub', 'kind': 'entry', 'fields': [{'key': 'deep', 'kind': 'refbill', 'ref': 't_his'}]}]}]}},"
				+ "'t_his': {'entity': {'fields': [{'key': 'boid', 'kind': 'long'}, {'key': 'iscurrentversion', 'kind': 'boolean'}]}},"
				+ "'t_his2': {'entity': {'fields': [{'key': 'boid', 'kind': 'long'}, {'key': 'p', 'kind': 'mulhisbasedata', 'ref': 't_bd'}]}},"
				+ "'t_form': {'form': {'entity': 't_his', 'plugins': ['kd.hr.hies.common.util.HIESUtilTest$BindPlugin']}}},"
				+ "'data': {'t_bd': [{'number': 'p1', 'name': 'a'}, {'number': 'p1', 'name': 'b'}, {'number': 'p2', 'name': 'c'},"
				+ " {'number': '', 'name': 'd'}, {'number': '', 'name': 'e'}]}}"));
	}

	/**
	 * Reads the data set to its end and joins the number of each row with a trailing comma; for
	 * example, a single row p2 gives "p2,".
	 */
	private static String numbers(DataSet ds) {
		StringBuilder text = new StringBuilder();
		while (ds.hasNext()) {
			text.append(ds.next().getString("number")).append(',');
		}
		return text.toString();
	}

	@Test
	void excelNames() {
		// Checks column letters, which are base 26 with no zero digit: AA is 26*1+1 = 27, AZ is
		// 26+26 = 52 and ZZ is 26*26+26 = 702. Each pair is checked in both directions.
		int[] numbers = {1, 26, 27, 52, 702};
		String[] letters = {"A", "Z", "AA", "AZ", "ZZ"};
		for (int i = 0; i < numbers.length; i++) {
			assertEquals(numbers[i], HIESUtil.excelNum2Digit(letters[i]));
			assertEquals(letters[i], HIESUtil.tranDecimalToBase26(numbers[i]));
		}
		// Shows that zero has no letter form and converts to the empty string.
		assertEquals("", HIESUtil.tranDecimalToBase26(0));
		// Shows that letterBackward returns the next column and carries like a counter: Z becomes
		// AA and AZ becomes BA.
		assertEquals(Arrays.asList("D", "AA", "AZ", "BA"), Arrays.asList(HIESUtil.letterBackward("C"),
				HIESUtil.letterBackward("Z"), HIESUtil.letterBackward("AY"), HIESUtil.letterBackward("AZ")));
		// Shows that the characters / \ ? * [ ] : are all stripped from the sheet name.
		assertEquals("abcdefgh", HIESUtil.getLegalSheetName("a/b\\c?d*e[f]g:h", "EXPT"));
		// Uses a 35-character name, which is cut from the front. 28 characters remain for import,
		// where the type matches even in lower case, and 30 remain for export.
		String name = "abcde12345678901234567890123456789X";
		assertEquals(name.substring(7), HIESUtil.getLegalSheetName(name, "impt"));
		assertEquals(name.substring(5), HIESUtil.getLegalSheetName(name, "EXPT"));
		// Shows that a name already at the 28-character import limit is returned unchanged.
		assertEquals("1234567890123456789012345678", HIESUtil.getLegalSheetName("1234567890123456789012345678", "IMPT"));
	}

	@Test
	void cellText() throws Exception {
		// Shows that getBoolMap accepts both listed words but not "True", and that it returns
		// false for null instead of throwing.
		assertTrue(HIESUtil.getBoolMap("是") && HIESUtil.getBoolMap("ok"));
		assertFalse(HIESUtil.getBoolMap("True") || HIESUtil.getBoolMap("否") || HIESUtil.getBoolMap(null));
		// Shows that getBooleanOfFalse also matches text that is not exactly a listed word, as "no
		// good" shows.
		assertTrue(HIESUtil.getBooleanOfFalse("错") && HIESUtil.getBooleanOfFalse("no good"));
		assertFalse(HIESUtil.getBooleanOfFalse("yes"));
		// Inserts the cells out of key order. The result comes from the cell with key 3, which is
		// both the first entry and the larger key; it is split at the first "#" and trimmed.
		Map<Integer, String> cells = new LinkedHashMap<>();
		cells.put(3, "c01# 北京 ");
		cells.put(1, "x#y");
		assertEquals("北京", HIESUtil.getSplitValue(cells));
		assertEquals("", HIESUtil.getSplitValue(new LinkedHashMap<>()));
		// Shows that text without "#" is returned untrimmed. With several "#", only the part
		// before the first one is dropped.
		assertEquals(" a ", HIESUtil.getSplitValue(" a "));
		assertEquals("b#c", HIESUtil.getSplitValue("a#b#c"));
		// Shows that a multi-language description in the caret format yields its en_US part, while
		// text without the markers passes through.
		assertEquals("Name", HIESUtil.trimTplFieldEntitydescription("名称^en_USName^"));
		assertEquals("plain", HIESUtil.trimTplFieldEntitydescription("plain"));
		String sep = System.lineSeparator();
		assertEquals(sep, HIESUtil.getSysLineSeparator());
		// Builds the expected instructions with the platform line separator, since that separator
		// joins the numbered lines.
		assertEquals("1.请将鼠标移到标题行查看字段录入要求；" + sep + "2.带星号（*）的字段为必录字段。", HIESUtil.getTplInstruction());
		assertTrue(HIESUtil.getTplInstruction2().endsWith(sep + "2.带星号（*）的字段为必录字段；"));
		// Shows that formatException output begins with the exception's toString, that is, its
		// class name and message.
		assertTrue(HIESUtil.formatException(new IllegalStateException("boom")).startsWith("java.lang.IllegalStateException: boom"));
	}

	@Test
	void entityChecks() {
		Set<String> keys = new HashSet<>();
		Set<String> mulKeys = new HashSet<>();
		Set<String> billKeys = new HashSet<>();
		// Walks t_bill down into nested entries. Base data goes to the first set, multi base data
		// to the second and bill references to the third, so rorg and deep, found inside entries,
		// are included.
		HIESUtil.getAllBDFieldKeys(MetadataRegistry.getEntityType("t_bill").getProperties(), keys, mulKeys, billKeys);
		assertEquals(new HashSet<>(Arrays.asList("org", "rorg")), keys);
		assertEquals(Collections.singleton("tags"), mulKeys);
		assertEquals(new HashSet<>(Arrays.asList("src", "deep")), billKeys);
		// Shows that t_his and t_his2 both count even though they share only the boid field;
		// t_bill, which has no boid, does not count.
		assertTrue(HIESUtil.needLoadHisModelPlugin("t_his"));
		assertTrue(HIESUtil.needLoadHisModelPlugin("t_his2"));
		assertFalse(HIESUtil.needLoadHisModelPlugin("t_bill"));
		// Shows that the result is true once the list names a type that t_bill references (t_bd);
		// a list of unrelated ids gives false.
		assertTrue(HIESUtil.needLoadOdcFilterPlugin("t_bill", Arrays.asList("x", "t_bd")));
		assertFalse(HIESUtil.needLoadOdcFilterPlugin("t_bill", Collections.singletonList("x")));
		// Shows that the result is null until hies_diaesysparam has a row, after which that row's
		// plugin value is returned.
		assertNull(HIESUtil.getGlobalPlugins());
		MetadataRegistry.register(JSON.parseObject("{'data': {'hies_diaesysparam': [{'plugin': 'a.GlobalPlugin'}]}}"));
		assertEquals("a.GlobalPlugin", HIESUtil.getGlobalPlugins());
	}

	@Test
	void f7Queries() {
		Set<String> fields = new LinkedHashSet<>(Arrays.asList("number", "name"));
		List<String> rows = new ArrayList<>();
		// Orders by name descending with number as the fifth argument. The two p1 rows collapse to
		// one, b, which comes first in that order, while both rows with an empty number are kept.
		for (DynamicObject row : HIESUtil.selectDyns4QueryF7("t_bd", null, fields, "name desc", "number", "k")) {
			rows.add(row.getString("number") + row.getString("name"));
		}
		assertEquals(Arrays.asList("e", "d", "p2c", "p1b"), rows);
		// Passes an empty fifth argument, so both p1 rows come back. The call also adds id to the
		// caller's field set.
		DynamicObject[] byId = HIESUtil.selectDyns4QueryF7("t_bd", new QFilter[]{new QFilter("number", "=", "p1")}, fields, null, "", "k");
		assertEquals(2, byId.length);
		assertTrue(fields.contains("id"));
		// Saves 5000 more rows on top of the five registered ones, so the limited query has more
		// rows than it reads.
		for (int i = 0; i < 5000; i++) {
			DynamicObject row = new DynamicObject(MetadataRegistry.getEntityType("t_bd"));
			row.set("number", "n" + i);
			DataStore.save(row);
		}
		// 5005 rows, the first 5000 read, one p1 dropped
		assertEquals(4999, HIESUtil.selectDyns4QueryF7ByLimit("t_bd", null, new HashSet<>(Collections.singleton("number")), null, "number", "k").length);
	}

	@Test
	void smartQueryF7() {
		// Shows that a selected field t_bd lacks (nosuch) does not stop the query, and only the p2
		// row matches.
		DataSet ds = HIESUtil.smartQueryF7("t_bd", new LinkedHashSet<>(Arrays.asList("number", "nosuch")),
				new QFilter[]{new QFilter("number", "=", "p2")}, null, false, "k");
		assertEquals("p2,", numbers(ds));
		// Each size ends in a nest naming an unknown field, so the query throws. The nest counts
		// afterwards show that the caller's filter is changed: with 99 nests it keeps 99, while
		// with 100 it is left with 49.
		for (int size : new int[]{99, 100}) {
			QFilter bad = new QFilter("number", "=", "zz");
			for (int i = 0; i < size; i++) {
				bad.or(new QFilter(i == size - 1 ? "nosuch" : "number", "=", "q" + i));
			}
			QFilter[] filters = {bad};
			assertThrows(IllegalArgumentException.class, () -> HIESUtil.smartQueryF7("t_bd", new HashSet<>(), filters, null, false, "k"));
			assertEquals(size < 100 ? 99 : 49, filters[0].getNests(false).size());
		}
		// Adds n3 and n300, which the AND filter below cannot match while it still requires number
		// = none.
		MetadataRegistry.register(JSON.parseObject("{'data': {'t_bd': [{'number': 'n3'}, {'number': 'n300'}]}}"));
		// With 400 ANDed nests the filter is left as given and no row returns. With 401 it is cut
		// to 199 nests, and n3 and n300 come back, so conditions including number = none were
		// dropped.
		for (int size : new int[]{400, 401}) {
			QFilter big = new QFilter("number", "=", "none");
			for (int i = 0; i < size; i++) {
				big.and(new QFilter("number", "=", "n" + i));
			}
			QFilter[] filters = {big};
			ds = HIESUtil.smartQueryF7("t_bd", new HashSet<>(Collections.singleton("number")), filters, null, true, "k");
			assertEquals(size > 400 ? "n3,n300," : "", numbers(ds));
			assertEquals(size > 400 ? 199 : 400, filters[0].getNests(false).size());
		}
	}

	@Test
	void smartQueryF7FailureWithoutNestsGivesQueryError() {
		// Uses a filter with no nests. The thrown message names the unknown field.
		QFilter[] filters = {new QFilter("nosuchfield", "=", "x")};
		IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
				() -> HIESUtil.smartQueryF7("t_bd", new HashSet<>(Collections.singleton("number")), filters, null, false, "k"));
		assertTrue(e.getMessage().contains("nosuchfield"), e.getMessage());
	}

	@Test
	void timeZoneConversion() throws Exception {
		DateTimeProp prop = (DateTimeProp) MetadataRegistry.getEntityType("t_bill").getProperty("at");
		SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		SimpleDateFormat tokyo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		tokyo.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
		// Reads the local wall-clock time as Tokyo time and drops the 500 milliseconds. Export
		// maps the value back to the same local time with zero milliseconds, and null passes
		// through both directions.
		Timestamp imported = HIESUtil.tranImptDateTimeProp(local.parse("2024-03-01 10:00:00.500"), prop, null);
		assertEquals(tokyo.parse("2024-03-01 10:00:00").getTime(), imported.getTime());
		assertEquals(local.parse("2024-03-01 10:00:00.000"), HIESUtil.tranExptDateTimeProp(imported, prop, null));
		assertNull(HIESUtil.tranImptDateTimeProp(null, prop, null));
		assertNull(HIESUtil.tranExptDateTimeProp(null, prop, null));
	}

	@Test
	void removeTaskKey() {
		IHRAppCache cache = HRAppCache.get("hies");
		// Uses cache keys shaped as type_taskid_suffix, with five suffixes for each of the import
		// and export types.
		String[] suffixes = {"status", "processing", "result", "urls", "ball"};
		for (String type : new String[]{"import", "export"}) {
			for (String suffix : suffixes) {
				cache.put(type + "_t7_" + suffix, 1);
			}
		}
		// Shows that an unknown type or an empty task id removes nothing.
		HIESUtil.removeTaskKey("t7", "other");
		HIESUtil.removeTaskKey("", "import");
		assertNotNull(cache.get("import_t7_status"));
		// Shows that removing the import keys of t7 leaves its export keys in place.
		HIESUtil.removeTaskKey("t7", "import");
		for (String suffix : suffixes) {
			assertNull(cache.get("import_t7_" + suffix));
			assertNotNull(cache.get("export_t7_" + suffix));
		}
		HIESUtil.removeTaskKey("t7", "export");
		for (String suffix : suffixes) {
			assertNull(cache.get("export_t7_" + suffix));
		}
	}

	@Test
	void adminDivisions() {
		// Shows that a full name joined by "_" is split into levels, prefixed with the country
		// name and joined by "/". A division without a name still gets an entry from its full
		// name.
		MetadataRegistry.register(JSON.parseObject("{'data': {'bd_country': [{'id': 1, 'number': 'CN', 'name': '中国'}],"
				+ " 'bd_admindivision': [{'id': 11, 'name': '深圳', 'fullname': '广东省_深圳市', 'country': 1}, {'id': 12, 'fullname': '北京', 'country': 1}]}}"));
		Map<Long, String> divisions = HIESUtil.getAllAdminDivision();
		assertEquals("中国/广东省/深圳市", divisions.get(11L));
		assertEquals("中国/北京", divisions.get(12L));
		assertEquals(2, divisions.size());
	}

	@Test
	void formHelpers() {
		// Builds and binds the form, which runs BindPlugin.
		IFormView view = HIESUtil.createEntityFormView("t_form");
		assertEquals("t_form", view.getPageCache().get("bound"));
		// With a callback, the listener is stored in the page cache under its class name and id,
		// and the action carries id and detail. Without a callback, the second action has no id
		// key.
		HIESUtil.showMessage(view, "msg", "detail", new ConfirmCallBackListener("cb1"));
		HIESUtil.showMessage(view, "plain", null, null);
		assertEquals("{\"callBackId\":\"cb1\"}", view.getPageCache().get("ConfirmCallBackListener.cb1"));
		List<ClientProxy.Action> actions = ((AbstractFormView) view).getClientProxy().getActions();
		assertEquals("showMessage{msg=msg, messageType=Default, id=cb1, detail=detail}", actions.get(0).toString());
		assertFalse(((Map<?, ?>) actions.get(1).getParam()).containsKey("id"));
	}

	@Test
	void tempFileCache() {
		assertNotNull(ThirdComponentUtil.getTempFileCache());
		assertSame(ThirdComponentUtil.getTempFileCache(), ThirdComponentUtil.getTempFileCache());
	}
}
