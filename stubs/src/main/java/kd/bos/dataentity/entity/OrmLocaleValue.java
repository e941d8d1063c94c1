// Stand-in for the host platform: the multilingual value a multilingual field holds.
package kd.bos.dataentity.entity;

public class OrmLocaleValue extends LocaleString {
    private static final long serialVersionUID = 1L;
}
