// Stand-in for the host platform: reads the design metadata of a page (form or entity) from the metadata registry.
/*
 * The design of an id is the "design" section of its registry document (see MetadataRegistry):
 * "design": {
 *   "form": {                                       read as FormMetadata (MetaCategory.Form)
 *     "entityId": "hr_person",                      the entity the form edits (its number or bos_formmeta id)
 *     "items": [<item>, ...]
 *   },
 *   "entity": {                                     read as EntityMetadata (MetaCategory.Entity)
 *     "items": [{"type": "BaseEntity" | "QueryEntity",                     (default BaseEntity)
 *                "operations": [{"key": "importdata", "operationType": "importdata_hr",
 *                                "plugins": [{"className": "a.b.OpPlugin", "enabled": true}]}]}]   (MetadataService reports these)
 *   }
 * }
 * An item: {"type": "ControlAp" | "ButtonAp" | "BarItemAp" | "FormAp" | "BasedataFormAp"   (default ControlAp)
 *           "key": "btnimport",
 *           "visible": "new,edit,view",   the states it is shown in, comma-separated (missing: none, so never shown)
 *           "invisible": false,
 *           buttons (ButtonAp, BarItemAp): "operationKey": "importdata", "name": "引入",
 *              "dropdownItems": [{"key": "...", "visible": "...", "operationKey": "...", "title": "..."}],
 *           form nodes (FormAp, BasedataFormAp): "plugins": [{"className": "...", "enabled": true}] (enabled defaults to true),
 *           BasedataFormAp: "listMeta": {"items": [<item>, ...]}   the design of the page's list
 *          }
 * The id given to readMeta is a document id (the page's number) or the primary key of the page's bos_formmeta row,
 * whose number then names the document.
 */
package kd.bos.metadata.dao;

import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.MetadataRegistry;
import kd.bos.metadata.entity.BaseEntity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.OperationMeta;
import kd.bos.metadata.entity.QueryEntity;
import kd.bos.metadata.form.BasedataFormAp;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.PluginMeta;
import kd.bos.metadata.form.control.BarItemAp;
import kd.bos.metadata.form.control.ButtonAp;
import kd.bos.metadata.form.control.DropdownItem;
import kd.bos.orm.DataStore;

public class MetadataDao {

    private MetadataDao() {
    }

    /** A new FormMetadata or EntityMetadata of the id, or null when its design has no such part. */
    public static Object readMeta(String id, MetaCategory category) {
        JSONObject design = design(id);
        if (design == null) {
            return null;
        }
        if (category == MetaCategory.Form) {
            JSONObject form = design.getJSONObject("form");
            return form == null ? null : buildForm(form);
        }
        JSONObject entity = design.getJSONObject("entity");
        return entity == null ? null : buildEntity(entity);
    }

    private static JSONObject design(String id) {
        if (id == null || id.isEmpty()) {
            return null;
        }
        JSONObject design = MetadataRegistry.getSection(id, "design");
        if (design != null) {
            return design;
        }
        for (DynamicObject page : DataStore.loadAll("bos_formmeta")) {
            if (id.equals(String.valueOf(page.getPkValue())) && page.getDynamicObjectType().getProperty("number") != null) {
                String number = page.getString("number");
                return id.equals(number) ? null : MetadataRegistry.getSection(number, "design");
            }
        }
        return null;
    }

    private static FormMetadata buildForm(JSONObject form) {
        FormMetadata metadata = new FormMetadata(form.getString("entityId"));
        JSONArray items = form.getJSONArray("items");
        for (int i = 0; items != null && i < items.size(); i++) {
            metadata.getItems().add(buildItem(items.getJSONObject(i)));
        }
        return metadata;
    }

    private static ControlAp buildItem(JSONObject item) {
        String type = item.getString("type") == null ? "ControlAp" : item.getString("type");
        String key = item.getString("key");
        String visible = item.getString("visible") == null ? "" : item.getString("visible");
        boolean invisible = item.getBooleanValue("invisible");
        switch (type) {
            case "ControlAp":
                return new ControlAp(key, visible, invisible);
            case "ButtonAp":
            case "BarItemAp":
                LocaleString name = new LocaleString(item.getString("name"));
                ButtonAp button = "ButtonAp".equals(type)
                        ? new ButtonAp(key, visible, invisible, item.getString("operationKey"), name)
                        : new BarItemAp(key, visible, invisible, item.getString("operationKey"), name);
                JSONArray dropdownItems = item.getJSONArray("dropdownItems");
                for (int i = 0; dropdownItems != null && i < dropdownItems.size(); i++) {
                    JSONObject dropdown = dropdownItems.getJSONObject(i);
                    button.getDropdownItems().add(new DropdownItem(dropdown.getString("key"),
                            dropdown.getString("visible") == null ? "" : dropdown.getString("visible"),
                            dropdown.getString("operationKey"), new LocaleString(dropdown.getString("title"))));
                }
                return button;
            case "FormAp":
            case "BasedataFormAp":
                FormAp form = "FormAp".equals(type) ? new FormAp(key, visible, invisible) : new BasedataFormAp(key, visible, invisible);
                addPlugins(item.getJSONArray("plugins"), form.getPlugins());
                JSONObject listMeta = item.getJSONObject("listMeta");
                if (form instanceof BasedataFormAp && listMeta != null) {
                    ((BasedataFormAp) form).setListMeta(buildForm(listMeta));
                }
                return form;
            default:
                throw new IllegalArgumentException("unknown design item type " + type + " of " + key);
        }
    }

    private static EntityMetadata buildEntity(JSONObject entity) {
        EntityMetadata metadata = new EntityMetadata();
        JSONArray items = entity.getJSONArray("items");
        for (int i = 0; items != null && i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            String type = item.getString("type") == null ? "BaseEntity" : item.getString("type");
            EntityItem node;
            if ("BaseEntity".equals(type)) {
                node = new BaseEntity();
            } else if ("QueryEntity".equals(type)) {
                node = new QueryEntity();
            } else {
                throw new IllegalArgumentException("unknown entity design item type " + type);
            }
            JSONArray operations = item.getJSONArray("operations");
            for (int j = 0; operations != null && j < operations.size(); j++) {
                JSONObject operation = operations.getJSONObject(j);
                OperationMeta op = new OperationMeta(operation.getString("key"), operation.getString("operationType"));
                addPlugins(operation.getJSONArray("plugins"), op.getPlugins());
                node.getOperations().add(op);
            }
            metadata.getItems().add(node);
        }
        return metadata;
    }

    private static void addPlugins(JSONArray plugins, List<PluginMeta> target) {
        for (int i = 0; plugins != null && i < plugins.size(); i++) {
            JSONObject plugin = plugins.getJSONObject(i);
            target.add(new PluginMeta(plugin.getString("className"), !Boolean.FALSE.equals(plugin.getBoolean("enabled"))));
        }
    }
}
