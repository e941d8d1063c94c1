// Stand-in for the host platform: raised when the user checks or unchecks a tree node; the source is the TreeView.
package kd.bos.form.control.events;

import java.util.EventObject;

public class TreeNodeCheckEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    public TreeNodeCheckEvent(Object source) {
        super(source);
    }
}
