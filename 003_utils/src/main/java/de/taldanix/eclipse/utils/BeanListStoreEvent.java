package de.taldanix.eclipse.utils;

/**
 * Event sent by a {@link BeanListStore} to its listeners.
 */
public class BeanListStoreEvent {

	/**
	 * The store has written its beans to its file.
	 */
	public static final String TYPE_STORE_FLUSHED = "storeFlushed";

	private String _type;

	public BeanListStoreEvent(String type) {
		_type = type;
	}

	public String getType() {
		return _type;
	}

}
