// Stand-in for the host platform: a node of an entity's design that holds operations.
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

public abstract class EntityItem {
    private final List<OperationMeta> operations = new ArrayList<>();

    public List<OperationMeta> getOperations() {
        return operations;
    }
}
