// Stand-in for the host platform: the grid of an entry; records the cell styles and the operate items hidden per row.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.entity.report.CellStyle;

public class AbstractGrid extends Control {
    private volatile List<CellStyle> cellStyles = Collections.emptyList();
    private final Map<String, List<String>> hiddenOperateItems = new ConcurrentHashMap<>();

    public AbstractGrid(String key) {
        super(key);
    }

    /** Hides operate items (e.g. "delete") of the operation column in one row. */
    public void hideOperateItems(String operationColumnKey, int row, List<String> items) {
        hiddenOperateItems.put(operationColumnKey + "#" + row, new ArrayList<>(items));
    }

    public void setCellStyle(List<CellStyle> styles) {
        this.cellStyles = new ArrayList<>(styles);
    }

    /** Stand-in: the cell styles last set. */
    public List<CellStyle> getCellStyles() {
        return cellStyles;
    }

    /** Stand-in: the operate items hidden in a row of an operation column (empty when none). */
    public List<String> getHiddenOperateItems(String operationColumnKey, int row) {
        return hiddenOperateItems.getOrDefault(operationColumnKey + "#" + row, Collections.emptyList());
    }
}
