package de.syberix.spheon.jsoap.transport.http;

import de.syberix.spheon.jsoap.SoapConfig;

import java.net.URL;

/**
 * SOAP client over HTTP.
 */
public class SoapHttpClient extends SoapHttpBase {
    /**
     * @param sc configuration
     */
    public SoapHttpClient(SoapConfig sc) {
        super(sc, null);
    }

    /**
     * @param sc configuration
     * @param proxy URL of the HTTP proxy
     */
    public SoapHttpClient(SoapConfig sc, URL proxy) {
        super(sc, proxy);
    }
}
