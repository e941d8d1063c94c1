// Stand-in for the host platform: the style of one grid cell (row, field key, fore colour).
package kd.bos.entity.report;

import java.io.Serializable;

public class CellStyle implements Serializable {
    private static final long serialVersionUID = 1L;
    private String foreColor;
    private String fieldKey;
    private int row;

    public String getForeColor() {
        return foreColor;
    }

    public void setForeColor(String foreColor) {
        this.foreColor = foreColor;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }
}
