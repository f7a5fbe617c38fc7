package de.taldanix.eclipse.utils;

import java.net.URI;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.net.proxy.IProxyService;

/**
 * HttpClient that connects to the given URI through the proxy the workbench network settings
 * select for it, with the proxy credentials if the settings hold some. Without a proxy service,
 * or when no proxy applies, it connects directly.
 */
public class DefaultHttpClient extends HttpClient {

	public DefaultHttpClient(IProxyService proxyService, URI uri) {
		super();
		if (proxyService == null) {
			return;
		}
		// select() honours "proxies enabled" and the non-proxied hosts list
		for (IProxyData proxy : proxyService.select(uri)) {
			if (proxy.getHost() != null) {
				getHostConfiguration().setProxy(proxy.getHost(), proxy.getPort());
				if (proxy.getUserId() != null) {
					getState().setProxyCredentials(new AuthScope(proxy.getHost(), proxy.getPort()),
							new UsernamePasswordCredentials(proxy.getUserId(), proxy.getPassword()));
				}
				return;
			}
		}
	}

}
