// Stand-in for the WGA library's de.taldanix.wga.model.KeyValueBean (the server product's library is
// not available); only the members the plug-ins call.
package de.taldanix.wga.model;

/**
 * A key with a value.
 */
public class KeyValueBean<K, V> {

	private K _key;

	private V _value;

	public KeyValueBean(K key, V value) {
		_key = key;
		_value = value;
	}

	public K getKey() {
		return _key;
	}

	public V getValue() {
		return _value;
	}

}
