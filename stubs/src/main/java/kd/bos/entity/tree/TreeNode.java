// Stand-in for the host platform: a tree node (a JSON bean); nodes are equal when their ids are.
package kd.bos.entity.tree;

import java.util.List;
import java.util.Objects;

public class TreeNode {
    private String parentid;
    private String id;
    private String text;
    private List<TreeNode> children;
    private boolean disabled;

    public TreeNode() {
    }

    public TreeNode(String parentId, String id, String text) {
        this.parentid = parentId;
        this.id = id;
        this.text = text;
    }

    public String getParentid() {
        return parentid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public void setChildren(List<TreeNode> children) {
        this.children = children;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof TreeNode && Objects.equals(id, ((TreeNode) other).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public String toString() {
        return id + "(" + text + ")";
    }
}
