package de.taldanix.eclipse.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.thoughtworks.xstream.XStream;

/**
 * A list of beans kept as XStream XML (UTF-8) in the file named by the key inside a directory.
 * Beans are read with the given class loader. getBeans returns the live list: changes made to it
 * are written by the next flush, which then notifies the listeners. load, getBeans and flush are
 * used like those of BeanListPreferencesStore; file errors are logged.
 */
public class BeanListStore<T> {

	private File _file;

	private XStream _xstream;

	private List<T> _beans;

	private List<BeanListStoreListener> _listeners = new ArrayList<BeanListStoreListener>();

	public BeanListStore(File dir, String key, ClassLoader classLoader) {
		_file = new File(dir, key);
		_xstream = BeanMapPreferencesStore.createXStream(classLoader);
	}

	/**
	 * Reads the list from the file. A missing or unreadable file gives an empty list.
	 */
	@SuppressWarnings("unchecked")
	public void load() {
		_beans = new ArrayList<T>();
		if (!_file.exists()) {
			return;
		}
		try (Reader in = new InputStreamReader(new FileInputStream(_file), StandardCharsets.UTF_8)) {
			_beans = (List<T>) _xstream.fromXML(in);
		}
		catch (IOException e) {
			Activator.getDefault().logError("Unable to read bean list store '" + _file + "'.", e);
		}
	}

	/**
	 * Loads the list on first use.
	 */
	public List<T> getBeans() {
		if (_beans == null) {
			load();
		}
		return _beans;
	}

	/**
	 * Writes the list to the file and sends TYPE_STORE_FLUSHED to the listeners.
	 */
	public void flush() {
		try (Writer out = new OutputStreamWriter(new FileOutputStream(_file), StandardCharsets.UTF_8)) {
			_xstream.toXML(getBeans(), out);
		}
		catch (IOException e) {
			Activator.getDefault().logError("Unable to write bean list store '" + _file + "'.", e);
			return;
		}
		BeanListStoreEvent event = new BeanListStoreEvent(BeanListStoreEvent.TYPE_STORE_FLUSHED);
		for (BeanListStoreListener listener : _listeners) {
			listener.handleEvent(event);
		}
	}

	public void addListener(BeanListStoreListener listener) {
		_listeners.add(listener);
	}

	public void removeListener(BeanListStoreListener listener) {
		_listeners.remove(listener);
	}

}
