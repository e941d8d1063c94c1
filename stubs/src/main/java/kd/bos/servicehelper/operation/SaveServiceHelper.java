// Stand-in for the host platform: writes changed objects back to the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.exception.KDBizException;
import kd.bos.orm.DataStore;

public class SaveServiceHelper {
    /**
     * Updates the stored object with the same primary key: every property written on the given object since it
     * was made or loaded replaces the stored value, the others keep theirs. An unknown primary key fails.
     */
    public static void update(DynamicObject object) {
        DynamicObjectType type = object.getDynamicObjectType();
        Object pk = object.getPkValue();
        DynamicObject stored = DataStore.loadSingle(type.getName(), pk);
        if (stored == null) {
            throw new KDBizException("update failed: " + type.getName() + " has no data with id " + pk);
        }
        for (String name : object.getDataEntityState().getDirtyProperties()) {
            IDataEntityProperty property = type.getProperty(name);
            if (property != null && property != type.getPrimaryKey()) {
                stored.set(name, object.get(property));
            }
        }
        DataStore.save(stored);
        object.getDataEntityState().setFromDatabase(true);
        object.getDataEntityState().setPkSnapshot(pk);
        object.getDataEntityState().getDirtyProperties().clear();
    }
}
