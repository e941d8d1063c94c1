// Stand-in for the host platform: the style of one grid cell; only its row is kept, as nothing reads the rest.
package kd.bos.entity.report;

import java.io.Serializable;

public class CellStyle implements Serializable {
    private static final long serialVersionUID = 1L;
    private int row;

    public void setForeColor(String foreColor) {
        // nothing draws the cell
    }

    public void setFieldKey(String fieldKey) {
        // nothing draws the cell
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }
}
