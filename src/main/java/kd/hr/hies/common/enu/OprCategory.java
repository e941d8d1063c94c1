/*
 * Import types of a template, with the code stored in its importtype field: NEW only adds
 * records, UPDATE only changes existing ones, NEW_AND_UPDATE does both. The last two match
 * existing records and so count as updates.
 */
package kd.hr.hies.common.enu;

public enum OprCategory {

	NEW("new"),
	UPDATE("update"),
	NEW_AND_UPDATE("newandupdate");

	private final String code;

	OprCategory(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public static boolean isUpdate(String code) {
		return UPDATE.code.equals(code) || NEW_AND_UPDATE.code.equals(code);
	}
}
