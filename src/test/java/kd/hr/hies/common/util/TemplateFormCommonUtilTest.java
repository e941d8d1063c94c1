/*
 * TemplateFormCommonUtil on the views the host builds from hies_diaetplconf and its entity tabs
 * (hies_tplfieldconf_new): tabs and caches, unique / must-input sync, field check and uncheck with
 * row restore, query-entity templates and property-path names.
 */
package kd.hr.hies.common.util;

import static kd.hr.hies.common.util.TemplateFixture.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.AbstractFormView;
import kd.bos.form.container.Container;
import kd.bos.form.container.Tab;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.control.TreeView;

/**
 * Tests TemplateFormCommonUtil on the fixture's parent form and its entity tabs. Adding,
 * activating and removing tabs keeps the tab caches and the parent's mirror rows in step. An
 * entity's unique value is pushed into the must-input and import flags, locks and tree nodes of
 * its tab. Checking and unchecking fields removes tab rows and restores them at their old index. A
 * query entity builds one tab per joined entity, and property paths are turned into display names
 * and field numbers.
 */
class TemplateFormCommonUtilTest {

	/**
	 * TREE is the field entry of a tab's child form; TPL is the parent entry that mirrors the rows
	 * of every tab.
	 */
	private static final String TREE = "treeentryentity";
	private static final String TPL = "tpltreeentryentity";

	/**
	 * Reads one column from the row whose fieldnumber is field. A missing field gives row -1.
	 */
	private static Object value(AbstractFormView view, String entry, String field, String key) {
		return view.getModel().getValue(key, row(view, entry, field));
	}

	/**
	 * Appends an entityrelation row but fills row 0, so it assumes the entry starts empty. It
	 * links tt_rel through a left and a right prop with a unique value.
	 */
	private static void relation(AbstractFormView parent, String left, String right, String unique) {
		parent.getModel().createNewEntryRow("entityrelation", null);
		parent.setValue("rentity", "tt_rel", 0);
		parent.setValue("relationleftprop", left, 0);
		parent.setValue("relationrightprop", right, 0);
		parent.setValue("entityuniqueval", unique, 0);
	}

	@Test
	void entityTabs() throws Exception {
		AbstractFormView parent = TemplateFixture.parent("IMPT", "new", "tt_bill");
		AbstractFormView bill = TemplateFixture.tab(parent, "tt_bill", "org");
		AbstractFormView rel = TemplateFixture.tab(parent, "tt_rel", "");
		Tab tab = parent.getControl("objtabap");
		// Expects one tab item per added entity. Each entity's container shows the child page
		// whose id is cached under that entity.
		assertEquals(2, tab.getItems().size());
		assertEquals(bill.getPageId(), ((Container) parent.getControl("tt_bill")).getShownPageId());
		assertEquals(rel.getPageId(), TemplateFormCommonUtil.getTabPageIdCache(parent, "tt_rel").getTabPageId());
		assertEquals(parent, bill.getParentView());
		assertEquals("hies_tplfieldconf_new", bill.getFormShowParameter().getFormId());
		// Shows that the child opens hies_tplfieldconf_new and receives the unique value and
		// entity id as custom params.
		assertEquals("org", bill.getFormShowParameter().getCustomParam("mainentityuniqueval"));
		assertEquals("tt_rel", rel.getFormShowParameter().getCustomParam("entityId"));
		TemplateFormCommonUtil.activeTabPage(parent, "tt_rel");
		assertEquals("tt_rel", tab.getActiveTab());

		relation(parent, "tt_rel.billid", "tt_bill.org", "code");
		parent.setValue("rentityalias", "别名", 0);
		// Shows that the relation alias replaces the related entity's name in the value, while the
		// main entity keeps its own name.
		assertEquals("{tt_bill:tt_bill=单据, tt_rel:tt_rel=别名}", TemplateFormCommonUtil.getAllEntity(parent).toString());
		// Shows that tt_query as the main entity still lists the same two entities.
		parent.setValue("entity", "tt_query");
		assertEquals("[tt_bill:tt_bill, tt_rel:tt_rel]", TemplateFormCommonUtil.getAllEntity(parent).keySet().toString());
		parent.setValue("entity", "tt_bill");

		// Removing a tab marks its key deleted, activates the remaining tab and drops it from the
		// cache, but its parent rows stay. removeTabPageAndEntry also removes those rows, leaving
		// the main entity's 7.
		TemplateFormCommonUtil.removeTabPage(parent, "tt_rel");
		assertEquals(Collections.singletonList("tt_rel"), tab.getDeletedKeys());
		assertEquals("tt_bill", tab.getActiveTab());
		assertEquals("[tt_bill]", TemplateFormCommonUtil.getTabPageCache(parent).keySet().toString());
		assertTrue(row(parent, TPL, "code") > 0);
		rel = TemplateFixture.tab(parent, "tt_rel", "");
		TemplateFormCommonUtil.removeTabPageAndEntry(parent, "tt_rel");
		assertEquals(-1, row(parent, TPL, "code"));
		assertEquals(7, parent.getModel().getEntryRowCount(TPL));
		assertEquals(bill, parent.getView(TemplateFormCommonUtil.getTabPageIdCache(parent).get("tt_bill").getTabPageId()));

		// removeAllTabpage only clears the tab items. removeAllTabPage also empties the cache, the
		// TPL entry and entityrelation.
		TemplateFormCommonUtil.removeAllTabpage(parent, TemplateFormCommonUtil.getAllEntity(parent));
		assertTrue(tab.getItems().isEmpty());
		TemplateFormCommonUtil.removeAllTabPage(parent);
		assertTrue(TemplateFormCommonUtil.getTabPageCache(parent).isEmpty());
		assertEquals(0, parent.getModel().getEntryRowCount(TPL) + parent.getModel().getEntryRowCount("entityrelation"));
	}

