// Stand-in for the server product's library (de.taldanix.wgaservices), which can't be had.
package de.taldanix.wgaservices;

/**
 * Stand-in for the factory of the server's web service clients.
 */
public class ClientFactory {

	/**
	 * The client of the core services of the server at url (the root URL of its web application).
	 * Nothing is sent before the first call.
	 */
	public static WGACoreServices createCoreServiceClient(String url) {
		return new WGACoreServices(url);
	}

}
