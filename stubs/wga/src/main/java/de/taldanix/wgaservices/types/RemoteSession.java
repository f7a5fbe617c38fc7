// Stand-in for the server product's library (de.taldanix.wgaservices), which can't be had.
package de.taldanix.wgaservices.types;

/**
 * Stand-in for a session on a remote server, opened by an admin login: the id the server gave it.
 */
public class RemoteSession {

	private String _id;

	public RemoteSession(String id) {
		_id = id;
	}

}
