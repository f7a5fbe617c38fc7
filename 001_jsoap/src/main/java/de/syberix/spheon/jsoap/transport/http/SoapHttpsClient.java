package de.syberix.spheon.jsoap.transport.http;

import de.syberix.spheon.jsoap.Envelope;
import de.syberix.spheon.jsoap.SoapConfig;
import de.syberix.spheon.jsoap.SoapException;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * SOAP client over HTTPS. The server certificate is checked against the default trust store
 * (system property javax.net.ssl.trustStore).
 */
public class SoapHttpsClient extends SoapHttpBase {
    /**
     * @param sc configuration
     */
    public SoapHttpsClient(SoapConfig sc) {
        super(sc, null);
    }

    /**
     * @param sc configuration
     * @param proxy URL of the HTTP proxy
     */
    public SoapHttpsClient(SoapConfig sc, URL proxy) {
        super(sc, proxy);
    }

    /**
     * Posts the envelope over HTTPS and returns the answer, which may hold a fault. An endpoint
     * of another protocol is called with https on the same host, port and path.
     * @param endpoint URL of the service
     * @param soapAction value of the SOAPAction header, without quotes
     * @param req the request
     * @return the answer
     * @throws SoapException on any transport or parse error
     */
    public Envelope invokeHTTP(URL endpoint, String soapAction, Envelope req) throws SoapException {
        if (!endpoint.getProtocol().equalsIgnoreCase("https")) {
            try {
                endpoint = new URL("https", endpoint.getHost(), endpoint.getPort(), endpoint.getFile());
            } catch (MalformedURLException e) {
                throw new SoapException("HTTP-Exception: " + e);
            }
        }
        return super.invokeHTTP(endpoint, soapAction, req);
    }
}
