// Stand-in for the host platform: raised after an operation ran; the source is the FormOperate.
package kd.bos.form.events;

import java.util.EventObject;

public class AfterDoOperationEventArgs extends EventObject {
    private static final long serialVersionUID = 1L;

    public AfterDoOperationEventArgs(Object source) {
        super(source);
    }
}
