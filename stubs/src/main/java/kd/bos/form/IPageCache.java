// Stand-in for the host platform: the text cache of one page (view).
package kd.bos.form;

public interface IPageCache {
    String get(String key);

    void put(String key, String value);
}
