// Stand-in for the host platform: hands out the host's services by their interface.
package kd.bos.service;

import kd.bos.service.metadata.DesignMetadataService;
import kd.bos.service.metadata.MetadataService;

public class ServiceFactory {

    private ServiceFactory() {
    }

    public static <T> T getService(Class<T> type) {
        if (type == MetadataService.class) {
            return type.cast(new DesignMetadataService());
        }
        throw new IllegalArgumentException("no service " + type.getName());
    }
}
