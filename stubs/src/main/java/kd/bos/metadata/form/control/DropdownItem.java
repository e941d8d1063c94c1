// Stand-in for the host platform: an item of a button's dropdown, bound to an operation.
package kd.bos.metadata.form.control;

import kd.bos.dataentity.entity.LocaleString;

public class DropdownItem {
    private final String key;
    private final String visible;
    private final String operationKey;
    private final LocaleString title;

    public DropdownItem(String key, String visible, String operationKey, LocaleString title) {
        this.key = key;
        this.visible = visible;
        this.operationKey = operationKey;
        this.title = title;
    }

    public String getKey() {
        return key;
    }

    /** The comma-separated states the item is shown in; empty when it is shown in none. */
    public String getVisible() {
        return visible;
    }

    public String getOperationKey() {
        return operationKey;
    }

    public LocaleString getTitle() {
        return title;
    }
}
