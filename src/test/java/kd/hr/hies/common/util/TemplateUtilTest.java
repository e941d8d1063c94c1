/*
 * TemplateUtil and the template parts of HIESUtil on the field rows of a template tab: tree-row
 * flags and template lookups, the template ids read over SQL route hmp included.
 */
package kd.hr.hies.common.util;

import static kd.hr.hies.common.util.TemplateFixture.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.db.DBRoute;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.AbstractFormView;
import kd.hr.hbp.common.util.HRDBUtil;

class TemplateUtilTest {

	@Test
	void treeRowFlags() throws Exception {
		// The child tab is built under a parent bill view, and TemplateUtil edits its model; row()
		// gives the index of the "dept" row in treeentryentity.
		AbstractFormView child = TemplateFixture.tab(TemplateFixture.parent("IMPT", "new", "tt_bill"), "tt_bill", "");
		IDataModel model = child.getModel();
		int dept = row(child, "treeentryentity", "dept");
		// Setting must-input to true also sets isimport to true, so a mandatory field is always
		// imported.
		TemplateUtil.setIsMustInput(model, true, dept);
		assertEquals(true, model.getValue("isimport", dept));
		// Clearing must-input leaves isimport as it was; only setIsImport turns import off.
		TemplateUtil.setIsMustInput(model, false, dept);
		assertEquals(false, model.getValue("ismustinput", dept));
		assertEquals(true, model.getValue("isimport", dept));
		TemplateUtil.setIsImport(model, false, dept);
		assertEquals(false, model.getValue("isimport", dept));

		// The Java literal gives JSON text a\\r\\nb, which parses to a, a backslash, r, a
		// backslash, n, b; setImportDesc turns that escaped pair into the system line separator,
		// as the next assertion shows.
		TemplateUtil.setImportDesc(model, JSON.parseObject("{'zh_CN': 'a\\\\r\\\\nb', 'en_US': 'c'}"), dept);
		ILocaleString desc = (ILocaleString) model.getValue("fieldimportdesc", dept);
		assertEquals("a" + HIESUtil.getSysLineSeparator() + "b", desc.getLocaleValue());
		assertEquals("c", desc.getItem("en_US"));
		// A locale string passed in comes back as the same instance, and null gives null.
		assertSame(desc, TemplateUtil.getImportDescRealVal(desc));
		assertNull(TemplateUtil.getImportDescRealVal(null));

		// The dept row's real row number, 7, is the value the max-row map holds under key 3, while
		// tree row 1 gets no number at all.
		assertEquals("{2=4, 3=7}", TemplateUtil.getEntryMaxRows(model).toString());
		assertEquals(Integer.valueOf(7), TemplateUtil.computeRealRowNum(model, model.getEntryRowEntity("treeentryentity", dept)));
		assertNull(TemplateUtil.computeRealRowNum(model, model.getEntryRowEntity("treeentryentity", 1)));
		// With every tree row deleted, the max-row map is empty rather than null.
		model.deleteEntryData("treeentryentity");
		assertTrue(TemplateUtil.getEntryMaxRows(model).isEmpty());
	}

	@Test
	void templateLookups() throws Exception {
		AbstractFormView parent = TemplateFixture.parent("IMPT", "new", "tt_bill");
		TemplateFixture.tab(parent, "tt_bill", "");
		// Two template-entity rows point at tt_bill and one at tt_rel, so the lookup must filter
		// on frentityid and return only ids 11 and 12.
		for (Object[] row : new Object[][] { { 11L, "tt_bill" }, { 12L, "tt_bill" }, { 13L, "tt_rel" } }) {
			HRDBUtil.execute(new DBRoute("hmp"), "INSERT INTO T_HIES_DIAETPLENTITY (fid, frentityid) VALUES (?, ?)", row);
		}
		assertEquals(new HashSet<>(Arrays.asList(11L, 12L)), TemplateUtil.getRelTplId("tt_bill"));
		assertTrue(TemplateUtil.getRelTplId("tt_none").isEmpty());
		// The table is emptied so these rows don't leak into later reads on the same route.
		HRDBUtil.execute(new DBRoute("hmp"), "DELETE FROM T_HIES_DIAETPLENTITY", new Object[0]);

		DynamicObject tpl = ((AbstractFormDataModel) parent.getModel()).getDataEntity();
		assertEquals(7, TemplateUtil.getFieldDynColl(tpl).size());
		assertEquals(new HashSet<>(Arrays.asList("tt_bill", "lines")), TemplateUtil.getFields(tpl));
		// A default-value property on the dept template row adds dept to the tt_bill field config,
		// after billno and qty.
		parent.setValue("defvalprop", "1", row(parent, "tpltreeentryentity", "dept"));
		assertEquals("[billno, qty, dept]", HIESUtil.getTplFieldConfig(tpl).get("tt_bill").keySet().toString());
		// With no entity set, getFields gives null, not an empty set.
		parent.setValue("entity", null);
		assertNull(TemplateUtil.getFields(tpl));

		// One relation row links tt_rel.billid to tt_bill.id; the check below passes only for a
		// mems entity type and only while both sides are filled.
		parent.getModel().createNewEntryRow("entityrelation", null);
		parent.setValue("relationleftprop", "tt_rel.billid", 0);
		parent.setValue("relationrightprop", "tt_bill.id", 0);
		assertFalse(HIESUtil.needRelationInStoreForMEMS(tpl));
		parent.setValue("entitytype", "mems");
		assertTrue(HIESUtil.needRelationInStoreForMEMS(tpl));
		parent.setValue("relationrightprop", "", 0);
		assertFalse(HIESUtil.needRelationInStoreForMEMS(tpl));
	}
}
