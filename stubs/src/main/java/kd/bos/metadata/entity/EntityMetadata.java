// Stand-in for the host platform: the design of an entity: its nodes in order.
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

public class EntityMetadata {
    private final List<EntityItem> items = new ArrayList<>();

    public List<EntityItem> getItems() {
        return items;
    }
}
