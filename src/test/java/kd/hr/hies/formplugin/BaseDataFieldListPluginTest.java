/*
 * The base-data field picker's tree and the selection it keeps in the parent's page cache.
 */
package kd.hr.hies.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.AbstractFormView;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.TreeView;
import kd.bos.metadata.MetadataRegistry;
import kd.bos.orm.DataStore;

class BaseDataFieldListPluginTest {

	/**
	 * Set by show(): the parent owns the page cache the picker writes to, and tree is the picker's
	 * tree control.
	 */
	private AbstractFormView parent;
	private TreeView tree;

	@BeforeEach
	void register() {
		// The registry and store are reset before each test so one test's registrations and saved
		// rows don't reach the next.
		MetadataRegistry.reset();
		DataStore.clear();
		// ut_post is base data with number and name props; ut_emp refers to it through person, and
		// ut_query selects person.number and person.name over ut_emp.
		MetadataRegistry.register("ut_post", JSON.parseObject("{'entity': {'type': 'basedata', 'numberProp': 'number', 'nameProp': 'name',"
				+ " 'fields': [{'key': 'level', 'name': '职级'}, {'key': 'number', 'name': '编码'}, {'key': 'name', 'name': '名称'},"
				+ " {'key': 'duty', 'name': '职责'}, {'key': 'remark', 'name': '备注'}]}}"));
		MetadataRegistry.register("ut_emp", JSON.parseObject("{'entity': {'fields': [{'key': 'person', 'kind': 'basedata', 'ref': 'ut_post'}]}}"));
		MetadataRegistry.register("ut_query", JSON.parseObject("{'entity': {'type': 'query', 'mainEntity': 'ut_emp',"
				+ " 'selectFields': [{'alias': 'person.number', 'name': '工号'}, {'alias': 'person.name', 'name': '姓名'}]}}"));
	}

	/**
	 * The parent form is opened first, then the picker as its child, with the base-data key and
	 * the pre-selected fields as custom params.
	 */
	private AbstractFormView show(String baseDataKey, String sheetbdfields) {
		FormShowParameter parentShow = FormShowParameter.createFormShowParameter(Collections.singletonMap("formId", "ut_parent"));
		parent = (AbstractFormView) parentShow.createViewForWebApi();
		parent.initialize(parentShow);
		FormShowParameter show = new FormShowParameter();
		show.setFormId("hies_basedatafieldlist");
		show.setCustomParam("baseDataKey", baseDataKey);
		show.setCustomParam("sheetbdfields", sheetbdfields);
		parent.showForm(show);
		AbstractFormView view = (AbstractFormView) parent.getView(show.getPageId());
		tree = view.getControl(BaseDataFieldListPlugin.KEY_TREEVIEW);
		return view;
	}

	/**
	 * Gives node ids in tree order, filtered by their disabled flag.
	 */
	private List<String> nodes(boolean disabled) {
		return tree.getNodes().stream().filter(n -> n.isDisabled() == disabled).map(TreeNode::getId).collect(Collectors.toList());
	}

	/**
	 * Reads the JSON the picker stored in the parent cache under the base-data key.
	 */
	private JSONObject cached(String key) {
		return JSON.parseObject(parent.getPageCacheEntries().get(key));
	}

	@Test
	void showsFieldsLocksNumberAndNameAndCachesEachCheck() {
		AbstractFormView view = show("ut_post", "duty");
		// Number and name are locked and checked; duty is checked because sheetbdfields named it.
		assertEquals(Arrays.asList("number", "name"), nodes(true));
		assertEquals(Arrays.asList("level", "duty", "remark"), nodes(false));
		assertTrue(tree.isChecked("number") && tree.isChecked("name") && tree.isChecked("duty"));
		assertFalse(tree.isChecked("level") || tree.isChecked("remark"));
		// The cache keeps keys joined by commas and display names joined by full-width semicolons,
		// in tree order.
		assertEquals("number,name,duty", cached("ut_post").getString("selectfieldvalue"));
		assertEquals("编码；名称；职责", cached("ut_post").getString("selectfieldname"));

		// Checking remark and unchecking duty are accepted and update the cache; unchecking the
		// locked name is refused and changes nothing.
		assertTrue(view.treeNodeCheck(BaseDataFieldListPlugin.KEY_TREEVIEW, "remark", true));
		assertTrue(view.treeNodeCheck(BaseDataFieldListPlugin.KEY_TREEVIEW, "duty", false));
		assertFalse(view.treeNodeCheck(BaseDataFieldListPlugin.KEY_TREEVIEW, "name", false));
		assertEquals("number,name,remark", cached("ut_post").getString("selectfieldvalue"));
		assertEquals("编码；名称；备注", cached("ut_post").getString("selectfieldname"));
	}

	@Test
	void personQueryLocksBothAndNoKeyShowsNothing() {
		show("ut_query", "person.number");
		// For the query, both person fields are locked and checked, though only person.number was
		// passed in.
		assertEquals(Arrays.asList("person.number", "person.name"), nodes(true));
		assertTrue(tree.isChecked("person.number") && tree.isChecked("person.name"));
		assertEquals("person.number,person.name", cached("ut_query").getString("selectfieldvalue"));

		// With an empty key, the tree stays empty and nothing is written to the parent cache.
		show("", "duty");
		assertTrue(tree.getNodes().isEmpty());
		assertTrue(parent.getPageCacheEntries().isEmpty());
	}
}
