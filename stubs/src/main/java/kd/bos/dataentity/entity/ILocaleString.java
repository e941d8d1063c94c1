// Stand-in for the host platform: a multilingual text, language code -> text.
package kd.bos.dataentity.entity;

import java.util.Map;

public interface ILocaleString extends Map<String, String> {
    String getLocaleValue();

    String getItem(String locale);

    void setItem(String locale, String value);
}
