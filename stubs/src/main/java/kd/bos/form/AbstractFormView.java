/*
 * Stand-in for the host platform: the one view implementation. A view is built from its form's layout
 * (FormLayout): a model of the layout's entity, the layout's controls by key, a page cache and the layout's
 * plug-ins. initialize runs the plug-ins in the host's order (initialize, registerListener, beforeBindData,
 * afterBindData). Every view is registered by its page id, so getView(pageId) finds any of them.
 * What the host would show the user is recorded and readable through the stand-in getters; the user's
 * actions are the stand-in methods click, treeNodeCheck, setValue and setEntryCurrentRow.
 */
package kd.bos.form;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.container.Container;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.mvc.bill.BillModel;
import kd.bos.mvc.list.ListView;

public class AbstractFormView implements IFormView {
    private static final Map<String, IFormView> VIEWS = new ConcurrentHashMap<>();

    private final String pageId;
    private final FormLayout layout;
    private final IFormView parent;
    private final AbstractFormDataModel model;
    private final Map<String, Control> controls = new ConcurrentHashMap<>();
    private final Map<String, String> pageCache = Collections.synchronizedMap(new LinkedHashMap<>());
    private final IPageCache pageCacheService = new IPageCache() {
        @Override
        public String get(String key) {
            return pageCache.get(key);
        }

        @Override
        public void put(String key, String value) {
            if (value == null) {
                pageCache.remove(key);
            } else {
                pageCache.put(key, value);
            }
        }
    };
    private final List<IFormPlugin> plugins = new ArrayList<>();
    private final ClientProxy clientProxy = new ClientProxy();
    private FormShowParameter showParameter;
    private boolean initialized;

    private final List<String> tipNotifications = Collections.synchronizedList(new ArrayList<>());
    private final List<String> errorNotifications = Collections.synchronizedList(new ArrayList<>());
    private final List<Confirm> confirms = Collections.synchronizedList(new ArrayList<>());
    private final List<IFormView> sentFormActions = Collections.synchronizedList(new ArrayList<>());
    private final List<FormShowParameter> shownForms = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Boolean> enabled = new ConcurrentHashMap<>();
    private volatile Object returnedData;
    private volatile boolean closed;

    /** Builds the view of the parameter's form (not yet initialized) and registers it by its page id. */
    protected AbstractFormView(FormShowParameter parameter, IFormView parent) {
        if (parameter.getFormId() == null) {
            throw new IllegalArgumentException("a form is shown without a form id");
        }
        if (parameter.getPageId() == null || VIEWS.containsKey(parameter.getPageId())) {
            parameter.setPageId(UUID.randomUUID().toString().replace("-", ""));
        }
        this.pageId = parameter.getPageId();
        this.showParameter = parameter;
        this.parent = parent;
        this.layout = FormLayout.of(parameter.getFormId());
        this.model = new BillModel(layout.getEntityId());
        for (Control control : layout.createControls()) {
            registerControl(control);
        }
        VIEWS.put(pageId, this);
    }

    /** The view of a parameter: a ListView for "bos_list", else a plain view. */
    static AbstractFormView create(FormShowParameter parameter, IFormView parent) {
        return "bos_list".equals(parameter.getFormId()) ? new ListView(parameter, parent) : new AbstractFormView(parameter, parent);
    }

    /** Stand-in: makes a control (and what it holds) part of this view. */
    public void registerControl(Control control) {
        control.setView(this);
        controls.put(control.getKey(), control);
        if (control instanceof Container) {
            for (Control item : ((Container) control).getItems()) {
                registerControl(item);
            }
        }
    }

