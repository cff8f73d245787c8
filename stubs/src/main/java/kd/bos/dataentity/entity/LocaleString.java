// Stand-in for the host platform: a text held per language, read in the request's language.
package kd.bos.dataentity.entity;

import java.util.HashMap;

import kd.bos.context.RequestContext;

public class LocaleString extends HashMap<String, String> implements ILocaleValue<String> {
    private static final long serialVersionUID = 1L;

    public void setItem(String localeId, String value) {
        put(localeId, value);
    }

    public String getItem(String localeId) {
        return get(localeId);
    }

    /** The text in the request's language, else the Chinese one. */
    public String getLocaleValue() {
        String value = get(RequestContext.get().getLang().name());
        return value != null ? value : get("zh_CN");
    }

    @Override
    public String toString() {
        return getLocaleValue();
    }
}
