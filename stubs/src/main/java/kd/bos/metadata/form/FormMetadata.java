// Stand-in for the host platform: the design of a form: its items in order and the entity it edits.
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.List;

public class FormMetadata {
    private final String entityId;
    private final List<ControlAp> items = new ArrayList<>();

    public FormMetadata(String entityId) {
        this.entityId = entityId;
    }

    public String getEntityId() {
        return entityId;
    }

    public List<ControlAp> getItems() {
        return items;
    }
}
