package de.taldanix.eclipse.utils;

import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * A list of beans kept as XML in one preference of a preference store (e.g. the code snippets of
 * the editor plug-in, the design templates of the designer plug-in). The beans' classes are looked
 * up with the given class loader, normally the one of the plug-in the beans belong to.
 * getBeans returns the live list: changes made to it are written by flush.
 */
public class BeanListPreferencesStore<T> {

	private IPreferenceStore _store;

	private String _key;

	private XStream _xstream;

	private List<T> _beans = new ArrayList<T>();

	/**
	 * @param store the preference store
	 * @param key the preference holding the list
	 * @param classLoader the class loader for the beans' classes
	 */
	public BeanListPreferencesStore(IPreferenceStore store, String key, ClassLoader classLoader) {
		_store = store;
		_key = key;
		_xstream = BeanMapPreferencesStore.createXStream(classLoader);
	}

	/**
	 * Reads the list from the preference (its default when it was never set). An empty preference
	 * gives an empty list.
	 */
	public void load() {
		_beans = fromXML(_store.getString(_key));
	}

	/**
	 * The list as last loaded or restored; empty before the first load.
	 */
	public List<T> getBeans() {
		return _beans;
	}

	/**
	 * Writes the list to the preference and saves the preference store.
	 */
	public void flush() {
		_store.setValue(_key, toXML(_beans));
		BeanMapPreferencesStore.save(_store, _key);
	}

	/**
	 * Sets the default list of the preference (the list load gives while the preference is not set).
	 */
	public void setDefault(List<T> beans) {
		_store.setDefault(_key, toXML(beans));
	}

	/**
	 * Replaces the list by the default list.
	 *
	 * @param flush true to write it to the preference at once, false to leave that to flush()
	 */
	public void restoreDefault(boolean flush) {
		_beans = fromXML(_store.getDefaultString(_key));
		if (flush) {
			flush();
		}
	}

	private String toXML(List<T> beans) {
		return _xstream.toXML(new ArrayList<T>(beans));
	}

	@SuppressWarnings("unchecked")
	private List<T> fromXML(String xml) {
		if (xml == null || xml.trim().length() == 0) {
			return new ArrayList<T>();
		}
		return (List<T>) _xstream.fromXML(xml);
	}

}
