// Stand-in for the WGA library's class of the same name (the server product's library is not to be had).
package de.taldanix.wga.common.beans.csconfig.v1;

/**
 * A media key of a design: the key, the mime type of its output, whether the output is binary and
 * whether it uses the HTTP login.
 */
public class MediaKey {

	private String _key;

	private String _mimeType;

	private boolean _binary;

	private boolean _httpLogin;

	public String getKey() {
		return _key;
	}

	public void setKey(String key) {
		_key = key;
	}

	public String getMimeType() {
		return _mimeType;
	}

	public void setMimeType(String mimeType) {
		_mimeType = mimeType;
	}

	public boolean isBinary() {
		return _binary;
	}

	public void setBinary(boolean binary) {
		_binary = binary;
	}

	public boolean isHttpLogin() {
		return _httpLogin;
	}

	public void setHttpLogin(boolean httpLogin) {
		_httpLogin = httpLogin;
	}
}
