/*
 * One candidate download-condition field, as passed to the condition field page in JSON:
 * {"number": ..., "name": ..., "downloadCond": true|false}.
 */
package kd.hr.hies.common.dto;

public class ConditionField {

	private String number;

	private String name;

	private Boolean downloadCond;

	public ConditionField() {
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Boolean getDownloadCond() {
		return downloadCond;
	}

	public void setDownloadCond(Boolean downloadCond) {
		this.downloadCond = downloadCond;
	}
}