	@Test
	void uniqueValueSync() throws Exception {
		AbstractFormView parent = TemplateFixture.parent("IMPT", "update", "tt_bill");
		AbstractFormView child = TemplateFixture.tab(parent, "tt_bill", "org");
		relation(parent, "tt_rel.billid", "tt_bill.org", "code");
		IDataModel model = parent.getModel();
		// Relation fields are comma joined with a trailing comma, and tt_rel's list begins with an
		// empty item. Unique values of related entities come from entityuniqueval.
		assertEquals("org,", TemplateFormCommonUtil.getAllEntityRelationField(model).get("tt_bill").get("uniqueVal"));
		assertEquals(",billid,", TemplateFormCommonUtil.getAllEntityRelationField(model).get("tt_rel").get("uniqueVal"));
		assertEquals("code", TemplateFormCommonUtil.getAllEntityUnique(model).get("tt_rel").get("uniqueVal"));
		// The main unique value (dept) is combined with relation fields (org).
		// getEntityMetaMustInputField instead lists the fields the metadata requires.
		parent.setValue("mainentityuniqueval", "dept");
		assertEquals("dept,org,", TemplateFormCommonUtil.getEntityMustInputField(model, "tt_bill"));
		assertEquals("billno,qty,", TemplateFormCommonUtil.getEntityMetaMustInputField(model, "tt_bill"));

		// Moving the unique value from org to dept on an update import marks dept must-input and
		// import and locks it, while org is cleared and unlocked. displayname stays locked on the
		// first row, imptattr stays editable, and the child is queued as a sent form action.
		TemplateFormCommonUtil.refreshTabPage(parent, "tt_bill", "dept", "org", true);
		assertEquals(true, value(child, TREE, "dept", "ismustinput"));
		assertEquals(true, value(child, TREE, "dept", "isimport"));
		assertFalse(child.getEnabled("ismustinput", row(child, TREE, "dept")));
		assertEquals(false, value(child, TREE, "org", "ismustinput"));
		assertEquals(false, value(child, TREE, "org", "isimport"));
		assertTrue(child.getEnabled("ismustinput", row(child, TREE, "org")));
		assertFalse(child.getEnabled("displayname", 0));
		assertTrue(child.getEnabled("imptattr", row(child, TREE, "dept")));
		assertEquals(child, parent.getSentFormActions().get(0));

		// Gives the parent's mirror row for dept the same two flags.
		TemplateFormCommonUtil.updateParentEntry4UniqueVal(parent, "tt_bill", "dept");
		assertEquals(true, value(parent, TPL, "dept", "ismustinput"));
		assertEquals(true, value(parent, TPL, "dept", "isimport"));

		// Caches a tree with org checked as JSON and adds it to the tab. refreshTree then checks
		// and disables the new unique field and releases the old one.
		TreeNode root = new TreeNode("", "tt_bill", "单据");
		root.setChildren(Arrays.asList(new TreeNode("tt_bill", "org", "组织"), new TreeNode("tt_bill", "dept", "部门")));
		child.getPageCache().put("rootNode", JSON.toJSONString(root));
		TreeView tree = child.getControl("treeviewap");
		tree.addNode(root);
		tree.checkNode(root.getChildren().get(0));
		TemplateFormCommonUtil.refreshTree(parent, "tt_bill", "dept", "org");
		assertTrue(tree.isChecked("dept") && tree.getNode("dept").isDisabled());
		assertFalse(tree.isChecked("org") || tree.getNode("org").isDisabled());
		// The 4UniqueVal variant also checks and disables the new field, but it leaves the old one
		// checked and only enables it.
		TemplateFormCommonUtil.refreshTree4UniqueVal(parent, "tt_bill", "org", "dept");
		assertTrue(tree.isChecked("org") && tree.getNode("org").isDisabled());
		assertTrue(tree.isChecked("dept") && !tree.getNode("dept").isDisabled());
	}

