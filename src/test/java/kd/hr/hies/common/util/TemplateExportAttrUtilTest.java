/*
 * TemplateExportAttrUtil: the export attributes of base-data fields, cached on the template
 * form, offered in the popup from an entity tab and written back to the tab's rows.
 */
package kd.hr.hies.common.util;

import static kd.hr.hies.common.util.TemplateFixture.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.AbstractFormView;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * Tests TemplateExportAttrUtil on the export fixture. A base-data field's referable attributes are
 * cached in the parent form's page cache and read back by entity and field. They are offered in
 * the hies_popcombo popup from a child tab and written to the tab's row as keys and display names.
 * A second test compares the attribute lists produced for different field kinds.
 */
class TemplateExportAttrUtilTest {

	/**
	 * Renders items as value=caption joined by commas, so whole lists compare as one string.
	 */
	private static String items(List<ComboItem> items) {
		return items.stream().map(i -> i.getValue() + "=" + i.getCaption()).collect(Collectors.joining(","));
	}

	@Test
	void exportAttributes() throws Exception {
		AbstractFormView parent = TemplateFixture.parent("EXPT", "new", "tt_exp");
		AbstractFormView child = TemplateFixture.tab(parent, "tt_exp", "org");
		MainEntityType type = EntityMetadataCache.getDataEntityType("tt_exp");
		TemplateExportAttrUtil.cacheRefProps(parent.getModel(), "tt_exp", type.getProperty("org"), parent);
		TemplateExportAttrUtil.cacheRefProps(parent.getModel(), "tt_exp", type.getProperty("flex"), parent);
		// Shows that the cached list for org equals a fresh getF7ReferAttrs result. Fields without
		// a caption show their key, and a combined number_name item is appended.
		List<ComboItem> cached = TemplateExportAttrUtil.getRefProps("tt_exp", "org", parent);
		assertEquals(items(TemplateExportAttrUtil.getF7ReferAttrs(type.getProperty("org"))), items(cached));
		assertTrue(items(cached).contains("number=编码,name=名称,remark=remark,country=国家,number_name=编码##名称"));
		// Shows that caching flex stores no attributes, and reading it back gives an empty list,
		// not null.
		assertTrue(TemplateExportAttrUtil.getRefProps("tt_exp", "flex", parent).isEmpty());

		int org = row(child, "treeentryentity", "org");
		child.setEntryCurrentRow("treeentryentity", org);
		// Keys missing from the attributes, such as gone, stay in the raw value but get no display
		// name. The display names follow the attribute list order, not the given order.
		TemplateExportAttrUtil.setExportProps("tt_exp", child, Arrays.asList("name", "number", "gone"), org);
		assertEquals("name,number,gone", child.getModel().getValue("exptattrtemp", org));
		assertEquals("编码,名称", child.getModel().getValue("exptattr", org));
		// Shows that a null selection yields an empty display name.
		assertEquals("", TemplateExportAttrUtil.getExportPropsDisplayName("tt_exp", child, null, org));

		AbstractFormPlugin plugin = new AbstractFormPlugin();
		// Opens the popup with the cached items, the row's current keys and the template type; it
		// closes back with action id selectrefprops.
		TemplateExportAttrUtil.showSelectExportPropForm(child, plugin);
		FormShowParameter shown = child.getLastShownForm();
		assertEquals("hies_popcombo", shown.getFormId());
		assertEquals(cached.size(), ((List<?>) shown.getCustomParam("items")).size());
		assertEquals(Arrays.asList("name", "number", "gone"), shown.getCustomParam("values"));
		assertEquals("EXPT", shown.getCustomParam("tmpltype"));
		assertEquals("selectrefprops", shown.getCloseCallBack().getActionId());

		TemplateFormCommonUtil.refreshChildEntryFieldDisplay(child);
		// Shows that export attributes are editable on org, whose attributes were cached, but not
		// on area.
		assertTrue(child.getEnabled("exptattr", org));
		assertFalse(child.getEnabled("exptattr", row(child, "treeentryentity", "area")));
		// After switching to an import template, caching area stores nothing under
		// refprops_tt_exp.area.
		parent.setValue("tmpltype", "IMPT");
		TemplateExportAttrUtil.cacheRefProps(parent.getModel(), "tt_exp", type.getProperty("area"), parent);
		assertNull(parent.getPageCache().get("refprops_tt_exp.area"));
	}

	@Test
	void referAttributesByFieldKind() throws Exception {
		TemplateFixture.parent("EXPT", "new", "tt_exp");
		MainEntityType type = EntityMetadataCache.getDataEntityType("tt_exp");
		// Shows how the list depends on the field kind. area ends with its code and id, item and
		// person give fixed three-item lists, and mat adds masterid subfields with dotted keys.
		assertTrue(items(TemplateExportAttrUtil.getF7ReferAttrs(type.getProperty("area"))).endsWith("code=代码,id=内码"));
		assertEquals("name=名称,number=编码,number_name=编码##名称", items(TemplateExportAttrUtil.getF7ReferAttrs(type.getProperty("item"))));
		assertEquals("number=工号,name=姓名,number_name=编码##名称", items(TemplateExportAttrUtil.getF7ReferAttrs(type.getProperty("person"))));
		assertTrue(items(TemplateExportAttrUtil.getF7ReferAttrs(type.getProperty("mat")))
				.endsWith("number=编码,masterid=主档,masterid.id=masterid.id,masterid.code=主档.代码"));
		// Shows that getF7ReferAttrsProp keys the props by field key; they are sorted here, so
		// their order is not checked.
		assertEquals("[country, creator, id, name, number, remark]",
				new java.util.TreeSet<>(TemplateExportAttrUtil.getF7ReferAttrsProp(type.getProperty("org")).keySet()).toString());
	}
}
