/*
 * Static helpers for maps: dropping entries with null values, converting String maps to and from
 * Android Bundles, swapping keys with values, and wrapping a map so that get never returns null.
 */
package com.jalrarix.poscore.util;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Map通用处理.
 */
public class Maps {
    public static void trim(Map<?, ?> map) {
        // Keys are collected first and removed afterwards, because removing while iterating keySet
        // would throw ConcurrentModificationException.
        ArrayList<Object> key = new ArrayList<Object>();
        for (Object k : map.keySet()) {
            Object v = map.get(k);
            if (v == null)
                key.add(k);
        }
        for (Object k : key) {
            map.remove(k);
        }
    }

    public static Bundle toBundle(HashMap<String, String> hm) {
        Bundle b = null;
        // A null map gives a null Bundle, and toHashMap does the same for a null Bundle.
        if (hm != null) {
            b = new Bundle();
            for (String k : hm.keySet())
                b.putString(k, hm.get(k));
        }
        return b;
    }

    public static HashMap<String, String> toHashMap(Bundle b) {
        HashMap<String, String> hm = null;
        if (b != null) {
            hm = new HashMap<String, String>();
            for (String k : b.keySet())
                hm.put(k, b.getString(k));
        }
        return hm;
    }

    public static HashMap<String, String> swipKV(HashMap<String, String> src) {
        HashMap<String, String> swiped = new HashMap<String, String>();
        for (String k : src.keySet()) {
            // Values become keys. If two keys share a value, only one survives, and which one
            // depends on iteration order.
            swiped.put(src.get(k), k);
        }
        return swiped;
    }

    public static HashMap<String, String> toDefEmptyStringMap(HashMap<String, String> hm) {
        // Copies hm when it is built, so later changes to hm are not seen; a null hm makes putAll
        // throw NullPointerException.
        return new HashMap<String, String>() {
            private static final long serialVersionUID = 4632209437156656072L;

            {
                putAll(hm);
            }

            @Override
            public String get(Object key) {
                // Missing keys, null values and non-String values all come back as "". Only get is
                // overridden, so containsKey and iteration still see the real contents.
                Object v = super.get(key);
                return ((v instanceof String) ? (String) v : "");
            }
        };
    }
}
