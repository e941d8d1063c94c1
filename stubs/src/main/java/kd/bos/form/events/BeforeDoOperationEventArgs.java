// Stand-in for the host platform: raised before an operation runs; the source is the FormOperate.
package kd.bos.form.events;

import java.util.EventObject;

public class BeforeDoOperationEventArgs extends EventObject {
    private static final long serialVersionUID = 1L;

    public BeforeDoOperationEventArgs(Object source) {
        super(source);
    }
}
