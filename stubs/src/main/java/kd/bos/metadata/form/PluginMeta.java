// Stand-in for the host platform: a plug-in registered on a form or an operation, by class name.
package kd.bos.metadata.form;

public class PluginMeta {
    private final String className;
    private final boolean enabled;

    public PluginMeta(String className, boolean enabled) {
        this.className = className;
        this.enabled = enabled;
    }

    public String getClassName() {
        return className;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
