// Stand-in for the host platform: entity types by number, answered from the metadata registry.
package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;
import kd.bos.metadata.MetadataRegistry;

public class MetadataServiceHelper {
    public static MainEntityType getDataEntityType(String number) {
        return MetadataRegistry.getEntityType(number);
    }
}
