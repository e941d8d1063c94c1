// Stand-in for the host platform: a form's configuration, read from its layout (see FormLayout).
package kd.bos.form;

public class FormConfig {
    private final String entityTypeId;
    private final String modelType;

    FormConfig(String entityTypeId, String modelType) {
        this.entityTypeId = entityTypeId;
        this.modelType = modelType;
    }

    public String getEntityTypeId() {
        return entityTypeId;
    }

    public String getModelType() {
        return modelType;
    }
}
