/*
 * Wraps one streaming POI workbook and hands out cell styles made from it, either fresh defaults
 * or copies of an existing style, with the number format optionally replaced. Every style and
 * data-format index comes from the same wrapped workbook, so the results only belong to that
 * workbook. setFormat and setDecimalFormat change a style in place, and the buildNewStyle variants
 * build a style first and then apply one of them.
 */
package kd.hr.hies.business.excel;

import kd.hr.hbp.common.util.HRAssert;
import kd.sdk.annotation.SdkPublic;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

/**
 * @Desc sheet样式处理类 <br/>
 */
@SdkPublic(scriptName = "sheet样式处理类")
public class SheetStyle {
    private SXSSFWorkbook wb;

    public SheetStyle(SXSSFWorkbook wb) {
        this.wb = wb;
    }

    /**
     * 创建新的默认样式
     *
     * @return 新建样式
     */
    public CellStyle createCellStyle() {
        return wb.createCellStyle();
    }

    /**
     * 基于原有样式创建新样式
     *
     * @param oriStyle 原有样式
     * @param isClone  是否克隆原有样式
     * @return 新建样式
     */
    public CellStyle buildNewStyle(CellStyle oriStyle, boolean isClone) {
        if (isClone) {
            HRAssert.notNull(oriStyle, "parameter[oriStyle] is not allowed to be empty");
            return cloneStyle(oriStyle);
        }
        return wb.createCellStyle();
    }

    /**
     * 基于原有样式创建新样式, 并修改数据格式
     *
     * @param isClone 是否克隆原有样式
     * @param format  数据格式
     * @return
     */
    public CellStyle buildNewStyle4Format(CellStyle oriStyle, boolean isClone, String format) {
        HRAssert.notEmpty(format, "parameter[format] is not allowed to be empty");
        CellStyle newCellStyle = buildNewStyle(oriStyle, isClone);
        setFormat(newCellStyle, format);
        return newCellStyle;
    }

    /**
     * 基于原有样式创建新样式, 并修改数据精度
     *
     * @param isClone 是否克隆原有样式
     * @param scale   新精度
     * @return
     */
    public CellStyle buildNewStyle4DecimalFormat(CellStyle oriStyle, boolean isClone, int scale) {
        CellStyle newCellStyle;
        if (isClone) {
            newCellStyle = cloneStyle(oriStyle);
        } else {
            newCellStyle = wb.createCellStyle();
        }
        setDecimalFormat(newCellStyle, scale);
        return newCellStyle;
    }

    /**
     * 克隆样式
     *
     * @param oriStyle 原有样式
     * @return
     */
    private CellStyle cloneStyle(CellStyle oriStyle) {
        // The copy is registered in the wrapped workbook first and then takes its attributes from
        // oriStyle, which may belong to another workbook.
        CellStyle cellStyleTemp = wb.createCellStyle();
        cellStyleTemp.cloneStyleFrom(oriStyle);
        return cellStyleTemp;
    }

    /**
     * 设置数据格式
     *
     * @param style  原有样式
     * @param format 新格式
     */
    public void setFormat(CellStyle style, String format) {
        style.setDataFormat(wb.createDataFormat().getFormat(format));
    }

    /**
     * 设置数据精度
     *
     * @param style 原有样式
     * @param scale 新精度
     */
    public void setDecimalFormat(CellStyle style, int scale) {
        String dataFormatString = style.getDataFormatString();
        int dotInx = dataFormatString.indexOf(".");
        if (dotInx >= 0) {
            dataFormatString = dataFormatString.substring(0, dotInx);
        }
        if ("General".equalsIgnoreCase(dataFormatString)) {
            dataFormatString = "0";
        }
        String format = dataFormatString.concat(".00").
                replaceAll("\\.00", scale > 0 ? String.format(".%0" + scale + "d", 0) : "");
        style.setDataFormat(wb.createDataFormat().getFormat(format));
    }

    /**
     * 基于原有样式创建新样式, 并修改数据格式为 General(常规), 即字符串格式
     *
     * @param oriStyle 原有样式
     * @param isClone  是否克隆原有样式
     * @return
     */
    public CellStyle buildGeneralTextStyle(CellStyle oriStyle, boolean isClone) {
        // Here oriStyle is checked only when isClone is true, as in buildNewStyle.
        CellStyle newCellStyle = buildNewStyle(oriStyle, isClone);
        // 设置为字符串格式
        newCellStyle.setDataFormat(wb.createDataFormat().getFormat("General"));
        return newCellStyle;
    }
}
