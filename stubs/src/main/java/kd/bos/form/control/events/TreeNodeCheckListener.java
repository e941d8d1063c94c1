// Stand-in for the host platform: listens to the user's tree node checks.
package kd.bos.form.control.events;

public interface TreeNodeCheckListener {
    void treeNodeCheck(TreeNodeCheckEvent e);
}
