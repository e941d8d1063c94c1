// Stand-in for the host platform: the form node of a base-data page; it may carry the design of the page's list.
package kd.bos.metadata.form;

public class BasedataFormAp extends FormAp {
    private FormMetadata listMeta;

    public BasedataFormAp(String key, String visible, boolean invisible) {
        super(key, visible, invisible);
    }

    /** The list's design, or null when the page has none. */
    public FormMetadata getListMeta() {
        return listMeta;
    }

    public void setListMeta(FormMetadata listMeta) {
        this.listMeta = listMeta;
    }
}
