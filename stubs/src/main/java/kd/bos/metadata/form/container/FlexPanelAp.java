// Stand-in for the host platform: the design of a flex panel; createControl builds the runtime panel.
package kd.bos.metadata.form.container;

import kd.bos.form.container.Container;

public class FlexPanelAp {
    private String id;
    private String key;

    public void setKey(String key) {
        this.key = key;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Container createControl() {
        return new Container(key == null ? id : key);
    }
}
