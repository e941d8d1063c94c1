// Stand-in for the host platform: a control of a view, known by its key; plug-ins listen to its clicks.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.form.IFormView;
import kd.bos.form.plugin.IFormPlugin;

public class Control {
    private final String key;
    private IFormView view;
    private final List<IFormPlugin> clickListeners = new CopyOnWriteArrayList<>();

    public Control(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /** Stand-in: the view the control belongs to (set when the view registers it). */
    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public void addClickListener(IFormPlugin listener) {
        if (!clickListeners.contains(listener)) {
            clickListeners.add(listener);
        }
    }

    /** Stand-in: the plug-ins that get this control's beforeClick and click. */
    public List<IFormPlugin> getClickListeners() {
        return new ArrayList<>(clickListeners);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + key + ")";
    }
}