	@Test
	void uniqueValueBranches() throws Exception {
		AbstractFormView parent = TemplateFixture.parent("EXPT", "update", "tt_bill");
		AbstractFormView child = TemplateFixture.tab(parent, "tt_bill", "");
		int dept = row(child, TREE, "dept");
		// On an export template with an empty old value, refreshTabPage leaves dept unmarked,
		// while refreshTabPage4UniqueVal marks and locks it and leaves billno editable.
		TemplateFormCommonUtil.refreshTabPage(parent, "tt_bill", "dept", "", true);
		assertEquals(false, value(child, TREE, "dept", "ismustinput"));
		TemplateFormCommonUtil.refreshTabPage4UniqueVal(parent, "tt_bill", "dept", "billno");
		assertEquals(true, value(child, TREE, "dept", "ismustinput"));
		assertFalse(child.getEnabled("ismustinput", dept));
		assertTrue(child.getEnabled("ismustinput", row(child, TREE, "billno")));
		// Shows that an entity without an open tab changes nothing, so the enabled state stays
		// unset (null).
		TemplateFormCommonUtil.refreshTabPage4UniqueVal(parent, "tt_none", "qty", "");
		assertNull(child.getEnabled("ismustinput", row(child, TREE, "qty")));

		// Shows that locking depends on the import type: a new import gets nothing, while
		// newandupdate disables the field.
		parent.setValue("importtype", "new");
		TemplateFormCommonUtil.lockShowField4UniqueVal(parent, "tt_bill", "qty");
		assertNull(child.getEnabled("ismustinput", row(child, TREE, "qty")));
		parent.setValue("importtype", "newandupdate");
		TemplateFormCommonUtil.lockShowField4UniqueVal(parent, "tt_bill", "qty");
		assertFalse(child.getEnabled("ismustinput", row(child, TREE, "qty")));

		// With dept's must-input cleared, the lines row also ends up false after
		// setChildEntryRootInput.
		child.setValue("ismustinput", false, dept);
		TemplateFormCommonUtil.setChildEntryRootInput(child, child.getModel().getEntryEntity(TREE),
				child.getModel().getEntryRowEntity(TREE, dept), true);
		assertEquals(false, child.getModel().getValue("ismustinput", row(child, TREE, "lines")));

		// Custom (dept) and virtual (row 1) fields get one cell style each. A custom field's
		// number stays editable; a virtual field's name is editable but its must-input is locked.
		// The first row hides its delete operation.
		child.setValue("iscusfield", true, dept);
		child.setValue("isvirfield", true, 1);
		TemplateFormCommonUtil.refreshChildEntryFieldDisplay(child);
		TreeEntryGrid grid = child.getControl(TREE);
		assertEquals(2, grid.getCellStyles().size());
		assertEquals(dept, grid.getCellStyles().get(1).getRow());
		assertTrue(child.getEnabled("fieldnumber", dept));
		assertTrue(child.getEnabled("displayname", 1));
		assertFalse(child.getEnabled("ismustinput", 1));
		assertEquals(Collections.singletonList("delete"), grid.getHiddenOperateItems("operationcolumnap", 0));

		// Copies exptattr to the parent row, but not fieldname, which keeps its original name.
		TemplateFormCommonUtil.updateParentEntry(child, dept, "exptattr", "number");
		TemplateFormCommonUtil.updateParentEntry(child, dept, "fieldname", "x");
		assertEquals("number", value(parent, TPL, "dept", "exptattr"));
		assertEquals("部门", parent.getModel().getEntryRowEntity(TPL, row(parent, TPL, "dept")).getString("fieldname"));
	}

