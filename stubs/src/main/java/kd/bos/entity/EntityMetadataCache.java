// Stand-in for the host platform: entity types by number, answered from the metadata registry.
package kd.bos.entity;

import kd.bos.metadata.MetadataRegistry;

public class EntityMetadataCache {
    public static MainEntityType getDataEntityType(String number) {
        return MetadataRegistry.getEntityType(number);
    }
}
