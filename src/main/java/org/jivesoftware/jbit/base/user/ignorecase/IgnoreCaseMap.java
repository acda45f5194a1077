package org.jivesoftware.jbit.base.user.ignorecase;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;

/**
 * HashMap whose String keys match ignoring case. Non-String keys fall back to normal hashing. Each
 * String lookup scans every key, so its cost grows with the map size.
 */
public class IgnoreCaseMap<K, V> extends HashMap<K, V> {

	public boolean containsKey(Object key) {
		if (!(key instanceof String)) {
			return super.containsKey(key);
		}
		boolean bRet = false;
		String skey = this.getSkey(key.toString());
		if (skey != null) {
			bRet = true;
		}

		return bRet;
	}

	public V get(Object key) {
		if (!(key instanceof String)) {
			return super.get(key);
		}
		String skey = this.getSkey(key.toString());
		if (skey != null) {
			return super.get(skey);
		} else {
			return null;
		}
	}

	/**
	 * Returns the first stored key equal to key ignoring case, in HashMap iteration order, or null
	 * if there is none.
	 */
	private String getSkey(String key) {
		Iterator it = super.keySet().iterator();
		while (it.hasNext()) {
			String skey = it.next().toString();
			if (StringUtils.equalsIgnoreCase(skey, key)) {
				return skey;
			}
		}
		return null;
	}

	public V remove(Object key) {
		String skey = getSkey(key.toString());
		if (skey != null) {
			return super.remove(skey);
		}
		return null;
	}

	/**
	 * Removing every case variant first keeps at most one entry per key ignoring case. The latest
	 * spelling wins: put("Ab",1) then put("AB",2) leaves only "AB"->2.
	 */
	public V put(K key, V value) {
		this.remove(key);
		return super.put(key, value);
	}

}
