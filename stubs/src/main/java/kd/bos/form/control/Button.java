// Stand-in for the host platform: a button; a click runs its bound operation (operationKey) when it has one.
package kd.bos.form.control;

public class Button extends Control {
    private final String operationKey;

    public Button(String key, String operationKey) {
        super(key);
        this.operationKey = operationKey;
    }

    public String getOperationKey() {
        return operationKey;
    }
}
