// Stand-in for the host platform: a control of a form's design: its key and the states it is shown in.
package kd.bos.metadata.form;

public class ControlAp {
    private final String key;
    private final String visible;
    private final boolean invisible;

    public ControlAp(String key, String visible, boolean invisible) {
        this.key = key;
        this.visible = visible;
        this.invisible = invisible;
    }

    public String getKey() {
        return key;
    }

    /** The comma-separated states the control is shown in; empty when it is shown in none. */
    public String getVisible() {
        return visible;
    }

    public boolean isInvisible() {
        return invisible;
    }
}
