package de.syberix.spheon.jsoap.transport.http;

import de.syberix.spheon.jsoap.Envelope;
import de.syberix.spheon.jsoap.SoapConfig;
import de.syberix.spheon.jsoap.SoapException;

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

    /**
     * Posts the envelope and returns the answer, which may hold a fault.
     * @param endpoint URL of the service
     * @param soapAction value of the SOAPAction header, without quotes
     * @param req the request
     * @return the answer
     * @throws SoapException on any transport or parse error
     */
    public Envelope invokeHTTP(URL endpoint, String soapAction, Envelope req) throws SoapException {
        return post(endpoint, soapAction, req);
    }
}
