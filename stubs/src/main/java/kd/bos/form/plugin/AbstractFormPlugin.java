// Stand-in for the host platform: base of form plug-ins; its events do nothing until a plug-in overrides them.
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;

/**
 * Keeps the view it is given and passes getModel and getControl through to it, so setView must
 * come first; every event method here has an empty body.
 */
public class AbstractFormPlugin implements IFormPlugin {
    private IFormView view;

    @Override
    public void setView(IFormView view) {
        this.view = view;
    }

    public IFormView getView() {
        return view;
    }

    public IDataModel getModel() {
        return view.getModel();
    }

    public <T> T getControl(String key) {
        return view.getControl(key);
    }

    /** Makes this plug-in a click listener of the controls; a key the layout lacks fails. */
    public void addClickListeners(String... keys) {
        for (String key : keys) {
            Control control = view.getControl(key);
            if (control == null) {
                throw new IllegalStateException("form " + view.getFormShowParameter().getFormId() + " has no control " + key);
            }
            control.addClickListener(this);
        }
    }

    @Override
    public void initialize() {
    }

    @Override
    public void registerListener(EventObject e) {
    }

    @Override
    public void beforeBindData(EventObject e) {
    }

    @Override
    public void afterBindData(EventObject e) {
    }

    @Override
    public void beforeClick(BeforeClickEvent e) {
    }

    @Override
    public void click(EventObject e) {
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
    }
}
