/*
 * The button scan and the usage statistics, clicked on the form the host shows, over the pages of
 * src/test/resources/formplugin/buttonscan.json (two clouds, three apps, one page without entity metadata).
 */
package kd.hr.hies.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.AbstractFormView;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.bos.metadata.MetadataRegistry;
import kd.bos.orm.DataStore;

class GenerateHRImptButtonAnalysisReporterPluginTest {

	/**
	 * Each plugin class name in a list is followed by a line separator, the last one included, and
	 * the label lines end the same way.
	 */
	private static final String NL = System.lineSeparator();

	private AbstractFormView view;

	@BeforeEach
	void show() throws Exception {
		// The registry and store are cleared before the fixture is registered, so no test sees
		// pages or saved rows left by another.
		MetadataRegistry.reset();
		DataStore.clear();
		MetadataRegistry.registerFile(Paths.get(getClass().getResource("/formplugin/buttonscan.json").toURI()));
		FormShowParameter parentShow = FormShowParameter.createFormShowParameter(Collections.singletonMap("formId", "ut_parent"));
		AbstractFormView parent = (AbstractFormView) parentShow.createViewForWebApi();
		parent.initialize(parentShow);
		FormShowParameter show = new FormShowParameter();
		show.setFormId("hies_buttonanalysis");
		parent.showForm(show);
		view = (AbstractFormView) parent.getView(show.getPageId());
	}

	/** Sets type, val, threadcount, savedata, antpl, checkplugin and clicks a button. */
	private void scan(String button, String... values) {
		// Values are taken by position, and any key past the given values is set to "0". For
		// example, scan("buttonap", "cloud", "hr", "1", "1") sets antpl and checkplugin to "0".
		String[] keys = {"type", "val", "threadcount", "savedata", "antpl", "checkplugin"};
		for (int i = 0; i < keys.length; i++) {
			view.setValue(keys[i], i < values.length ? values[i] : "0");
		}
		view.click(button);
	}

	/** Each row as its fields' values joined with '|', in row order. */
	private static List<String> rows(List<DynamicObject> rows, String... fields) {
		return rows.stream().map(row -> Arrays.stream(fields).map(row::getString).collect(Collectors.joining("|")))
				.collect(Collectors.toList());
	}

	/** An entry's rows, sorted (the scan fills grids in map order). */
	private List<String> grid(String entry, String... fields) {
		return rows(view.getModel().getEntryEntity(entry), fields).stream().sorted().collect(Collectors.toList());
	}

	/**
	 * Reads every saved row, keeps those of one cloud and formats and sorts them like grid, so the
	 * saved rows and the grid can be compared directly.
	 */
	private static List<String> stored(String cloud, String... fields) {
		return rows(DataStore.loadAll("hies_useddatast").stream().filter(row -> cloud.equals(row.getString("txtcloud")))
				.collect(Collectors.toList()), fields).stream().sorted().collect(Collectors.toList());
	}

	@Test
	void cloudScanListsHrButtonsAndReplacesTheCloudsSavedRows() {
		// This is a cloud scan of hr with three threads and savedata, antpl and checkplugin all
		// on. Only tblimport has an operation plugin (ut.ImpOp), and only the ut_person rows carry
		// the list plugins.
		scan("buttonap", "cloud", "hr", "3", "1", "1", "1");
		String list = DiaeIntEdit.class.getName() + NL + "kd.hr.ext.demo.DemoConditionFieldPlugin" + NL;
		List<String> expected = Arrays.asList(
				"hr|hrpi|ut_person|引入(tblimport)|导入数据(importdata_hr)|true|ut.ImpOp" + NL + "|" + list,
				"hr|hrpi|ut_person|引出(btnexp)|按列表导出(export_from_list_hr)|false||" + list,
				"hr|hrpi|ut_person|按模板引出(tbltpl)|按导入模板导出(export_from_impttpl_hr)|false||" + list,
				"hr|hsas|ut_salary|引入分录(btnentry)|导入分录数据(import_entrydata_hr)|false||");
		String[] fields = {"txtcloud", "txtapp", "txtpage", "txtbtn", "txtop", "ckhasplugin", "txtopplugin", "txtlistplugin"};
		assertEquals(expected, grid("entryentity", fields));
		// The page without entity metadata gives an error row instead of button rows.
		assertEquals(Collections.singletonList("ut_gone|页面已经被删除。"), grid("entryentity2", "txtpage2", "txterror"));
		assertEquals(Collections.singletonList("tpl1|ut_person|IMPT|ut.TplPlugin" + NL), grid("entryentity1", "txtbtpl", "txtentity", "ddltype", "txtplugin1"));
		String label = view.<Label>getControl("labelap").getText();
		// Either order of app ids is accepted, since the scan gathers them in map order.
		assertTrue(label.contains("allAppIds:hrpi,hsas" + NL) || label.contains("allAppIds:hsas,hrpi" + NL), label);
		assertTrue(label.endsWith("errors detail:" + NL), label);
		assertEquals(expected, stored("hr", fields));
		// The scan of hr leaves saved rows of other clouds, here the single fi row, in place.
		assertEquals(Collections.singletonList("gl|ut_voucher"), stored("fi", "txtapp", "txtpage"));

		// A second hr scan replaces the cloud's saved rows instead of adding to them: 4 hr rows
		// plus 1 fi row gives 5.
		scan("buttonap", "cloud", "hr", "1", "1");
		assertEquals(grid("entryentity", "txtbtn"), stored("hr", "txtbtn"));
		assertEquals(5, DataStore.loadAll("hies_useddatast").size());
	}

