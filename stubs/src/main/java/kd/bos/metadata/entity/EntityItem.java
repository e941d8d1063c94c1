// Stand-in for the host platform: a node of an entity's design that holds operations.
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

public abstract class EntityItem {
    private final String key;
    private final List<OperationMeta> operations = new ArrayList<>();

    protected EntityItem(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public List<OperationMeta> getOperations() {
        return operations;
    }
}
