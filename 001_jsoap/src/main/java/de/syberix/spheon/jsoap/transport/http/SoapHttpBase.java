package de.syberix.spheon.jsoap.transport.http;

import de.syberix.spheon.jsoap.Envelope;
import de.syberix.spheon.jsoap.SoapConfig;
import de.syberix.spheon.jsoap.SoapException;
import de.syberix.spheon.jsoap.SoapParserSax;
import de.syberix.spheon.jsoap.encoding.base64;
import de.syberix.spheon.jsoap.encoding.quotedPrintable;
import de.syberix.spheon.jsoap.transport.Dime;
import de.syberix.spheon.jsoap.transport.MimeAttachment;
import de.syberix.spheon.jsoap.util.Util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Sends a SOAP envelope with HTTP POST and reads the answer, optionally through an HTTP proxy.
 * The request is plain XML, a MIME multipart/related message or a DIME message, depending on
 * the content encoding; answers in any of the three forms are read.
 */
public abstract class SoapHttpBase {
    protected SoapConfig sc;

    private URL proxy;

    private String proxyUser = null;

    private String proxyPassword = null;

    private int contentEncoding = SoapConfig.MIME;

    private int timeout = 0;

    /**
     * @param sc configuration, gives the Content-ID domain
     * @param proxy URL of the HTTP proxy, or null for a direct connection
     */
    protected SoapHttpBase(SoapConfig sc, URL proxy) {
        this.sc = sc;
        this.proxy = proxy;
    }

    /**
     * Sets the credentials sent to the proxy (Basic authentication).
     * @param user proxy user
     * @param password proxy password
     */
    public void setProxyUserPassword(String user, String password) {
        proxyUser = user;
        proxyPassword = password;
    }

    /**
     * Sets how the request is sent: 0 plain XML (no attachments allowed), 1 MIME
     * multipart/related, 2 DIME.
     * @param enc content encoding
     */
    public void setContentEncoding(int enc) {
        contentEncoding = enc;
    }

    /**
     * Sets the connect and read timeout.
     * @param ms timeout in milliseconds, 0 waits forever
     */
    public void setTimeout(int ms) {
        timeout = ms;
    }

