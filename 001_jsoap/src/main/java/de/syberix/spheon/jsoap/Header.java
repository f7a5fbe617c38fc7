package de.syberix.spheon.jsoap;

import java.util.HashMap;

/**
 * Deals with the <code><SOAP-ENV:Header></code> in the SOAP packet.
 */
public class Header extends Entry {
    private Envelope env;

    /**
     * Creates a new Header in a specific Envelope
     * 
     * @param env
     *            Envelope for Header
     */
    public Header(Envelope env) {
        // The element name actually written comes from getName, which uses the envelope prefix.
        super(null, "SOAP-ENV:Header");
        this.env = env;
        if (env != null) env.setHeader(this);
    }
    /**
     * sets the Envelope of the Header
     * @param env Envelope
     */
    public void setEnvelope(Envelope env) {
        this.env = env;
    }
    /**
     * gets the Envelope of the Header
     * @return Envelope
     */
    public Envelope getEnvelope() {
        return env;
    }

    public String getName() {
        return getSoapEnvNSPrefix() + "Header";
    }

    public void setValue(String value) {
        // The argument is ignored; a Header never carries a text value.
        hasValue = false;
    }

    /**
     * Returns a new merged map on each call. The Header's own declarations override the envelope's
     * for the same prefix because they are added last.
     */
    public HashMap getNamespaces() {
        HashMap result = new HashMap();
        if (env != null) result.putAll(env.getNamespaces());
        result.putAll(super.getNamespaces());
        return result;
    }
}
