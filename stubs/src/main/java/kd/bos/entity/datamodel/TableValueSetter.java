// Stand-in for the host platform: rows of values by field, for creating many entry rows at once.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TableValueSetter {
    private final Map<String, List<Object>> columns = new LinkedHashMap<>();

    public TableValueSetter() {
    }

    public TableValueSetter(String... fields) {
        for (String field : fields) {
            addField(field);
        }
    }

    public void addField(String field) {
        columns.putIfAbsent(field, new ArrayList<>());
    }

    /** Adds a row: the values follow the fields in the order they were added. */
    public void addRow(Object... values) {
        if (values.length > columns.size()) {
            throw new IllegalArgumentException("row of " + values.length + " values for the fields " + columns.keySet());
        }
        int row = getCount();
        int i = 0;
        for (List<Object> column : columns.values()) {
            while (column.size() < row) {
                column.add(null);
            }
            column.add(i < values.length ? values[i] : null);
            i++;
        }
    }

    /** Stand-in: the fields in order. */
    public List<String> getFields() {
        return new ArrayList<>(columns.keySet());
    }

    /** Stand-in: the number of rows. */
    public int getCount() {
        int count = 0;
        for (List<Object> column : columns.values()) {
            count = Math.max(count, column.size());
        }
        return count;
    }

    /** Stand-in: the value of a field in a row (null when not given). */
    public Object get(String field, int row) {
        List<Object> column = columns.get(field);
        return column == null || row >= column.size() ? null : column.get(row);
    }
}
