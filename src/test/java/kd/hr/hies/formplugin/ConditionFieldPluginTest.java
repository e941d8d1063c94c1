/*
 * The download-condition field picker fills its grid from condfieldJson and returns the flagged rows.
 */
package kd.hr.hies.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.form.AbstractFormView;
import kd.bos.form.FormShowParameter;

/**
 * Each test opens the picker from a parent view with the same three rows, then checks the grid it
 * builds and what it gives back on close.
 */
class ConditionFieldPluginTest {

	/**
	 * The first row is flagged, the second is explicitly unflagged and the third has no
	 * downloadCond key, so the third row starts unflagged until a test sets it.
	 */
	private static final String FIELDS = "[{'number':'number','name':'工号','downloadCond':true},"
			+ "{'number':'name','name':'姓名','downloadCond':false},{'number':'org','name':'组织'}]";

	/**
	 * Opens the picker the way the host does: a parent view calls showForm, and the child view is
	 * then looked up by the page id of its show parameter.
	 */
	private static AbstractFormView show(String fields) {
		FormShowParameter parentShow = FormShowParameter.createFormShowParameter(Collections.singletonMap("formId", "ut_parent"));
		AbstractFormView parent = (AbstractFormView) parentShow.createViewForWebApi();
		parent.initialize(parentShow);
		FormShowParameter show = new FormShowParameter();
		show.setFormId("hies_conditionfield");
		// The single quotes only keep the Java literal readable; they become double quotes here so
		// condfieldJson holds valid JSON.
		show.setCustomParam("condfieldJson", fields.replace('\'', '"'));
		parent.showForm(show);
		return (AbstractFormView) parent.getView(show.getPageId());
	}

	/**
	 * Builds the expected return value with the plugin's own key constants; both values are
	 * comma-joined text in row order.
	 */
	private static Map<String, String> result(String numbers, String names) {
		Map<String, String> map = new HashMap<>();
		map.put(ConditionFieldPlugin.CONDFIELDNUMBER, numbers);
		map.put(ConditionFieldPlugin.CONDFIELDNAME, names);
		return map;
	}

	@Test
	void okReturnsFlaggedRowsInRowOrder() {
		AbstractFormView view = show(FIELDS);
		// Every JSON row becomes a grid row whatever its flag, and index 1 is the second row.
		assertEquals(3, view.getModel().getEntryRowCount("entryentity"));
		assertEquals("姓名", view.getModel().getEntryEntity("entryentity").get(1).getString("name"));
		// Flags the third row (org); with the first row flagged from the JSON and the second still
		// false, OK should return rows 0 and 2: "number,org" and "工号,组织".
		view.setValue("isdownloadcond", true, 2);
		view.click("btnok");
		assertEquals(result("number,org", "工号,组织"), view.getReturnedData());
		assertTrue(view.isClosed());
	}

	@Test
	void cancelReturnsNothing() {
		AbstractFormView view = show(FIELDS);
		// Cancel closes the picker and returns null, not an empty map.
		view.click("btncancel");
		assertNull(view.getReturnedData());
		assertTrue(view.isClosed());
	}
}