	@Test
	void checkAndUncheckFields() throws Exception {
		AbstractFormView parent = TemplateFixture.parent("IMPT", "new", "tt_bill");
		AbstractFormView child = TemplateFixture.tab(parent, "tt_bill", "org");
		// Keeps billno in the checked set through every call.
		Set<TreeNode> checked = new LinkedHashSet<>();
		TreeNode billno = new TreeNode("head", "billno", "单号");
		TreeNode org = new TreeNode("head", "org", "组织");
		checked.add(billno);
		int orgRow = row(child, TREE, "org");
		// Unchecking org removes its tab row, clears ischecked on the parent row and caches the
		// row in disableEntry. Checking it again restores the row at its old index with import on.
		TemplateFormCommonUtil.updateEntryField(checked, org, child, "tt_bill", "org", false);
		assertEquals(-1, row(child, TREE, "org"));
		assertEquals(false, value(parent, TPL, "org", "ischecked"));
		assertTrue(child.getPageCache().get("disableEntry").contains("org"));
		TemplateFormCommonUtil.updateEntryField(checked, org, child, "tt_bill", "org", true);
		assertEquals(orgRow, row(child, TREE, "org"));
		assertEquals(true, value(child, TREE, "org", "isimport"));
		assertEquals(true, value(parent, TPL, "org", "ischecked"));
		assertTrue(child.getPageCache().get("checkedNode").contains("\"org\""));
		// Checking an already checked field adds no row, so the count stays at 7.
		TemplateFormCommonUtil.updateEntryField(checked, org, child, "tt_bill", "org", true);
		assertEquals(7, child.getModel().getEntryRowCount(TREE));
		int dept = row(child, TREE, "dept");
		// Caches a row by hand and deletes it; checking the field restores the row at the same
		// index.
		TemplateFormCommonUtil.cacheDisableEntry(child, "dept", dept);
		child.getModel().deleteEntryRow(TREE, dept);
		TemplateFormCommonUtil.updateEntryField(checked, new TreeNode("lines", "dept", "部门"), child, "tt_bill", "dept", true);
		assertEquals(dept, row(child, TREE, "dept"));
		assertEquals(true, value(child, TREE, "dept", "ischecked"));

		TemplateFormCommonUtil.updateEntryField(checked, org, child, "tt_bill", "org", false);
		TemplateFormCommonUtil.updateEntryField(checked, billno, child, "tt_bill", "billno", false);
		// After org and billno are unchecked, deleteParentNode leaves the listed rows.
		TemplateFormCommonUtil.deleteParentNode(child);
		assertEquals("[tt_bill, lines, qty, dept]", fields(child));
		// A node under HR_VIRENTITY adds a row with an empty number and org after it, sets the
		// row's entity name, and marks the parent row virtual.
		TreeNode vir = new TreeNode("HR_VIRENTITY", "org", "组织");
		TemplateFormCommonUtil.updateEntryField(checked, vir, child, "tt_bill", "org", true);
		assertEquals("[tt_bill, , lines, qty, dept, org]", fields(child));
		assertEquals("人员信息", value(child, TREE, "org", "tplentityname"));
		assertEquals(true, value(parent, TPL, "org", "isvirfield"));

		for (String field : new String[] { "org", "qty", "dept" }) {
			TemplateFormCommonUtil.updateEntryField(checked, new TreeNode("x", field, field), child, "tt_bill", field, false);
		}
		// After the rest are unchecked, two deleteParentNode calls leave the entry empty. Checking
		// qty again brings back tt_bill and lines above it and leaves the grid expanded.
		TemplateFormCommonUtil.deleteParentNode(child);
		TemplateFormCommonUtil.deleteParentNode(child);
		assertEquals(0, child.getModel().getEntryRowCount(TREE));
		TemplateFormCommonUtil.updateEntryField(checked, new TreeNode("x", "qty", "q"), child, "tt_bill", "qty", true);
		assertEquals("[tt_bill, lines, qty]", fields(child));
		assertFalse(((TreeEntryGrid) child.getControl(TREE)).isCollapse());
	}

	private static String fields(AbstractFormView view) {
		StringBuilder text = new StringBuilder();
		// Joins the fieldnumber of each row in order; an empty number appears as an empty item.
		view.getModel().getEntryEntity(TREE).forEach(r -> text.append(text.length() == 0 ? "" : ", ").append(r.getString("fieldnumber")));
		return "[" + text + "]";
	}

