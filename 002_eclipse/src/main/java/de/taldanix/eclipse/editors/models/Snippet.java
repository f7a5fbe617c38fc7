package de.taldanix.eclipse.editors.models;

/**
 * A code snippet of the TMLScript editor: a named piece of code for a context (e.g. "TMLScript").
 * The code may hold the placeholders $CURSOR$ and $SELECTION$. Snippets are beans, so the code
 * snippet store (Plugin.getCodeSnippetStore) can keep them in the preferences.
 */
public class Snippet {

	private String _name;
	private String _description;
	private String _code;
	private String _context;
	private boolean _enabled;

	public Snippet() {
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public String getDescription() {
		return _description;
	}

	public void setDescription(String description) {
		_description = description;
	}

	public String getCode() {
		return _code;
	}

	public void setCode(String code) {
		_code = code;
	}

	public String getContext() {
		return _context;
	}

	public void setContext(String context) {
		_context = context;
	}

	/**
	 * Only enabled snippets are offered.
	 */
	public boolean isEnabled() {
		return _enabled;
	}

	public void setEnabled(boolean enabled) {
		_enabled = enabled;
	}
}
