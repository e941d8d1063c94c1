// Stand-in for the host platform: turns query results into data objects.
package kd.bos.orm.impl;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class ORMUtil {
    /** The unread rows of the data set (it is read up), keeping its row type: one property per select field. */
    public static DynamicObjectCollection toDynamicObjectCollection(DataSet dataSet, String entityNumber) {
        DynamicObjectCollection rows = new DynamicObjectCollection(dataSet.getRowType());
        while (dataSet.hasNext()) {
            rows.add(dataSet.next());
        }
        return rows;
    }
}