	@Test
	void queryEntityTemplate() throws Exception {
		AbstractFormView parent = TemplateFixture.parent("EXPT", "new", "tt_query");
		// Passes the flag on to the child forms, as the last shown form's params confirm.
		parent.getFormShowParameter().setCustomParam("isShowVirEntity", true);
		// Builds tabs for tt_bill and tt_rel and 11 mirror rows on the parent. The billno unique
		// value becomes must-input, and a tt_rel relation row is created and marked as changed.
		TemplateFormCommonUtil.buildQueryEntityPage(parent, "tt_query", false, false, true, true, true, "billno",
				Collections.singleton(EntityMetadataCache.getDataEntityType("tt_rel")),
				EntityMetadataCache.getDataEntityType("tt_bill"));
		assertEquals("[tt_bill, tt_rel]", TemplateFormCommonUtil.getTabPageIdCache(parent).keySet().toString());
		assertEquals(11, parent.getModel().getEntryRowCount(TPL));
		assertEquals(true, parent.getLastShownForm().getCustomParam("isShowVirEntity"));
		assertEquals("tt_query", parent.getLastShownForm().getCustomParam("queryentityId"));
		assertEquals("tt_rel", value(parent, TPL, "code", "childentity"));
		assertEquals(true, value(parent, TPL, "billno", "ismustinput"));
		assertEquals(1, parent.getModel().getEntryRowCount("entityrelation"));
		assertEquals("tt_rel", parent.getModel().getEntryRowEntity("entityrelation", 0).getDynamicObject("rentity").getString("number"));
		assertTrue(parent.getModel().getEntryRowEntity("entityrelation", 0).getDataEntityState().isBizChanged());
		// getQueryEntityTypeFieldMap lists the fields tt_query takes from each entity and is empty
		// for a non-query entity.
		assertEquals("{tt_bill=[billno, qty], tt_rel=[code]}", new java.util.TreeMap<>(TemplateFormCommonUtil.getQueryEntityTypeFieldMap("tt_query")).toString());
		assertTrue(TemplateFormCommonUtil.getQueryEntityTypeFieldMap("tt_bill").isEmpty());

		// tt_dup relates the same entity twice, so the check fails and shows a confirm that names
		// the count.
		assertTrue(TemplateFormCommonUtil.checkQueryEntity(parent, EntityMetadataCache.getDataEntityType("tt_query")));
		assertFalse(TemplateFormCommonUtil.checkQueryEntity(parent, EntityMetadataCache.getDataEntityType("tt_dup")));
		assertEquals("重复中关联配置了2次,系统暂不支持此类场景的导出和导出,请重新选择实体。", parent.getConfirms().get(0).getMessage());
	}

	@Test
	void propertyPathNames() throws Exception {
		TemplateFixture.parent("IMPT", "new", "tt_bill");
		// Names follow the path after the entity: the entry name is skipped, base-data fields
		// chain the referenced names with dots, and a field without a caption shows its key. A
		// path ending at the entity or its head gives an empty string.
		assertEquals("单号", TemplateFormCommonUtil.getDisplayName("tt_bill.billno"));
		assertEquals("组织.名称", TemplateFormCommonUtil.getDisplayName("tt_bill.org.name"));
		assertEquals("数量", TemplateFormCommonUtil.getDisplayName("tt_bill.lines.qty"));
		assertEquals("组织.国家.代码", TemplateFormCommonUtil.getDisplayName("tt_bill.org.country.code"));
		assertEquals("组织.remark", TemplateFormCommonUtil.getDisplayName("tt_bill.org.remark"));
		assertEquals("", TemplateFormCommonUtil.getDisplayName("tt_bill.billhead"));
		assertEquals("", TemplateFormCommonUtil.getDisplayName("tt_bill"));
		assertEquals("数量", TemplateFormCommonUtil.getDisplayName("tt_bill", "qty"));
		assertEquals("", TemplateFormCommonUtil.getDisplayName("tt_bill", "none"));
		// getFieldNumber returns the last segment of a path that resolves and an empty string
		// otherwise.
		assertEquals("code", TemplateFormCommonUtil.getFieldNumber("tt_bill.org.country.code"));
		assertEquals("qty", TemplateFormCommonUtil.getFieldNumber("tt_bill.lines.qty"));
		assertEquals("", TemplateFormCommonUtil.getFieldNumber("tt_bill.billhead"));
		assertEquals("", TemplateFormCommonUtil.getFieldNumber("a.b.c.d.e"));
	}
}
