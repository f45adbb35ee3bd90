package org.brametro.tools;

import java.io.Serializable;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * A map whose values are only softly held: the garbage collector may drop them when memory runs
 * low, and the entry then disappears. The values used last (as many as the hard size) are also
 * held strongly, so they stay. A key put with a null value stays present (nothing to collect).
 * Used as a cache. Synchronized.
 */
public class SoftHashMap<K, V> extends AbstractMap<K, V> implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The key is kept in the reference, so processQueue can find the entry once the value is gone.
	 */
	private static class SoftValue<K, V> extends SoftReference<V> {
		private final K key;
		/** true when the value put was null: a null referent then means no collected value */
		private final boolean nullValue;

		SoftValue(V value, K key, ReferenceQueue<? super V> queue) {
			super(value, queue);
			this.key = key;
			this.nullValue = (value == null);
		}

		/**
		 * @param value what get() gave
		 * @return true if the garbage collector dropped the value
		 */
		boolean isCollected(V value) {
			// Only a value that was not null can come back as null by collection.
			return !nullValue && value == null;
		}
	}

	/**
	 * References cannot be serialized. A read map starts empty; only hardSize comes back.
	 */
	private transient Map<K, SoftValue<K, V>> map = new HashMap<K, SoftValue<K, V>>();
	private transient ReferenceQueue<V> queue = new ReferenceQueue<V>();
	/**
	 * Most recent at the front. The same value used often may fill several places.
	 */
	private transient LinkedList<V> hardCache = new LinkedList<V>();
	private final int hardSize;

	/**
	 * @param hardSize how many of the values used last are held strongly (0: none)
	 */
	public SoftHashMap(int hardSize) {
		this.hardSize = hardSize;
	}

	public SoftHashMap() {
		this(100);
	}

	public int getHardSize() {
		return hardSize;
	}

	@Override
	public synchronized V get(Object key) {
		SoftValue<K, V> ref = map.get(key);
		if (ref == null) {
			return null;
		}
		V value = ref.get();
		// A collected value is removed here, without waiting for the queue.
		if (ref.isCollected(value)) {
			map.remove(key);
			return null;
		}
		keepHard(value);
		return value;
	}

	private void keepHard(V value) {
		// A null value has nothing to hold.
		if (hardSize <= 0 || value == null) {
			return;
		}
		hardCache.addFirst(value);
		// Past hardSize, the value used longest ago loses its strong hold.
		if (hardCache.size() > hardSize) {
			hardCache.removeLast();
		}
	}

	@SuppressWarnings("unchecked")
	private void processQueue() {
		SoftValue<K, V> sv;
		while ((sv = (SoftValue<K, V>) queue.poll()) != null) {
			SoftValue<K, V> current = map.get(sv.key);
			// Only when the entry still holds this reference; a value put again after collection
			// must stay.
			if (current == sv) {
				map.remove(sv.key);
			}
		}
	}

	@Override
	public synchronized V put(K key, V value) {
		// Drops collected entries before adding.
		processQueue();
		keepHard(value);
		SoftValue<K, V> old = map.put(key, new SoftValue<K, V>(value, key, queue));
		// The old value may already be collected, which gives null.
		return old == null ? null : old.get();
	}

	@Override
	public synchronized V remove(Object key) {
		processQueue();
		SoftValue<K, V> old = map.remove(key);
		return old == null ? null : old.get();
	}

	@Override
	public synchronized boolean containsKey(Object key) {
		SoftValue<K, V> ref = map.get(key);
		if (ref == null) {
			return false;
		}
		if (ref.isCollected(ref.get())) {
			map.remove(key);
			return false;
		}
		return true;
	}

	@Override
	public synchronized void clear() {
		hardCache.clear();
		// Drains references queued before the clear.
		processQueue();
		map.clear();
	}

	@Override
	public synchronized int size() {
		// A value collected but not yet queued still counts.
		processQueue();
		return map.size();
	}

	/**
	 * A copy of the entries whose values are still held.
	 */
	@Override
	public synchronized Set<Map.Entry<K, V>> entrySet() {
		// The set is a copy; changing it does not change the map.
		processQueue();
		Set<Map.Entry<K, V>> result = new HashSet<Map.Entry<K, V>>();
		for (Map.Entry<K, SoftValue<K, V>> e : map.entrySet()) {
			SoftValue<K, V> ref = e.getValue();
			V v = ref.get();
			if (!ref.isCollected(v)) {
				result.add(new AbstractMap.SimpleEntry<K, V>(e.getKey(), v));
			}
		}
		return result;
	}

	/**
	 * The transient fields are rebuilt empty.
	 */
	private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
		in.defaultReadObject();
		map = new HashMap<K, SoftValue<K, V>>();
		queue = new ReferenceQueue<V>();
		hardCache = new LinkedList<V>();
	}
}
