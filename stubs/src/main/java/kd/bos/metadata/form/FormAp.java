// Stand-in for the host platform: the form node of a design, holding the form's plug-ins.
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.List;

public class FormAp extends ControlAp {
    private final List<PluginMeta> plugins = new ArrayList<>();

    public FormAp(String key, String visible, boolean invisible) {
        super(key, visible, invisible);
    }

    public List<PluginMeta> getPlugins() {
        return plugins;
    }
}
