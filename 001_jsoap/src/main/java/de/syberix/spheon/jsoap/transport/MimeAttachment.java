package de.syberix.spheon.jsoap.transport;

import java.nio.charset.StandardCharsets;

/**
 * An attachment held in memory, as read from a MIME part or a DIME record.
 */
public class MimeAttachment implements Attachment {
    private String contentType;

    private String contentID;

    private String contentLocation;

    private byte[] data;

    /**
     * @param contentType MIME content type, null gives "application/octet-stream"
     * @param contentID Content-ID without angle brackets, or null
     * @param contentLocation Content-Location, or null
     * @param data the decoded data, null gives no data
     */
    public MimeAttachment(String contentType, String contentID, String contentLocation, byte[] data) {
        this.contentType = (contentType == null) ? "application/octet-stream" : contentType;
        this.contentID = contentID;
        this.contentLocation = contentLocation;
        this.data = (data == null) ? new byte[0] : data;
    }

    public String getContentType() {
        return contentType;
    }

    public String getContentID() {
        return contentID;
    }

    public void setContentID(String cid) {
        contentID = cid;
    }

    public String getContentLocation() {
        return contentLocation;
    }

    public byte[] getData() {
        return data;
    }

    public byte[] getMime() {
        StringBuffer head = new StringBuffer();
        head.append("Content-Type: " + contentType + "\r\n");
        // The data is sent as it is; HTTP carries 8-bit data.
        head.append("Content-Transfer-Encoding: binary\r\n");
        if (contentID != null) head.append("Content-ID: <" + contentID + ">\r\n");
        if (contentLocation != null) head.append("Content-Location: " + contentLocation + "\r\n");
        head.append("\r\n");
        byte[] h = head.toString().getBytes(StandardCharsets.ISO_8859_1);

        byte[] result = new byte[h.length + data.length + 2];
        System.arraycopy(h, 0, result, 0, h.length);
        System.arraycopy(data, 0, result, h.length, data.length);
        result[result.length - 2] = '\r';
        result[result.length - 1] = '\n';
        return result;
    }
}