	@Test
	void appMetaAndAllScansPickTheirPagesAndSaveNothing() {
		// An app scan may cover apps from different clouds (hsas and gl). Neither page has list
		// plugins, and no page is missing, so the error grid stays empty.
		scan("buttonap", "app", "hsas,gl", "1", "1");
		assertEquals(Arrays.asList("ut_salary|引入分录(btnentry)|", "ut_voucher|引出(btnexp)|"), grid("entryentity", "txtpage", "txtbtn", "txtlistplugin"));
		assertTrue(grid("entryentity2", "txtpage2").isEmpty());
		scan("buttonap", "meta", "ut_person,ut_gone", "3");
		// The meta scan's grid holds only ut_person's three buttons, so each scan replaces the
		// grid rather than adding to it. The missing ut_gone is listed in the error grid.
		assertEquals(Arrays.asList("ut_person|", "ut_person|", "ut_person|"), grid("entryentity", "txtpage", "txtlistplugin"));
		assertEquals(Collections.singletonList("ut_gone"), grid("entryentity2", "txtpage2"));
		scan("buttonap", "all", "", "2");
		// The all scan finds the fixture's five buttons. With antpl at "0", the template grid
		// stays empty.
		assertEquals(5, grid("entryentity", "txtbtn").size());
		assertTrue(grid("entryentity1", "txtbtpl").isEmpty());
		assertEquals(2, DataStore.loadAll("hies_useddatast").size());
	}

	@Test
	void statisticsCountSavedRowsBySystemAndCloud() {
		scan("buttonap", "cloud", "hr", "2", "1");
		scan("buttonap2");
		// The totals count the saved rows of both clouds, 4 from hr and 1 from fi, giving 5
		// functions. Only the one tblimport operation plugin counts, for 1 plugin. This grid is
		// not sorted, so its dimension order is fixed.
		assertEquals(Arrays.asList("云|2", "应用|3", "页面|3", "功能点|5", "插件|1"),
				rows(view.getModel().getEntryEntity("entryentity3"), "statisticsdim", "statisticscount"));
		// The hr row shows 2 apps, 2 pages, 4 functions and 1 plugin; the fi row shows 1, 1, 1 and
		// 0.
		assertEquals(Arrays.asList("人力云(hr)|2|2|4|1", "财务云(fi)|1|1|1|0"), grid("entryentity4", "cloud", "appcount", "pagecount", "functioncount", "plugincount"));
	}

	@Test
	void blankValueAndNoSavedDataOnlyTip() {
		// The store is cleared again after setup, so the statistics click finds no saved data.
		DataStore.clear();
		scan("buttonap", "cloud", "", "1");
		scan("buttonap", "meta", "", "1");
		// A blank value gives an error for each scan type and also a "no pages find" tip (checked
		// below).
		assertEquals(Arrays.asList("请填写对象值。", "请填写对象值。"), view.getErrorNotifications());
		scan("buttonap2");
		assertEquals(Arrays.asList("no pages find.type=cloud,vals=", "no pages find.type=meta,vals=", "no saveData find."), view.getTipNotifications());
	}
}
