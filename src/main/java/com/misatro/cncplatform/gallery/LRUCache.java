package com.misatro.cncplatform.gallery;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map of at most maxSize entries: get and put make an entry the most recent, and a put past
 * the size drops the least recently used one.
 */
public class LRUCache<K, V> extends LinkedHashMap<K, V> {

	private final int maxSize;

	public LRUCache(int maxSize) {
		super(maxSize, 0.75f, true);
		this.maxSize = maxSize;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
		return size() > maxSize;
	}
}
