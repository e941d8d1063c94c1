// Stand-in for the host platform: form configurations by form id, from the metadata registry.
package kd.bos.form;

import kd.bos.metadata.MetadataRegistry;

public class FormMetadataCache {

    private FormMetadataCache() {
    }

    /** The form's configuration, or null when the registry knows no document of that id. */
    public static FormConfig getFormConfig(String formId) {
        if (MetadataRegistry.getDocument(formId) == null) {
            return null;
        }
        FormLayout layout = FormLayout.of(formId);
        return new FormConfig(layout.getEntityId(), layout.getModelType());
    }
}
