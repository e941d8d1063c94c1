/*
 * One import or export task record. Each non-null property is copied onto the hies_taskinfo
 * entity field of the same name; entityid, appid and serviceAppId identify the calling page and
 * are turned into the record's page fields on insert.
 */
package kd.hr.hies.common.dto;

public class TaskInfo {

	private Long id;

	private String taskid;

	private String serialno;

	private String entityid;

	private String appid;

	private String serviceAppId;

	public TaskInfo() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getTaskid() {
		return taskid;
	}

	public void setTaskid(String taskid) {
		this.taskid = taskid;
	}

	public String getSerialno() {
		return serialno;
	}

	public void setSerialno(String serialno) {
		this.serialno = serialno;
	}

	public String getEntityid() {
		return entityid;
	}

	public void setEntityid(String entityid) {
		this.entityid = entityid;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getServiceAppId() {
		return serviceAppId;
	}

	public void setServiceAppId(String serviceAppId) {
		this.serviceAppId = serviceAppId;
	}
}
