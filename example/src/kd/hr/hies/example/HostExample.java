/*
 * The start: does the host's part for one input file. It registers the input's metadata and data, opens a
 * parent form, shows the input's form from it with the input's custom parameters (the form's plug-ins run),
 * applies the user's actions in order and prints what came back: data returned to the parent, notifications,
 * confirms, the closed state, the printed grids' rows and label texts, and the parent's page cache.
 *
 * Input: {"metadata": {...}, "data": {...}, "parent": "<form id, optional>", "form": "<form id>",
 *         "customParams": {...}, "parentCache": {"key": "text"},
 *         "actions": [{"setValue": {"key": "k", "value": v, "row": 0}}, {"click": "btnok"},
 *                     {"check": {"tree": "treeviewap", "node": "id", "checked": true}},
 *                     {"currentRow": {"entry": "entryentity", "row": 1}}],
 *         "print": ["entryentity", "labelap", "treeviewap", "intreason"]}
 */
package kd.hr.hies.example;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.AbstractFormView;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.TreeView;
import kd.bos.metadata.MetadataRegistry;

public class HostExample {

	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.err.println("usage: HostExample <input.json>");
			System.exit(2);
		}
		JSONObject input = JSON.parseObject(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8));
		MetadataRegistry.register(input);

		// the parent form: a plain form unless the input names one
		Map<String, Object> parentParam = new LinkedHashMap<>();
		parentParam.put("formId", input.getString("parent") == null ? "example_parent" : input.getString("parent"));
		FormShowParameter parentShow = FormShowParameter.createFormShowParameter(parentParam);
		AbstractFormView parent = (AbstractFormView) parentShow.createViewForWebApi();
		parent.initialize(parentShow);
		JSONObject parentCache = input.getJSONObject("parentCache");
		if (parentCache != null) {
			parentCache.forEach((key, value) -> parent.getPageCache().put(key, String.valueOf(value)));
		}

		// the form, shown from the parent with the custom parameters
		FormShowParameter show = new FormShowParameter();
		show.setFormId(input.getString("form"));
		show.getOpenStyle().setShowType(ShowType.Modal);
		JSONObject customParams = input.getJSONObject("customParams");
		if (customParams != null) {
			show.setCustomParams(customParams);
		}
		parent.showForm(show);
		AbstractFormView view = (AbstractFormView) parent.getView(show.getPageId());

		JSONArray actions = input.getJSONArray("actions");
		for (int i = 0; actions != null && i < actions.size(); i++) {
			act(view, actions.getJSONObject(i));
		}

		System.out.println("returned data: " + text(view.getReturnedData()));
		System.out.println("closed: " + view.isClosed());
		System.out.println("tips: " + view.getTipNotifications());
		System.out.println("errors: " + view.getErrorNotifications());
		System.out.println("confirms: " + view.getConfirms());
		JSONArray print = input.getJSONArray("print");
		for (int i = 0; print != null && i < print.size(); i++) {
			print(view, print.getString(i));
		}
		System.out.println("parent page cache: " + text(parent.getPageCacheEntries()));
	}

	private static void act(AbstractFormView view, JSONObject action) {
		if (action.containsKey("setValue")) {
			JSONObject set = action.getJSONObject("setValue");
			view.setValue(set.getString("key"), set.get("value"), set.containsKey("row") ? set.getIntValue("row") : -1);
		} else if (action.containsKey("click")) {
			boolean done = view.click(action.getString("click"));
			System.out.println("click " + action.getString("click") + (done ? "" : ": cancelled"));
		} else if (action.containsKey("check")) {
			JSONObject check = action.getJSONObject("check");
			boolean done = view.treeNodeCheck(check.getString("tree"), check.getString("node"), check.getBooleanValue("checked"));
			System.out.println("check " + check.getString("node") + (done ? "" : ": node is disabled"));
		} else if (action.containsKey("currentRow")) {
			JSONObject current = action.getJSONObject("currentRow");
			view.setEntryCurrentRow(current.getString("entry"), current.getIntValue("row"));
		} else {
			throw new IllegalArgumentException("unknown action " + action);
		}
	}

	private static void print(AbstractFormView view, String key) {
		Control control = view.getControl(key);
		if (control instanceof Label) {
			System.out.println(key + ": " + ((Label) control).getText());
		} else if (control instanceof TreeView) {
			TreeView tree = (TreeView) control;
			System.out.println(key + ":");
			for (TreeNode node : tree.getNodes()) {
				System.out.println("  [" + (tree.isChecked(node.getId()) ? "x" : " ") + "] " + node.getId() + " " + node.getText()
						+ (node.isDisabled() ? " (locked)" : ""));
			}
		} else if (control instanceof AbstractGrid) {
			System.out.println(key + ":");
			int row = 0;
			for (DynamicObject rowData : view.getModel().getEntryEntity(key)) {
				System.out.println("  " + row++ + " " + text(values(rowData)));
			}
		} else {
			System.out.println(key + ": " + text(plain(view.getModel().getValue(key))));
		}
	}

	private static Map<String, Object> values(DynamicObject data) {
		Map<String, Object> values = new LinkedHashMap<>();
		for (IDataEntityProperty property : data.getDynamicObjectType().getProperties()) {
			if (!(property instanceof ICollectionProperty)) {
				values.put(property.getName(), plain(data.get(property)));
			}
		}
		return values;
	}

	private static Object plain(Object value) {
		if (value instanceof ILocaleString) {
			return ((ILocaleString) value).getLocaleValue();
		}
		if (value instanceof DynamicObject) {
			return ((DynamicObject) value).getPkValue();
		}
		return value;
	}

	private static String text(Object value) {
		return JSON.toJSONString(value, SerializerFeature.WriteMapNullValue);
	}
}
