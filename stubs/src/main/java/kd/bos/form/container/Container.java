// Stand-in for the host platform: a control holding controls; controls added at run time join the view, and a form shown in it is recorded.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.form.AbstractFormView;
import kd.bos.form.control.Control;

public class Container extends Control {
    private final List<Control> items = new CopyOnWriteArrayList<>();
    private volatile String shownPageId;

    public Container(String key) {
        super(key);
    }

    public void addControls(List<? extends Control> controls) {
        for (Control control : controls) {
            items.add(control);
            if (getView() instanceof AbstractFormView) {
                ((AbstractFormView) getView()).registerControl(control);
            }
        }
    }

    /** Removes the items of these keys (and what they hold) from the container and the view. */
    protected List<String> removeControls(String... keys) {
        List<String> removed = new ArrayList<>();
        for (String key : keys) {
            for (Control control : items) {
                if (control.getKey().equals(key)) {
                    items.remove(control);
                    removed.add(key);
                    if (getView() instanceof AbstractFormView) {
                        ((AbstractFormView) getView()).unregisterControl(control);
                    }
                }
            }
        }
        return removed;
    }

    /** Stand-in: the controls held, in order. */
    public List<Control> getItems() {
        return new ArrayList<>(items);
    }

    /** Stand-in: the page id of the form last shown inside this container, or null. */
    public String getShownPageId() {
        return shownPageId;
    }

    public void setShownPageId(String shownPageId) {
        this.shownPageId = shownPageId;
    }
}
