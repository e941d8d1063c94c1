// Stand-in for the host platform: a shown form: its model, controls, page cache, parent and what it shows the user.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;

public interface IFormView {
    IDataModel getModel();

    IFormView getParentView();

    IFormView getView(String pageId);

    <T> T getControl(String key);

    IPageCache getPageCache();

    FormShowParameter getFormShowParameter();

    String getEntityId();

    <T> T getService(Class<T> serviceType);

    void initialize(FormShowParameter parameter);

    void showForm(FormShowParameter parameter);

    void updateView(String key);

    void updateView(String key, int row);

    void setEnable(Boolean enable, int row, String... keys);

    void sendFormAction(IFormView view);

    void showConfirm(String message, MessageBoxOptions options);

    void showTipNotification(String message);

    void showErrorNotification(String message);

    void returnDataToParent(Object data);

    void close();
}
