// Stand-in for the host platform: a toolbar button of a form's or list's design.
package kd.bos.metadata.form.control;

import kd.bos.dataentity.entity.LocaleString;

public class BarItemAp extends ButtonAp {
    public BarItemAp(String key, String visible, boolean invisible, String operationKey, LocaleString name) {
        super(key, visible, invisible, operationKey, name);
    }
}
