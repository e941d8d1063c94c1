// Stand-in for the host platform: a tree; holds the nodes added and which are checked.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeCheckEvent;
import kd.bos.form.control.events.TreeNodeCheckListener;
import kd.bos.form.control.events.TreeNodeClickListener;

public class TreeView extends Control {
    private final List<TreeNodeCheckListener> checkListeners = new CopyOnWriteArrayList<>();
    private final Map<String, TreeNode> nodes = new LinkedHashMap<>();
    private final Set<String> checked = new LinkedHashSet<>();

    public TreeView(String key) {
        super(key);
    }

    public void addTreeNodeClickListener(TreeNodeClickListener listener) {
        // the stand-in raises no node clicks
    }

    public void addTreeNodeCheckListener(TreeNodeCheckListener listener) {
        checkListeners.add(listener);
    }

    /** Adds a node and its children. */
    public synchronized void addNode(TreeNode node) {
        nodes.put(node.getId(), node);
        if (node.getChildren() != null) {
            for (TreeNode child : node.getChildren()) {
                addNode(child);
            }
        }
    }

    public synchronized void checkNode(TreeNode node) {
        checked.add(node.getId());
    }

    public synchronized void uncheckNode(String nodeId) {
        checked.remove(nodeId);
    }

    /** Sets the check state of a node from code (no event is raised). */
    public synchronized void treeNodeCheck(String parentId, String nodeId, boolean check) {
        if (check) {
            checked.add(nodeId);
        } else {
            checked.remove(nodeId);
        }
    }

    /** Sends a node's changed state (text, disabled) to the tree. */
    public synchronized void updateNode(TreeNode node) {
        nodes.put(node.getId(), node);
    }

    public synchronized void updateNodes(List<TreeNode> changed) {
        for (TreeNode node : changed) {
            updateNode(node);
        }
    }

    public synchronized TreeState getTreeState() {
        List<Map<String, Object>> checkedNodes = new ArrayList<>();
        for (String id : checked) {
            TreeNode node = nodes.get(id);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", id);
            item.put("parentid", node == null ? null : node.getParentid());
            item.put("text", node == null ? null : node.getText());
            checkedNodes.add(item);
        }
        return new TreeState(new ArrayList<>(checked), checkedNodes);
    }

    /**
     * Stand-in for the user checking or unchecking a node: the state changes and the check listeners get a
     * TreeNodeCheckEvent. A disabled node cannot be changed by the user: false, nothing happens.
     */
    public boolean userCheck(String nodeId, boolean check) {
        synchronized (this) {
            TreeNode node = nodes.get(nodeId);
            if (node == null) {
                throw new IllegalArgumentException("tree " + getKey() + " has no node " + nodeId);
            }
            if (node.isDisabled()) {
                return false;
            }
            treeNodeCheck(node.getParentid(), nodeId, check);
        }
        TreeNodeCheckEvent event = new TreeNodeCheckEvent(this);
        for (TreeNodeCheckListener listener : checkListeners) {
            listener.treeNodeCheck(event);
        }
        return true;
    }

    /** Stand-in: every node held (children included), in the order added. */
    public synchronized List<TreeNode> getNodes() {
        return new ArrayList<>(nodes.values());
    }

    /** Stand-in: the node of an id, or null. */
    public synchronized TreeNode getNode(String id) {
        return nodes.get(id);
    }

    /** Stand-in: whether a node is checked. */
    public synchronized boolean isChecked(String id) {
        return checked.contains(id);
    }

    /** The checked state of a tree. */
    public static class TreeState {
        private final List<String> checkedNodeIds;
        private final List<Map<String, Object>> checkedNodes;

        TreeState(List<String> checkedNodeIds, List<Map<String, Object>> checkedNodes) {
            this.checkedNodeIds = checkedNodeIds;
            this.checkedNodes = checkedNodes;
        }

        public List<String> getCheckedNodeIds() {
            return checkedNodeIds;
        }

        /** Each checked node as {"id", "parentid", "text"}. */
        public List<Map<String, Object>> getCheckedNodes() {
            return checkedNodes;
        }
    }
}