    /**
     * Posts the envelope and reads the answer. Answers with HTTP status 200 and 500 (a fault)
     * are parsed; parts beside the SOAP part are added to the answer as attachments.
     * @param endpoint URL of the service
     * @param soapAction value of the SOAPAction header, without quotes
     * @param req the request
     * @return the answer
     * @throws SoapException on any transport or parse error
     */
    public Envelope invokeHTTP(URL endpoint, String soapAction, Envelope req) throws SoapException {
        if (soapAction == null) soapAction = req.getSoapAction();
        if (soapAction == null) soapAction = "";

        String[] ctype = new String[1];
        byte[] body = toBytes(sc, req, contentEncoding, ctype);

        try {
            HttpURLConnection conn;
            if (proxy == null) {
                conn = (HttpURLConnection) endpoint.openConnection();
            } else {
                int port = (proxy.getPort() == -1) ? proxy.getDefaultPort() : proxy.getPort();
                conn = (HttpURLConnection) endpoint.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxy.getHost(), port)));
                if (proxyUser != null) {
                    String cred = (proxyUser + ":" + (proxyPassword == null ? "" : proxyPassword));
                    conn.setRequestProperty("Proxy-Authorization", "Basic " + base64.encode(cred.getBytes(StandardCharsets.UTF_8)));
                }
            }
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setUseCaches(false);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", ctype[0]);
            conn.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            conn.setFixedLengthStreamingMode(body.length);

            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }

            int code = conn.getResponseCode();
            InputStream in = (code < 400) ? conn.getInputStream() : conn.getErrorStream();
            byte[] answer = new byte[0];
            if (in != null) {
                try {
                    answer = in.readAllBytes();
                } finally {
                    in.close();
                }
            }
            // Faults come with status 500.
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_INTERNAL_ERROR)
                throw new SoapException("HTTP " + code + " " + conn.getResponseMessage());
            try {
                return read(conn.getContentType(), answer);
            } catch (SoapException se) {
                if (code == HttpURLConnection.HTTP_OK) throw se;
                throw new SoapException("HTTP " + code + " " + conn.getResponseMessage() + ": " + se.getMessage());
            }
        } catch (IOException e) {
            throw new SoapException("HTTP-Exception: " + e);
        }
    }

    /**
     * Gets the envelope as message body in a content encoding (SoapConfig.PLAIN, MIME or DIME).
     * @param ctype its first element receives the content type of the body
     */
    public static byte[] toBytes(SoapConfig sc, Envelope env, int enc, String[] ctype) throws SoapException {
        byte[] body;
        if (enc == SoapConfig.DIME) {
            body = env.toDime(sc);
            ctype[0] = "application/dime";
        } else if (enc == SoapConfig.MIME && env.hasAttachments()) {
            body = env.toMime(sc);
            // toMime starts with "--" boundary CRLF
            int eol = 2;
            while (eol < body.length && body[eol] != '\r') eol++;
            String boundary = new String(body, 2, eol - 2, StandardCharsets.ISO_8859_1);
            ctype[0] = "multipart/related; type=\"text/xml\"; start=\"<soap@" + sc.getCidDomain() + ">\"; boundary=\""
                    + boundary + "\"";
        } else {
            if (env.hasAttachments())
                throw new SoapException("Attachments need content encoding MIME (1) or DIME (2)");
            body = Util.toUTF8(env.toString());
            ctype[0] = "text/xml; charset=UTF-8";
        }
        return body;
    }

    /**
     * Reads a message body: plain XML, multipart/related or DIME.
     */
    public static Envelope read(String ctype, byte[] body) throws SoapException {
        String lower = (ctype == null) ? "" : ctype.trim().toLowerCase();
        if (lower.startsWith("application/dime")) return readDime(body);
        if (lower.startsWith("multipart/")) return readMime(ctype, body);
        Envelope env = SoapParserSax.read(decode(body, getParameter(ctype, "charset")));
        env.setContentType(SoapConfig.PLAIN);
        return env;
    }

    // the first record is the envelope, the others are attachments
    private static Envelope readDime(byte[] body) throws SoapException {
        List recs;
        try {
            recs = Dime.read(new ByteArrayInputStream(body));
        } catch (IOException e) {
            throw new SoapException("DIME-Exception: " + e);
        }
        Dime.DimeRecord root = (Dime.DimeRecord) recs.get(0);
        Envelope env = SoapParserSax.read(Util.fromUTF8(root.data));
        int n = recs.size();
        for (int i = 1; i < n; i++) {
            Dime.DimeRecord rec = (Dime.DimeRecord) recs.get(i);
            // Only a media type (TYPE_T 1) is a content type.
            String type = (rec.typeT == 1) ? rec.type : null;
            String id = rec.id;
            if (id.startsWith("cid:")) id = id.substring(4);
            if (id.length() == 0) id = null;
            env.addAttachment(new MimeAttachment(type, id, null, rec.data));
        }
        env.setContentType(SoapConfig.DIME);
        return env;
    }

    // the part named by the start parameter, or else the first part, is the envelope
    private static Envelope readMime(String ctype, byte[] body) throws SoapException {
        String boundary = Util.getBoundary(ctype);
        if (boundary == null) throw new SoapException("No boundary in " + ctype);
        String start = getParameter(ctype, "start");
        if (start != null && start.startsWith("<") && start.endsWith(">")) start = start.substring(1, start.length() - 1);

        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] nextDelim = ("\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List headers = new ArrayList();
        List datas = new ArrayList();
        int root = 0;

        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            pos += delim.length;
            // "--" after the boundary closes the message
            if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') break;
            while (pos < body.length && body[pos] != '\n') pos++;
            pos++;
            if (pos >= body.length) break;

            int next = indexOf(body, nextDelim, pos);
            int end = (next < 0) ? body.length : next;
            if (end > pos && body[end - 1] == '\r') end--;

            HashMap hm = new HashMap();
            int bstart = Util.readHeader(body, pos, end, hm);
            if (bstart > end) bstart = end;
            byte[] data = new byte[end - bstart];
            System.arraycopy(body, bstart, data, 0, data.length);

            String cte = (String) hm.get("content-transfer-encoding");
            if (cte != null) cte = cte.toLowerCase();
            if ("base64".equals(cte)) {
                data = base64.decode(new String(data, StandardCharsets.ISO_8859_1));
            } else if ("quoted-printable".equals(cte)) {
                data = quotedPrintable.decode(new String(data, StandardCharsets.ISO_8859_1));
            }
            if (start != null && start.equals(hm.get("content-id"))) root = headers.size();
            headers.add(hm);
            datas.add(data);

            pos = (next < 0) ? -1 : next + 1;
        }
        if (headers.size() == 0) throw new SoapException("Empty multipart message");

        HashMap rootHeader = (HashMap) headers.get(root);
        Envelope env = SoapParserSax.read(decode((byte[]) datas.get(root), getParameter((String) rootHeader.get("content-type"), "charset")));
        int n = headers.size();
        for (int i = 0; i < n; i++) {
            if (i == root) continue;
            HashMap hm = (HashMap) headers.get(i);
            String type = (String) hm.get("content-type");
            // MIME default content type
            if (type == null) type = "text/plain";
            env.addAttachment(new MimeAttachment(type, (String) hm.get("content-id"), (String) hm.get("content-location"),
                    (byte[]) datas.get(i)));
        }
        env.setContentType(SoapConfig.MIME);
        return env;
    }

    // value of a content type parameter without quotes, or null
    private static String getParameter(String ctype, String name) {
        if (ctype == null) return null;
        String[] params = ctype.split(";");
        for (int i = 1; i < params.length; i++) {
            String p = params[i].trim();
            int eq = p.indexOf('=');
            if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(name)) {
                String value = p.substring(eq + 1).trim();
                if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) value = value.substring(1, value.length() - 1);
                return value;
            }
        }
        return null;
    }

    // text in the given charset, UTF-8 if none or unknown
    private static String decode(byte[] b, String charset) {
        if (charset != null) {
            try {
                return new String(b, Charset.forName(charset));
            } catch (Exception e) {
            }
        }
        return Util.fromUTF8(b);
    }

    private static int indexOf(byte[] b, byte[] pattern, int from) {
        for (int i = from; i <= b.length - pattern.length; i++) {
            int j = 0;
            while (j < pattern.length && b[i + j] == pattern[j]) j++;
            if (j == pattern.length) return i;
        }
        return -1;
    }
}
