/*
 * Fills a flat tree with a base-data entity's fields and keeps the checked fields in the parent
 * page's cache. After binding, it reads the entity key from "baseDataKey" and earlier field ids
 * from "sheetbdfields". It adds one top-level node per field, then locks and checks the mandatory
 * ones. It re-checks earlier choices and caches the result. Every later check event rewrites that
 * cache entry as JSON holding the comma-joined ids and the joined node texts.
 */
package kd.hr.hies.formplugin;

import com.alibaba.fastjson.JSON;
import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeCheckEvent;
import kd.bos.form.control.events.TreeNodeCheckListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hies.common.HiesCommonRes;
import kd.hr.hies.common.util.MethodUtil;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.ObjectUtils;

/**
 * 基础数据字段选择列表插件
 */
@ExcludeFromJacocoGeneratedReport
public class BaseDataFieldListPlugin extends AbstractFormPlugin implements TreeNodeClickListener, TreeNodeCheckListener {

    public static final String KEY_TREEVIEW = "tv_fields";

    /**
     * treeview 选择字段
     */
    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);

        // The tree control is looked up by KEY_TREEVIEW, and this plugin registers itself for both
        // click and check events on it.
        TreeView tv = getView().getControl(KEY_TREEVIEW);
        tv.addTreeNodeClickListener(this);
        tv.addTreeNodeCheckListener(this);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 基础数据业务实体标识：以业务实体标识作为缓存缓存标识
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String baseDataKey = (String) formShowParameter.getCustomParam("baseDataKey");
        // Without a key nothing is shown and nothing is cached, since the cache entry is keyed by
        // it.
        if (StringUtils.isNotBlank(baseDataKey)) {
            String selectFieldValues = (String) formShowParameter.getCustomParam("sheetbdfields");
            this.fillTreeNodes(baseDataKey, selectFieldValues);
        }
    }

    @Override
    public void treeNodeCheck(TreeNodeCheckEvent e) {
        TreeView treeView = (TreeView) e.getSource();
        this.cacheSelectFields(treeView);
    }

    private void cacheSelectFields(TreeView treeView) {
        Map<String, String> selectFields = new HashMap<>(2);
        // 存储选择的字段值
        selectFields.put("selectfieldvalue", this.getCheckedNodeIds(treeView));
        // 存储选择的字段值名称
        selectFields.put("selectfieldname", this.getCheckedNodeTexts(treeView));
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String baseDataKey = (String) formShowParameter.getCustomParam("baseDataKey");
        // Writes into the parent view's page cache and replaces any earlier entry for the same
        // key, so the cache always holds the full current selection rather than a change.
        this.getView().getParentView().getPageCache().put(baseDataKey, JSON.toJSONString(selectFields));
    }

    private String getCheckedNodeTexts(TreeView treeView) {
        // Texts are joined with a full-width semicolon, not a comma; for example, nodes "Number"
        // and "Name" give "Number；Name".
        return Joiner.on("；").join(treeView.getTreeState().getCheckedNodes().stream()
                .map(temp -> (String)temp.get("text")).collect(Collectors.toList()));
    }

    private String getCheckedNodeIds(TreeView treeView) {
        // Ids are joined with commas, the same format fillTreeNodes splits when it restores a
        // selection.
        return String.join(",", treeView.getTreeState().getCheckedNodeIds());
    }

    private void fillTreeNodes(String baseDataKey, String selectFieldValues) {
        // 展示字段清单
        TreeView treeView = getView().getControl(KEY_TREEVIEW);

        Map<String, String> sortF7fields = MethodUtil.getSortF7fields(baseDataKey);
        if (MapUtils.isNotEmpty(sortF7fields)) {
            // The previous selection "a,b" becomes [a, b]; a blank value leaves the list empty, so
            // only the mandatory fields end up checked.
            List<String> selectFields = new ArrayList<>(0);
            if (StringUtils.isNotBlank(selectFieldValues)) {
                selectFields = Arrays.stream(selectFieldValues.split(",")).collect(Collectors.toList());
            }
            // Special case: exactly two fields, with non-empty labels for "person.number" and
            // "person.name". Every node is then locked and checked, and the previous selection is
            // ignored.
            if(sortF7fields.size() == 2 && ObjectUtils.isNotEmpty(sortF7fields.get("person.number")) && ObjectUtils.isNotEmpty(sortF7fields.get("person.name"))) {
                for (Map.Entry<String, String> entry : sortF7fields.entrySet()) {
                    String fieldId = entry.getKey();
                    // An empty parent id makes each field a top-level node; the field key is the
                    // node id and the map value is its text.
                    TreeNode rootNode = new TreeNode("", fieldId, entry.getValue());
                    rootNode.setDisabled(true);
                    treeView.addNode(rootNode);
                    // Each node is checked through both checkNode and treeNodeCheck, and then
                    // updateNode pushes its changed state, including the disabled flag, to the
                    // view.
                    treeView.checkNode(rootNode);
                    treeView.treeNodeCheck(rootNode.getParentid(), rootNode.getId(), true);
                    treeView.updateNode(rootNode);
                }
                // Caches at once, so the parent has the mandatory selection even if the user never
                // changes a check.
                this.cacheSelectFields(treeView);
                return;
            }
            // 动态添加节点
            for (Map.Entry<String, String> entry : sortF7fields.entrySet()) {
                String fieldId = entry.getKey();
                TreeNode rootNode = new TreeNode("", fieldId, entry.getValue());
                // "number" and "name" are always checked and locked, whatever the previous
                // selection holds.
                if ("number".equals(fieldId) || "name".equals(fieldId)) {
                    rootNode.setDisabled(true);
                    treeView.addNode(rootNode);
                    treeView.checkNode(rootNode);
                    treeView.treeNodeCheck(rootNode.getParentid(), rootNode.getId(), true);
                    treeView.updateNode(rootNode);
                    continue;
                }
                // Fields from the earlier selection come back checked but stay editable; all other
                // fields are added unchecked.
                if (selectFields.contains(fieldId)) {
                    treeView.addNode(rootNode);
                    treeView.checkNode(rootNode);
                    treeView.treeNodeCheck(rootNode.getParentid(), rootNode.getId(), true);
                    treeView.updateNode(rootNode);
                } else {
                    treeView.addNode(rootNode);
                }
            }
            // Caches the restored state for the same reason as in the special case above.
            this.cacheSelectFields(treeView);
        }
    }

    private void addDefTreeRootNode() {
        TreeNode root = new TreeNode("", "0",
                ResManager.loadKDString("字段列表", HiesCommonRes.BaseDataFieldListPlugin_0.resId(), "hrmp-hies-common"));
        TreeView tree = getView().getControl(KEY_TREEVIEW);
        tree.addNode(root);
    }

}
