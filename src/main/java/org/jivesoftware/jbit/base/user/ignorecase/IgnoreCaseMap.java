/*
 * A HashMap whose String keys match regardless of case. get, containsKey, remove and put each scan
 * all stored keys for a case-insensitive equal, so each call costs one pass over the keys. put
 * first removes any key that differs only in case, so one spelling is kept and the newest spelling
 * wins.
 */
package org.jivesoftware.jbit.base.user.ignorecase;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;

public class IgnoreCaseMap<K, V> extends HashMap<K, V> {

	public boolean containsKey(Object key) {
		if (!(key instanceof String)) {
			return super.containsKey(key);
		}
		return this.findStoredKey(key.toString()) != null;
	}

	public V get(Object key) {
		if (!(key instanceof String)) {
			return super.get(key);
		}
		String storedKey = this.findStoredKey(key.toString());
		if (storedKey != null) {
			return super.get(storedKey);
		} else {
			return null;
		}
	}

	/**
	 * Returns the stored spelling of the first key equal to the argument ignoring case, or null if
	 * there is none. Stored keys are compared through toString().
	 */
	private String findStoredKey(String key) {
		Iterator it = super.keySet().iterator();
		while (it.hasNext()) {
			String storedKey = it.next().toString();
			if (StringUtils.equalsIgnoreCase(storedKey, key)) {
				return storedKey;
			}
		}
		return null;
	}

	public V remove(Object key) {
		String storedKey = findStoredKey(key.toString());
		if (storedKey != null) {
			return super.remove(storedKey);
		}
		return null;
	}

	public V put(K key, V value) {
		this.remove(key);
		return super.put(key, value);
	}

}
