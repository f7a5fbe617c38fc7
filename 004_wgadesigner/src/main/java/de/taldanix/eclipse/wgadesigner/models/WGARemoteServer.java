/*
 * Connection settings for a remote WGA server, plus the service client and admin session that
 * connectToServer sets. Connecting runs client creation and admin login on a single worker thread
 * and waits at most ten seconds. Services and session stay null until a connection has run. Two
 * servers are equal when their names are equal.
 */
package de.taldanix.eclipse.wgadesigner.models;

import de.taldanix.wgaservices.ClientFactory;
import de.taldanix.wgaservices.WGACoreServices;
import de.taldanix.wgaservices.types.RemoteSession;

import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class WGARemoteServer {

	private String _name;

	private URL _url;

	private String _user;

	private String _password;

	/**
	 * Transient, so it is left out of serialized settings and must be set again by connecting
	 * after a restore.
	 */
	private transient WGACoreServices _services;

	private transient RemoteSession _session;

	public WGACoreServices getServices() {
		return _services;
	}

	public RemoteSession getSession() {
		return _session;
	}

	/**
	 * Compares names only, and the name must not be null.
	 */
	@Override
	public boolean equals(Object obj) {

		if (obj instanceof WGARemoteServer) {
			WGARemoteServer server = (WGARemoteServer) obj;
			return _name.equals(server.getName());
		}

		return false;

	}

	public WGARemoteServer(String name, URL url, String user, String password) {
		_name = name;
		_url = url;
		_user = user;
		_password = password;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public URL getUrl() {
		return _url;
	}

	public void setUrl(URL url) {
		_url = url;
	}

	public String getUser() {
		return _user;
	}

	public void setUser(String user) {
		_user = user;
	}

	public String getPassword() {
		return _password;
	}

	public void setPassword(String password) {
		_password = password;
	}

	/**
	 * future.get rethrows a login failure wrapped in ExecutionException, or throws
	 * TimeoutException after 10000 ms. In both cases shutdownNow interrupts the worker and
	 * releases its thread.
	 */
	public void connectToServer() throws Exception {

		ExecutorService executor = Executors.newSingleThreadExecutor();
		Future<Boolean> future = executor.submit(new Callable<Boolean>() {

			public Boolean call() throws Exception {

				_services = ClientFactory.createCoreServiceClient(_url.toString());
				_session = _services.adminLogin(_user, _password);
				
				return true;
				
			}

		});

		try {
			future.get(10000, TimeUnit.MILLISECONDS);
		}
		finally {
			executor.shutdownNow();
		}

	}

}
