// Stand-in for the host platform: the metadata service.
package kd.bos.service.metadata;

public interface MetadataService {
    /** The JSON of an entity's operation, or null when the entity has no such operation. */
    String loadEntityOperationMeta(String entityId, String operationKey);
}
