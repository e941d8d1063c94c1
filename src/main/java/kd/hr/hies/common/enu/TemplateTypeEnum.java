/*
 * Template types, with the code stored in a template's tmpltype field: IMPT for import
 * templates, EXPT for export templates.
 */
package kd.hr.hies.common.enu;

public enum TemplateTypeEnum {

	IMPT("IMPT"),
	EXPT("EXPT");

	private final String code;

	TemplateTypeEnum(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
