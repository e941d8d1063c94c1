/*
 * The termination reason dialog, shown from a parent view as the host shows it.
 */
package kd.hr.hies.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.form.AbstractFormView;
import kd.bos.form.FormShowParameter;

class DiaeIntEditTest {

	@Test
	void returnsReasonAndOprtypeOnlyWhenAReasonIsGiven() {
		FormShowParameter parentShow = FormShowParameter.createFormShowParameter(Collections.singletonMap("formId", "ut_parent"));
		AbstractFormView parent = (AbstractFormView) parentShow.createViewForWebApi();
		parent.initialize(parentShow);
		FormShowParameter show = new FormShowParameter();
		show.setFormId("hies_diaeintedit");
		// The oprtype set on the show parameter is expected back unchanged in the returned data.
		show.setCustomParam("oprtype", "export");
		parent.showForm(show);
		AbstractFormView view = (AbstractFormView) parent.getView(show.getPageId());

		// With no reason entered, the click returns false, shows exactly one tip, returns nothing
		// and leaves the dialog open, so the user can still enter a reason.
		assertFalse(view.click("btnok"));
		assertEquals(Collections.singletonList("请输入终止原因。"), view.getTipNotifications());
		assertNull(view.getReturnedData());
		assertFalse(view.isClosed());

		view.setValue("intreason", "重复引入");
		// Once a reason is set, the click succeeds and the dialog returns a map with exactly two
		// keys: the reason and the oprtype from the show parameter.
		assertTrue(view.click("btnok"));
		Map<String, Object> expected = new HashMap<>();
		expected.put("intreason", "重复引入");
		expected.put("oprtype", "export");
		assertEquals(expected, view.getReturnedData());
		assertTrue(view.isClosed());
	}
}
