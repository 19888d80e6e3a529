// Stand-in for the card-terminal SDK class com.jalrarix.poscore.util.ParamMap (not served): a small ordered name/value map.
package com.jalrarix.poscore.util;

/**
 * Ordered name/value pairs kept in two parallel arrays, as the little-endian streams write and
 * read them (size, then each name and value).
 */
public class ParamMap {
    private String[] keys = new String[8];
    private Object[] values = new Object[8];
    private int size;

    public int size() {
        return size;
    }

    /** The names; only the first size() entries are used. */
    public String[] keyBuf() {
        return keys;
    }

    /** The values, parallel to keyBuf(). */
    public Object[] valueBuf() {
        return values;
    }

    /** Sets the value of a name, replacing it in place when the name is already there. */
    public void put(String key, Object value) {
        for (int i = 0; i < size; i++) {
            if (key == null ? keys[i] == null : key.equals(keys[i])) {
                values[i] = value;
                return;
            }
        }
        if (size == keys.length) {
            keys = java.util.Arrays.copyOf(keys, size * 2);
            values = java.util.Arrays.copyOf(values, size * 2);
        }
        keys[size] = key;
        values[size++] = value;
    }
}
