/*
 * Plain stand-in for the platform's DynamicObject: ordered properties built from a Map, nested maps
 * as DynamicObject and lists as DynamicObjectCollection.
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DynamicObject {

    private final Map<String, Object> properties = new LinkedHashMap<>();

    public DynamicObject(Map<String, ?> values) {
        values.forEach((name, value) -> properties.put(name, wrap(value)));
    }

    @SuppressWarnings("unchecked")
    private static Object wrap(Object value) {
        if (value instanceof Map) {
            return new DynamicObject((Map<String, ?>) value);
        }
        if (value instanceof List) {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            ((List<Object>) value).forEach(row -> rows.add((DynamicObject) wrap(row)));
            return rows;
        }
        return value;
    }

    public Object get(String name) {
        return properties.get(name);
    }

    public Object get(int index) {
        return new ArrayList<>(properties.values()).get(index);
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public String getString(int index) {
        Object value = get(index);
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        return value == null ? 0L : Long.parseLong(value.toString());
    }

    public int getInt(String name) {
        Object value = get(name);
        return value == null ? 0 : Integer.parseInt(value.toString());
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        return value != null && Boolean.parseBoolean(value.toString());
    }

    public ILocaleString getLocaleString(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            LocaleString text = new LocaleString();
            ((DynamicObject) value).properties.forEach((locale, item) -> text.setItem(locale, String.valueOf(item)));
            return text;
        }
        return (ILocaleString) value;
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = get(name);
        return value == null ? new DynamicObjectCollection() : (DynamicObjectCollection) value;
    }

    /**
     * This stub reads the property named "id", whereas the platform's DynamicObject takes the key
     * from its entity type's primary-key property.
     */
    public Object getPkValue() {
        Object id = get("id");
        return id == null ? null : getLong("id");
    }
}
