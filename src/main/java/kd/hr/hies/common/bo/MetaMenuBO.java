/*
 * Minimal menu information of a task's operation page: the app, the form and the service app.
 * Stored as JSON on a task record when the page's app is not known.
 */
package kd.hr.hies.common.bo;

public class MetaMenuBO {

	private String appId;

	private String formId;

	private String serviceAppId;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public String getServiceAppId() {
		return serviceAppId;
	}

	public void setServiceAppId(String serviceAppId) {
		this.serviceAppId = serviceAppId;
	}
}
