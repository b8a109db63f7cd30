/*
 * Acts as a HashMap that also keeps its keys and values in order in two parallel lists, where
 * position i of keyList belongs with position i of valueList. put, putAll, remove and clear change
 * both the hash table and the lists. keys, values, keyList and valueList return those lists
 * themselves, not copies. Putting a key again moves it to the end, and putting a null value
 * removes the key.
 */
package net.fenrilia.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.fenrilia.Fenrilia;

public class ListMap<K,V> extends HashMap<K,V> {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Invariant: both lists always have the same length and order.
	 */
	private List<K> keyList;
	private List<V> valueList;
	
	public ListMap() {
		keyList = new ArrayList<K>();
		valueList = new ArrayList<V>();
	}
	
	public ListMap(int size) {
		super(size); 
		keyList = new ArrayList<K>();
		valueList = new ArrayList<V>();
	}
	
	public ListMap(int size, float loadFactor) {
		super(size, loadFactor); 
		keyList = new ArrayList<K>();
		valueList = new ArrayList<V>();
	}
	
	public ListMap(Map<K, V> m) {
		super(m);
		keyList = new ArrayList<K>();
		valueList = new ArrayList<V>();
		// super(m) fills the hash table. The lists follow a source ListMap's own order, or else
		// the source's keySet iteration order.
		putList(m, -1);
	}

	@Override
	public V put(K key, V value) {
		// A null value deletes the entry and returns null, not the previous value.
		if (value == null) {
			remove(key);
			return null;
		}
		putList(key, value, -1);
		return super.put(key, value);
	}
	@Override
	public void putAll(Map<? extends K, ? extends V> m) {
		putAll(m, -1);
	}
	/**
	 * A non-negative index inserts the batch there. For example, putting a then b at index 1 into
	 * [x, y] gives [x, a, b, y]. super.put is used so the overridden put does not touch the lists
	 * a second time.
	 */
	public void putAll(Map<? extends K, ? extends V> m, int index) {
		if (Fenrilia.isEmpty(m)) return;
		putList(m, index);
		
		for (Iterator<? extends K> iKey = m.keySet().iterator(); iKey.hasNext();) {
			K key = iKey.next();
			super.put(key, m.get(key));
		}
	}

	@Override
	public V remove(Object key) {
		removeList(key);
		return super.remove(key);
	}

	public Collection<K> keys() {
		return keyList;
	}

	@Override
	public Collection<V> values() {
		return valueList;
	}
	public List<K> keyList() {
		return keyList;
	}
	public List<V> valueList() {
		return valueList;
	}
	
	@SuppressWarnings("unchecked")
	private void putList(Map<? extends K, ? extends V> m, int index) {
		Collection<K> keys = m instanceof ListMap ? ((ListMap<K, V>)m).keys() : ((Map<K, V>)m).keySet();
		
		for (Iterator<K> iKey = keys.iterator(); iKey.hasNext();) {
			K key = iKey.next();
			// Index -1 stays -1, so every entry is appended.
			putList(key, m.get(key), index < 0 ? index : index++);
		}
	}	
	/**
	 * A null key is kept out of the lists, though the hash table accepts it. Removing first makes
	 * a repeated key move instead of appearing twice.
	 */
	private void putList(K key, V value, int index) {
		if (key == null) return;
		removeList(key);
		if (index < 0) {
			keyList.add(key);
			valueList.add(value);
		} else {
			keyList.add(index, key);
			valueList.add(index, value);
		}
	}
	private void removeList(Object key) {
		// Both lookups scan the key list linearly.
		if (!keyList.contains(key)) return;
		int index = keyList.indexOf(key);
		keyList.remove(index);
		valueList.remove(index);
	}

	@Override
	public void clear() {
		super.clear();
		keyList.clear();
		valueList.clear();
	}
}
