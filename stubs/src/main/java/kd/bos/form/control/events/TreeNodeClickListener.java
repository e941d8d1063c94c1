// Stand-in for the host platform: listens to tree node clicks (the stand-in raises none, so it declares no method).
package kd.bos.form.control.events;

public interface TreeNodeClickListener {
}
