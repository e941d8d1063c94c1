// Stand-in for the host platform: a tab control; its items are the tab pages; records deleted pages and the active one.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Tab extends Container {
    private final List<String> deletedKeys = new CopyOnWriteArrayList<>();
    private volatile String activeTab;

    public Tab(String key) {
        super(key);
    }

    public void deleteControls(String... keys) {
        deletedKeys.addAll(removeControls(keys));
    }

    public void activeTab(String key) {
        this.activeTab = key;
    }

    /** Stand-in: the key of the tab page last activated, or null. */
    public String getActiveTab() {
        return activeTab;
    }

    /** Stand-in: the keys of the tab pages deleted, in order. */
    public List<String> getDeletedKeys() {
        return new ArrayList<>(deletedKeys);
    }
}
