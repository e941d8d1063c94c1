/*
 * Stand-in for the host platform: a form's layout, the "form" section of MetadataRegistry.getSection(formId, "form").
 *
 * {
 *   "entity": "hies_diaetplconf",          the entity whose data the form's model holds (default: the form id;
 *                                            no such entity: a model with only "id")
 *   "modelType": "bill",                   what FormConfig.getModelType answers (default "bill"; "list" for a list)
 *   "plugins": ["kd.hr.hies.formplugin.DiaeIntEdit", ...],   plug-in classes, created and called in this order
 *   "controls": [                          the controls by key (getControl finds each, nested ones included)
 *     {"key": "btnok", "type": "Button", "operationKey": "donothing_update"},
 *     {"key": "labelap", "type": "Label", "text": "initial text"},
 *     {"key": "objtabap", "type": "Tab", "items": [{"key": "tabpageap", "type": "Container"}]},
 *     {"key": "flexpanelap", "type": "Container", "items": [...]},
 *     {"key": "entryentity", "type": "EntryGrid"},
 *     {"key": "treeentryentity", "type": "TreeEntryGrid"},
 *     {"key": "treeviewap", "type": "TreeView"}
 *   ]
 * }
 * Control types: Button, Label, Container (a panel or tab page), Tab, EntryGrid, TreeEntryGrid, TreeView.
 * Fields need no control: the model knows them from the entity.
 */
package kd.bos.form;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.form.container.Container;
import kd.bos.form.container.Tab;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.control.TreeView;
import kd.bos.metadata.MetadataRegistry;

public class FormLayout {
    private final String formId;
    private final JSONObject form;

    private FormLayout(String formId, JSONObject form) {
        this.formId = formId;
        this.form = form == null ? new JSONObject() : form;
    }

    /** The layout of a form; a form without a "form" section has no plug-ins and no controls. */
    public static FormLayout of(String formId) {
        return new FormLayout(formId, MetadataRegistry.getSection(formId, "form"));
    }

    public String getEntityId() {
        String entity = form.getString("entity");
        return entity == null ? formId : entity;
    }

    public String getModelType() {
        String modelType = form.getString("modelType");
        return modelType == null ? "bill" : modelType;
    }

    public List<String> getPlugins() {
        JSONArray plugins = form.getJSONArray("plugins");
        return plugins == null ? Collections.emptyList() : plugins.toJavaList(String.class);
    }

    /** New runtime controls of the layout's top level (containers hold their items). */
    public List<Control> createControls() {
        return createControls(form.getJSONArray("controls"));
    }

    private List<Control> createControls(JSONArray items) {
        List<Control> controls = new ArrayList<>();
        for (int i = 0; items != null && i < items.size(); i++) {
            controls.add(createControl(items.getJSONObject(i)));
        }
        return controls;
    }

    private Control createControl(JSONObject item) {
        String key = item.getString("key");
        String type = item.getString("type");
        if (key == null || type == null) {
            throw new IllegalArgumentException("a control of form " + formId + " lacks its key or type: " + item);
        }
        switch (type) {
            case "Button":
                return new Button(key, item.getString("operationKey"));
            case "Label":
                Label label = new Label(key);
                label.setText(item.getString("text"));
                return label;
            case "Container":
            case "Tab":
                Container container = "Tab".equals(type) ? new Tab(key) : new Container(key);
                container.addControls(createControls(item.getJSONArray("items")));
                return container;
            case "EntryGrid":
                return new AbstractGrid(key);
            case "TreeEntryGrid":
                return new TreeEntryGrid(key);
            case "TreeView":
                return new TreeView(key);
            default:
                throw new IllegalArgumentException("unknown control type " + type + " of " + key + " in form " + formId);
        }
    }
}
