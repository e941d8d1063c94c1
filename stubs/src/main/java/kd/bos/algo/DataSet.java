// Stand-in for the host platform: a forward-only set of query rows, all of one row type (the select fields).
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.DataStore;

public class DataSet implements Iterator<DynamicObject> {
    private final DynamicObjectType rowType;
    private final List<DynamicObject> rows;
    private int position;

    public DataSet(DynamicObjectType rowType, List<DynamicObject> rows) {
        this.rowType = rowType;
        this.rows = new ArrayList<>(rows);
    }

    public DynamicObjectType getRowType() {
        return rowType;
    }

    @Override
    public boolean hasNext() {
        return position < rows.size();
    }

    @Override
    public DynamicObject next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return rows.get(position++);
    }

    /** A new data set over copies of the rows not read yet; this one is left as it is. */
    public DataSet copy() {
        List<DynamicObject> copies = new ArrayList<>();
        for (int i = position; i < rows.size(); i++) {
            copies.add(DataStore.copy(rows.get(i)));
        }
        return new DataSet(rowType, copies);
    }

    /** A new data set of this one's unread rows followed by the other's, in this row type (columns matched by name); both are read up. */
    public DataSet union(DataSet other) {
        List<DynamicObject> all = new ArrayList<>();
        while (hasNext()) {
            all.add(next());
        }
        while (other.hasNext()) {
            DynamicObject row = other.next();
            all.add(row.getDynamicObjectType() == rowType ? row : retype(row));
        }
        return new DataSet(rowType, all);
    }

    private DynamicObject retype(DynamicObject row) {
        DynamicObject target = new DynamicObject(rowType);
        for (IDataEntityProperty property : rowType.getProperties()) {
            IDataEntityProperty source = row.getDynamicObjectType().getProperty(property.getName());
            if (source == null) {
                throw new IllegalArgumentException("union: column " + property.getName() + " is missing from the other data set");
            }
            target.set(property, row.get(source));
        }
        return target;
    }
}
