// Stand-in for the host platform: a form plug-in; the view calls these in the host's order.
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;

public interface IFormPlugin {
    void setView(IFormView view);

    void initialize();

    void registerListener(EventObject e);

    void beforeBindData(EventObject e);

    void afterBindData(EventObject e);

    void beforeClick(BeforeClickEvent e);

    void click(EventObject e);

    void beforeDoOperation(BeforeDoOperationEventArgs e);

    void afterDoOperation(AfterDoOperationEventArgs e);
}
