/*
 * SheetStyle: new, cloned, formatted, decimal-scaled and General-text cell styles, and its argument checks.
 */
package kd.hr.hies.business.excel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;

class SheetStyleTest {

	@Test
	void styles() throws Exception {
		// A second workbook supplies the source style, so the test can check that a clone lands in
		// the SheetStyle's own workbook.
		try (SXSSFWorkbook wb = new SXSSFWorkbook(); SXSSFWorkbook other = new SXSSFWorkbook()) {
			SheetStyle sheetStyle = new SheetStyle(wb);
			CellStyle general = sheetStyle.createCellStyle();
			assertEquals("General", general.getDataFormatString());
			CellStyle date = other.createCellStyle();
			date.setDataFormat(other.createDataFormat().getFormat("yyyy-MM-dd"));
			date.setWrapText(true);
			// With true the clone keeps the source's data format and wrap setting; with false it
			// falls back to General.
			CellStyle cloned = sheetStyle.buildNewStyle(date, true);
			assertEquals("yyyy-MM-dd", cloned.getDataFormatString());
			assertTrue(cloned.getWrapText());
			assertEquals(wb.getCellStyleAt(cloned.getIndex()), cloned);
			assertEquals("General", sheetStyle.buildNewStyle(date, false).getDataFormatString());
			// A null base with a format string still yields a new style carrying that format.
			CellStyle format = sheetStyle.buildNewStyle4Format(null, false, "#,##0.000");
			assertEquals("#,##0.000", format.getDataFormatString());
			// The decimal scale replaces the decimal part and keeps the base's grouping: a General
			// base with 2 gives "0.00", and "#,##0.000" with 2 gives "#,##0.00" and with 0 gives
			// "#,##0", with no point.
			assertEquals("0.00", sheetStyle.buildNewStyle4DecimalFormat(general, true, 2).getDataFormatString());
			assertEquals("0", sheetStyle.buildNewStyle4DecimalFormat(null, false, 0).getDataFormatString());
			assertEquals("#,##0.00", sheetStyle.buildNewStyle4DecimalFormat(format, true, 2).getDataFormatString());
			assertEquals("#,##0", sheetStyle.buildNewStyle4DecimalFormat(format, true, 0).getDataFormatString());
			// Deriving new styles leaves the base style's format untouched.
			assertEquals("#,##0.000", format.getDataFormatString());
			CellStyle text = sheetStyle.buildGeneralTextStyle(format, true);
			assertEquals("General", text.getDataFormatString());
			assertEquals("General", sheetStyle.buildGeneralTextStyle(null, false).getDataFormatString());
			// An empty format string throws, and so does a null base when the flag is true; a null
			// base with false is allowed.
			assertThrows(KDBizException.class, () -> sheetStyle.buildNewStyle4Format(general, false, ""));
			assertThrows(KDBizException.class, () -> sheetStyle.buildNewStyle(null, true));
			assertThrows(KDBizException.class, () -> sheetStyle.buildGeneralTextStyle(null, true));
		}
	}
}
