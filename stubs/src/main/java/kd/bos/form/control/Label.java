// Stand-in for the host platform: a label; its text is what the user sees.
package kd.bos.form.control;

public class Label extends Control {
    private volatile String text;

    public Label(String key) {
        super(key);
    }

    public void setText(String text) {
        this.text = text;
    }

    /** Stand-in: the text shown. */
    public String getText() {
        return text;
    }
}
