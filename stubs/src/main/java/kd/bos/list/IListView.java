// Stand-in for the host platform: a list view, listing the data of a bill form.
package kd.bos.list;

public interface IListView {
    String getBillFormId();
}
