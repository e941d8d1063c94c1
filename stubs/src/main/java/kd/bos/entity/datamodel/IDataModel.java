// Stand-in for the host platform: the data of a form: header fields, and entries with rows.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface IDataModel {
    Object getValue(String key);

    Object getValue(String key, int row);

    void setValue(String key, Object value, int row);

    DynamicObjectCollection getEntryEntity(String entryKey);

    int getEntryRowCount(String entryKey);

    DynamicObject getEntryRowEntity(String entryKey, int row);

    int getEntryCurrentRowIndex(String entryKey);

    void beginInit();

    void endInit();

    int createNewEntryRow(String entryKey, int row, DynamicObject data);

    int createNewEntryRow(String entryKey, DynamicObject data);

    void deleteEntryData(String entryKey);

    void deleteEntryRow(String entryKey, int row);

    void deleteEntryRows(String entryKey, int[] rows);

    void updateEntryCache(DynamicObjectCollection rows);
}
