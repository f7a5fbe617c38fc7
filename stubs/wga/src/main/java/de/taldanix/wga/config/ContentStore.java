// Stand-in for a class of the server product's library (see stubs/wga): not the real one.
package de.taldanix.wga.config;

/**
 * Stand-in for the WGA library's content store configuration: a web application of the server,
 * named by its key, with the domain it belongs to and the design it shows (a folder of the
 * runtime's "designs" folder).
 */
public class ContentStore {

	private String _key;

	private String _title;

	private String _domain;

	private String _design;

	private boolean _enabled = true;

	public String getKey() {
		return _key;
	}

	public void setKey(String key) {
		_key = key;
	}

	public String getTitle() {
		return _title;
	}

	public void setTitle(String title) {
		_title = title;
	}

	public String getDomain() {
		return _domain;
	}

	public void setDomain(String domain) {
		_domain = domain;
	}

	public String getDesign() {
		return _design;
	}

	public void setDesign(String design) {
		_design = design;
	}

	public boolean isEnabled() {
		return _enabled;
	}

	public void setEnabled(boolean enabled) {
		_enabled = enabled;
	}
}
