// Stand-in for the host platform: a button of a form's design, bound to an operation, with its dropdown items.
package kd.bos.metadata.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.ControlAp;

public class ButtonAp extends ControlAp {
    private final String operationKey;
    private final LocaleString name;
    private final List<DropdownItem> dropdownItems = new ArrayList<>();

    public ButtonAp(String key, String visible, boolean invisible, String operationKey, LocaleString name) {
        super(key, visible, invisible);
        this.operationKey = operationKey;
        this.name = name;
    }

    public String getOperationKey() {
        return operationKey;
    }

    public LocaleString getName() {
        return name;
    }

    public List<DropdownItem> getDropdownItems() {
        return dropdownItems;
    }
}
