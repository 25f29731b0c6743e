/*
 * Plain stand-in for the platform's LocaleString: a map of locale to text.
 */
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;

public class LocaleString extends LinkedHashMap<String, String> implements ILocaleString {

    public LocaleString() {
    }

    public LocaleString(String locale, String text) {
        setItem(locale, text);
    }

    public void setItem(String locale, String text) {
        put(locale, text);
    }
}
