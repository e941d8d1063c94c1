/*
 * A custom tab page of the template configuration form: its key and its display name. Kept in
 * the page cache as JSON, keyed by entity number.
 */
package kd.hr.hies.common.dto;

public class CustomTabPage {

	private String tabPageKey;

	private String tabPageName;

	public CustomTabPage() {
	}

	public CustomTabPage(String tabPageKey, String tabPageName) {
		this.tabPageKey = tabPageKey;
		this.tabPageName = tabPageName;
	}

	public String getTabPageKey() {
		return tabPageKey;
	}

	public void setTabPageKey(String tabPageKey) {
		this.tabPageKey = tabPageKey;
	}

	public String getTabPageName() {
		return tabPageName;
	}

	public void setTabPageName(String tabPageName) {
		this.tabPageName = tabPageName;
	}
}
