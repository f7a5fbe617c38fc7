package de.taldanix.eclipse.utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.AnyTypePermission;

/**
 * A map of beans kept as one XStream XML string under a key of a preference store. Beans are read
 * with the given class loader, so the caller's bundle decides which classes can be restored.
 * getBeans returns the live map: changes made to it are written by the next flush.
 */
public class BeanMapPreferencesStore<K, V> {

	private IPreferenceStore _store;

	private String _key;

	private XStream _xstream;

	private Map<K, V> _beans;

	public BeanMapPreferencesStore(IPreferenceStore store, String key, ClassLoader classLoader) {
		_store = store;
		_key = key;
		_xstream = createXStream(classLoader);
	}

	/**
	 * The XStream of the bean stores: beans are read with the class loader, and any type may be
	 * read, as the stores only read XML they wrote themselves (into the plug-in's own preferences or
	 * state location).
	 */
	static XStream createXStream(ClassLoader classLoader) {
		XStream xstream = new XStream(new DomDriver());
		xstream.setClassLoader(classLoader);
		xstream.addPermission(AnyTypePermission.ANY);
		return xstream;
	}

	/**
	 * Saves a persistent preference store that has unsaved changes; a failure is logged.
	 */
	static void save(IPreferenceStore store, String key) {
		if (store instanceof IPersistentPreferenceStore && store.needsSaving()) {
			try {
				((IPersistentPreferenceStore) store).save();
			}
			catch (IOException e) {
				Activator.getDefault().logError("Unable to save preferences of key '" + key + "'.", e);
			}
		}
	}

	/**
	 * Reads the map from the preference store. An unset key gives an empty map.
	 */
	@SuppressWarnings("unchecked")
	public void load() {
		String xml = _store.getString(_key);
		if (xml == null || xml.equals("")) {
			_beans = new HashMap<K, V>();
		}
		else {
			_beans = (Map<K, V>) _xstream.fromXML(xml);
		}
	}

	/**
	 * Loads the map on first use.
	 */
	public Map<K, V> getBeans() {
		if (_beans == null) {
			load();
		}
		return _beans;
	}

	/**
	 * Writes the map to the preference store and saves the store to disk.
	 */
	public void flush() {
		_store.setValue(_key, _xstream.toXML(getBeans()));
		save(_store, _key);
	}

}
