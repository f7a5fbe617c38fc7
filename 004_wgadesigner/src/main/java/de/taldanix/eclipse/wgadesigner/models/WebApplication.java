package de.taldanix.eclipse.wgadesigner.models;

import de.taldanix.wga.config.ContentStore;

/**
 * A web application of a WGA runtime: one content store of its WGA configuration.
 */
public class WebApplication {

	private ContentStore _contentStore;

	public ContentStore getContentStore() {
		return _contentStore;
	}

	public void setContentStore(ContentStore contentStore) {
		_contentStore = contentStore;
	}

}
