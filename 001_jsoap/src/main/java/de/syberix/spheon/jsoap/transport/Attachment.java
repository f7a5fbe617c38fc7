package de.syberix.spheon.jsoap.transport;

/**
 * A part sent or received beside the SOAP envelope (SOAP with Attachments over MIME, or DIME).
 * The envelope refers to it by an href of the form <code>cid:&lt;content id&gt;</code>.
 */
public interface Attachment {
    /**
     * @return MIME content type of the data, e.g. "image/png"
     */
    public String getContentType();

    /**
     * @return the Content-ID without angle brackets and without "cid:", or null
     */
    public String getContentID();

    /**
     * Sets the Content-ID, given without angle brackets and without "cid:".
     * @param cid the Content-ID
     */
    public void setContentID(String cid);

    /**
     * @return the Content-Location, or null
     */
    public String getContentLocation();

    /**
     * @return the decoded data
     */
    public byte[] getData();

    /**
     * Gets the whole MIME part: headers, an empty line, the data and a closing CRLF.
     * @return the MIME part
     */
    public byte[] getMime();
}
