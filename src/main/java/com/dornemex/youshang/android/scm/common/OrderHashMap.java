/*
 * A HashMap plus a list of keys in first-insertion order. put adds a key to the list only the
 * first time, so replacing a value keeps its place, and remove drops the key from both. entryList
 * returns values in key order, while values() follows HashMap order. keyList and getKeyIndexs hand
 * out the live list, and setKeyIndexs replaces it without touching the map, so callers must keep
 * the two in step.
 */
package com.dornemex.youshang.android.scm.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * 有序的HashMap
 */
public class OrderHashMap<Key, Entry> implements Serializable {

	private List<Key> keys = new ArrayList<Key>();
	private HashMap<Key, Entry> map = new HashMap<Key, Entry>();

	public Entry put(Key key, Entry entry) {
		if (!map.containsKey(key)) {
			keys.add(key);
		}
		return map.put(key, entry);
	}

	public boolean containsKey(Key key) {
		return map.containsKey(key);
	}

	public boolean isEmpty() {
		return map.isEmpty();
	}

	public int size() {
		return map.size();
	}

	public Entry get(Key key) {
		return map.get(key);
	}

	public Entry remove(Key key) {
		if (keys.contains(key)) {
			keys.remove(key);
		}
		return map.remove(key);
	}

	public List<Key> keyList() {
		return keys;
	}

	public List<Entry> entryList() {
		List<Entry> entries = new ArrayList<Entry>();
		for (Key key : keys) {
			entries.add(map.get(key));
		}
		return entries;
	}

	public void clear() {
		map.clear();
		keys.clear();
	}

	public List<Key> getKeyIndexs() {
		return keys;
	}

	public void setKeyIndexs(List<Key> keyIndexs) {
		this.keys = keyIndexs;
	}

	@SuppressWarnings( "rawtypes")
	public HashMap getHashmap() {
		return map;
	}

    public Collection<Entry> values() {
        return map.values();
    }
}
