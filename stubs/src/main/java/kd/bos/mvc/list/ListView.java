// Stand-in for the host platform: the view of a list ("bos_list") of a bill form's data.
package kd.bos.mvc.list;

import kd.bos.form.AbstractFormView;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;

public class ListView extends AbstractFormView implements IListView {
    private final String billFormId;

    public ListView(FormShowParameter parameter, IFormView parent) {
        super(parameter, parent);
        this.billFormId = parameter instanceof ListShowParameter ? ((ListShowParameter) parameter).getBillFormId() : null;
    }

    @Override
    public String getBillFormId() {
        return billFormId;
    }

    /** The entity of the listed bill form (its layout's entity). */
    public String getEntityTypeId() {
        FormConfig config = FormMetadataCache.getFormConfig(billFormId);
        return config == null ? billFormId : config.getEntityTypeId();
    }

    @Override
    public String getEntityId() {
        return getEntityTypeId();
    }
}