    /** Stand-in: removes a control (and what it holds) from this view. */
    public void unregisterControl(Control control) {
        controls.remove(control.getKey(), control);
        if (control instanceof Container) {
            for (Control item : ((Container) control).getItems()) {
                unregisterControl(item);
            }
        }
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    public IFormView getView(String pageId) {
        return pageId == null ? null : VIEWS.get(pageId);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public IPageCache getPageCache() {
        return pageCacheService;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    @Override
    public String getEntityId() {
        return layout.getEntityId();
    }

    /** The page cache for IPageCache, the model for IDataModel, else null. */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> serviceType) {
        if (serviceType == IPageCache.class) {
            return (T) pageCacheService;
        }
        if (serviceType == IDataModel.class) {
            return (T) model;
        }
        return null;
    }

    public ClientProxy getClientProxy() {
        return clientProxy;
    }

    /** Creates the layout's plug-ins, gives them this view and runs them: initialize, registerListener, beforeBindData, afterBindData. */
    @Override
    public void initialize(FormShowParameter parameter) {
        if (initialized) {
            return;
        }
        initialized = true;
        if (parameter != showParameter) {
            parameter.setPageId(pageId);
            showParameter = parameter;
        }
        for (String className : layout.getPlugins()) {
            IFormPlugin plugin;
            try {
                plugin = (IFormPlugin) Class.forName(className).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create plug-in " + className + " of form " + showParameter.getFormId(), e);
            }
            plugin.setView(this);
            plugins.add(plugin);
        }
        EventObject event = new EventObject(this);
        plugins.forEach(IFormPlugin::initialize);
        plugins.forEach(plugin -> plugin.registerListener(event));
        plugins.forEach(plugin -> plugin.beforeBindData(event));
        plugins.forEach(plugin -> plugin.afterBindData(event));
    }

    /** Shows a form as a child of this view (a ListView for "bos_list"); inside a container when the open style says so. */
    @Override
    public void showForm(FormShowParameter parameter) {
        AbstractFormView child = create(parameter, this);
        if (parameter.getOpenStyle().getShowType() == ShowType.InContainer) {
            Control target = controls.get(String.valueOf(parameter.getOpenStyle().getTargetKey()));
            if (!(target instanceof Container)) {
                throw new IllegalArgumentException("form " + showParameter.getFormId() + " has no container "
                        + parameter.getOpenStyle().getTargetKey());
            }
            ((Container) target).setShownPageId(child.getPageId());
        }
        shownForms.add(parameter);
        child.initialize(parameter);
    }

    @Override
    public void updateView(String key) {
        // nothing is rendered: the model already holds the value
    }

    @Override
    public void updateView(String key, int row) {
        // nothing is rendered: the model already holds the value
    }

    @Override
    public void setEnable(Boolean enable, int row, String... keys) {
        for (String key : keys) {
            enabled.put(key + "#" + row, enable);
        }
    }

    @Override
    public void sendFormAction(IFormView view) {
        sentFormActions.add(view);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options) {
        confirms.add(new Confirm(message, options));
    }

    @Override
    public void showTipNotification(String message) {
        tipNotifications.add(message);
    }

    @Override
    public void showErrorNotification(String message) {
        errorNotifications.add(message);
    }

    @Override
    public void returnDataToParent(Object data) {
        returnedData = data;
    }

    @Override
    public void close() {
        closed = true;
    }

    // ---- the user's actions (stand-in) ----

    /**
     * The user clicks a control: its click listeners get beforeClick; when one cancels, nothing more happens
     * (false). A button bound to an operation then runs it: every plug-in gets beforeDoOperation and
     * afterDoOperation with a FormOperate of that key. Last the listeners get click.
     */
    public boolean click(String key) {
        Control control = controls.get(key);
        if (control == null) {
            throw new IllegalArgumentException("form " + showParameter.getFormId() + " has no control " + key);
        }
        if (closed) {
            throw new IllegalStateException("form " + showParameter.getFormId() + " is closed");
        }
        List<IFormPlugin> listeners = control.getClickListeners();
        BeforeClickEvent beforeClick = new BeforeClickEvent(control);
        for (IFormPlugin listener : listeners) {
            listener.beforeClick(beforeClick);
        }
        if (beforeClick.isCancel()) {
            return false;
        }
        String operationKey = control instanceof Button ? ((Button) control).getOperationKey() : null;
        if (operationKey != null) {
            FormOperate operate = new FormOperate(operationKey);
            BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
            plugins.forEach(plugin -> plugin.beforeDoOperation(before));
            AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate);
            plugins.forEach(plugin -> plugin.afterDoOperation(after));
        }
        EventObject click = new EventObject(control);
        for (IFormPlugin listener : listeners) {
            listener.click(click);
        }
        return true;
    }

    /** The user checks or unchecks a node of a tree (see TreeView.userCheck); false when the node is disabled. */
    public boolean treeNodeCheck(String treeKey, String nodeId, boolean checked) {
        Control control = controls.get(treeKey);
        if (!(control instanceof TreeView)) {
            throw new IllegalArgumentException("form " + showParameter.getFormId() + " has no tree " + treeKey);
        }
        return ((TreeView) control).userCheck(nodeId, checked);
    }

    /** The user enters a value into a header field, or into an entry field of the current row. */
    public void setValue(String key, Object value) {
        model.setValue(key, value, -1);
    }

    /** The user enters a value into an entry field of a row (a header field ignores the row). */
    public void setValue(String key, Object value, int row) {
        model.setValue(key, value, row);
    }

    /** The user focuses a row of an entry. */
    public void setEntryCurrentRow(String entryKey, int row) {
        model.setEntryCurrentRowIndex(entryKey, row);
    }

    // ---- what the host showed (stand-in getters) ----

    public String getPageId() {
        return pageId;
    }

    public List<String> getTipNotifications() {
        return copy(tipNotifications);
    }

    public List<String> getErrorNotifications() {
        return copy(errorNotifications);
    }

    public List<Confirm> getConfirms() {
        return copy(confirms);
    }

    /** The data last returned to the parent, or null. */
    public Object getReturnedData() {
        return returnedData;
    }

    public boolean isClosed() {
        return closed;
    }

    /** The views whose changes were sent through this view, in order. */
    public List<IFormView> getSentFormActions() {
        return copy(sentFormActions);
    }

    /** The form last shown from this view, or null. */
    public FormShowParameter getLastShownForm() {
        synchronized (shownForms) {
            return shownForms.isEmpty() ? null : shownForms.get(shownForms.size() - 1);
        }
    }

    /** Whether setEnable last enabled (true) or disabled (false) a key in a row; null when never set. */
    public Boolean getEnabled(String key, int row) {
        return enabled.get(key + "#" + row);
    }

    /** The page cache's entries, in the order first put. */
    public Map<String, String> getPageCacheEntries() {
        synchronized (pageCache) {
            return new LinkedHashMap<>(pageCache);
        }
    }

    private static <T> List<T> copy(List<T> list) {
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    /** A confirm shown to the user. */
    public static class Confirm {
        private final String message;
        private final MessageBoxOptions options;

        Confirm(String message, MessageBoxOptions options) {
            this.message = message;
            this.options = options;
        }

        public String getMessage() {
            return message;
        }

        @Override
        public String toString() {
            return message + " [" + options + "]";
        }
    }
}
