/*
 * The outcome of a service call: whether it succeeded, and its data.
 */
package kd.hr.hies.common.dto;

public class Result {

	private boolean success;

	private Object data;

	public Result() {
	}

	public static Result success(Object data) {
		Result result = new Result();
		result.setSuccess(true);
		result.setData(data);
		return result;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
