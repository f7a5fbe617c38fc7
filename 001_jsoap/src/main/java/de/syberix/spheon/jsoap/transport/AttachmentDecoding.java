package de.syberix.spheon.jsoap.transport;

/**
 * Converts a received attachment of one content type into a Java object.
 */
public interface AttachmentDecoding {
    /**
     * @param att the attachment
     * @return the decoded object, an instance of <code>getType()</code>
     */
    public Object decode(Attachment att);

    /**
     * @return the class of the objects returned by <code>decode</code>
     */
    public Class getType();
}
