// Stand-in for the host platform: an operation of an entity's design: its key, its type and its plug-ins.
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.form.PluginMeta;

public class OperationMeta {
    private final String key;
    private final String operationType;
    private final List<PluginMeta> plugins = new ArrayList<>();

    public OperationMeta(String key, String operationType) {
        this.key = key;
        this.operationType = operationType;
    }

    public String getKey() {
        return key;
    }

    public String getOperationType() {
        return operationType;
    }

    public List<PluginMeta> getPlugins() {
        return plugins;
    }
}
