// Stand-in for the host platform: a multilingual text; the current language is zh_CN.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;

public class LocaleString extends LinkedHashMap<String, String> implements ILocaleString {
    private static final long serialVersionUID = 1L;
    public static final String CURRENT_LANG = "zh_CN";

    public LocaleString() {
    }

    public LocaleString(String value) {
        setLocaleValue(value);
    }

    /** The current language's text, or the first text held when it has none. */
    @Override
    public String getLocaleValue() {
        String value = get(CURRENT_LANG);
        if (value == null && !isEmpty()) {
            value = values().iterator().next();
        }
        return value;
    }

    public void setLocaleValue(String value) {
        put(CURRENT_LANG, value);
    }

    @Override
    public String getItem(String locale) {
        return get(locale);
    }

    @Override
    public void setItem(String locale, String value) {
        put(locale, value);
    }

    @Override
    public String toString() {
        String value = getLocaleValue();
        return value == null ? "" : value;
    }
}
