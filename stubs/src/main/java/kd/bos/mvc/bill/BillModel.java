// Stand-in for the host platform: the model of a bill form.
package kd.bos.mvc.bill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;

public class BillModel extends AbstractFormDataModel implements IDataModel {
    public BillModel(String entityId) {
        super(entityId);
    }

    public DynamicObject getEntryEntity(String entryKey, int row) {
        return getEntryRowEntity(entryKey, row);
    }
}
