/*
 * Stores each value with the time it was put, in an access-ordered LinkedHashMap guarded by
 * synchronized methods. Reads refresh an entry's recency but not its age, and an expired entry is
 * dropped only when it is read.
 */
package com.brinorix.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map of at most maxSize entries that forgets the least recently used entry when a new one
 * would pass the size, and every entry older than maxAge milliseconds. Shared between threads.
 */
public class LRUCache<K, V> {

	private final long maxAge;
	private final LinkedHashMap<K, Object[]> entries;

	public LRUCache(final int maxSize, long maxAge) {
		this.maxAge = maxAge;
		// true selects access order, so get moves an entry to the end. With maxSize 2, put a, put
		// b, get a, put c evicts b.
		this.entries = new LinkedHashMap<K, Object[]>(16, 0.75f, true) {
			protected boolean removeEldestEntry(Map.Entry<K, Object[]> eldest) {
				return size() > maxSize;
			}
		};
	}

	/** The value put under the key, or null when there is none or it is older than maxAge. */
	@SuppressWarnings("unchecked")
	public synchronized V get(K key) {
		Object[] entry = entries.get(key);
		if (entry == null) {
			return null;
		}
		// Age counts from the last put. With maxAge 60000, a value put at 0 is still returned at
		// 60000 and is dropped at 60001.
		if (System.currentTimeMillis() - ((Long) entry[1]).longValue() > maxAge) {
			entries.remove(key);
			return null;
		}
		return (V) entry[0];
	}

	public synchronized void put(K key, V value) {
		entries.put(key, new Object[] { value, Long.valueOf(System.currentTimeMillis()) });
	}
}
