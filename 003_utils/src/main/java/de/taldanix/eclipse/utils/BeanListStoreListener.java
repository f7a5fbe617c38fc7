package de.taldanix.eclipse.utils;

/**
 * Is told about changes of a {@link BeanListStore}.
 */
public interface BeanListStoreListener {

	public void handleEvent(BeanListStoreEvent event);

}
