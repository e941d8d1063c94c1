/*
 * The page id of the child view shown in a custom tab page, with the tab page's key. Kept in the
 * page cache as JSON so the child view can be found again.
 */
package kd.hr.hies.common.dto;

public class CustomTabPageId {

	private String tabPageKey;

	private String tabPageId;

	public CustomTabPageId() {
	}

	public CustomTabPageId(String tabPageKey, String tabPageId) {
		this.tabPageKey = tabPageKey;
		this.tabPageId = tabPageId;
	}

	public String getTabPageKey() {
		return tabPageKey;
	}

	public void setTabPageKey(String tabPageKey) {
		this.tabPageKey = tabPageKey;
	}

	public String getTabPageId() {
		return tabPageId;
	}

	public void setTabPageId(String tabPageId) {
		this.tabPageId = tabPageId;
	}
}
