// Stand-in for the host platform: the grid of a tree entry, collapsed or expanded.
package kd.bos.form.control;

public class TreeEntryGrid extends AbstractGrid {
    private volatile boolean collapse = true;

    public TreeEntryGrid(String key) {
        super(key);
    }

    public void setCollapse(boolean collapse) {
        this.collapse = collapse;
    }

    /** Stand-in: whether the tree rows are shown collapsed. */
    public boolean isCollapse() {
        return collapse;
    }
}
