/*
 * Least-recently-used object cache built on an access-ordered LinkedHashMap, with get and put
 * synchronized on the cache.
 */
package com.ixrivan.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 内存缓存: 最多保存 max 个对象, 超出时移除最久未使用的
 */
public class ObjectCache<K, V>
{
	private final LinkedHashMap<K, V> map;

	public ObjectCache(final int max)
	{
		// The third argument true orders entries by access, so get moves an entry to the newest
		// end.
		map = new LinkedHashMap<K, V>(16, 0.75f, true)
		{
			@Override
			protected boolean removeEldestEntry(Map.Entry<K, V> eldest)
			{
				// Checked after each put: with max 2, putting a third key drops the least recently
				// used entry.
				return size() > max;
			}
		};
	}

	public synchronized V get(K key)
	{
		return map.get(key);
	}

	public synchronized void put(K key, V value)
	{
		map.put(key, value);
	}
}
