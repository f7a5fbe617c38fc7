package de.syberix.spheon.jsoap;

import de.syberix.spheon.jsoap.transport.Attachment;
import de.syberix.spheon.jsoap.transport.Dime;
import de.syberix.spheon.jsoap.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Provides access to the methods in the <code>Envelope</code> of the SOAP message.
 */
public class Envelope {
    /**
     * Prefix used when writing the Envelope tag and when looking up the SOAP namespace URI in
     * attr; it may be "" or null for the default namespace.
     */
    private String soapEnvNS = "SOAP-ENV";

    private Header header = null;

    private Body body = null;

    private HashMap attr = null;

    private HashMap namespaces = null;

    private List attachments = null;

    private String soapAction = null;

    private int content = SoapConfig.PLAIN;

    /**
     * Generates a new Envelope with default SOAP 1.1 namespaces.
     */
    public Envelope() {
        this("SOAP-ENV", "http://schemas.xmlsoap.org/soap/envelope/");
    }

    /**
     * Generates a new Envelope with a specific SOAP namespace.
     * 
     * @param soapenv
     *            namespace URI
     */
    public Envelope(String soapenv) {
        this("SOAP-ENV", soapenv);
    }

    /**
     * Generates a new Envelope with specific SOAP prefix and namespace.
     * 
     * @param soapenvNS
     *            namespace prefixe, use "" for the default namespace
     * @param soapenv
     *            namespace URI
     */
    public Envelope(String soapenvNS, String soapenv) {

        attr = new HashMap();
        namespaces = new HashMap();
        setSoapEnvNS(soapenvNS);
        // Must run after attr and namespaces are created, because addNamespace writes to both
        // maps; the prefix must be set first because it is read back here.
        addNamespace(getSoapEnvNS(), soapenv);
    }
    /**
     * returns the SOAP namespace prefix as used in <code>toString</code> 
     * @return the SOAP namespace prefix
     */
    public String getSoapEnvNS() {
        return soapEnvNS;
    }
    /**
     * returns the SOAP namespace prefix as used in <code>toString</code> 
     * @return the SOAP namespace prefix, including a colon, or "" if no prefix is set.
     */
    public String getSoapEnvNSPrefix() {
        // Example: "SOAP-ENV" gives "SOAP-ENV:", while "" or null gives "" so elements are written
        // without a prefix.
        return ((soapEnvNS == null) || (soapEnvNS.length() == 0) ? "" : soapEnvNS + ":");
    }

    /**
     * Sets the SOAP namespace prefix used in <code>toString</code>  
     * @param soapEnvNSValue namespace prefix, use "" for the default namespace.
     */
    public void setSoapEnvNS(String soapEnvNSValue) {
        soapEnvNS = soapEnvNSValue;
    }

    /**
     * Returns all attributes like namespace definitions in the scope of the Envelope
     * 
     * @return map of namespace prefixed to namespace URI
     */
    public HashMap getAttributes() {
        return attr;
    }

    /**
     * gets a particular attribute
     * 
     * @param key
     *            name of attribute
     * @return attribute value
     */
    public String getAttribute(String key) {
        if (attr != null) return (String) attr.get(key);
        else return null;
    }

    /**
     * sets all attributes in the scope of the Envelope
     * 
     * @param attr
     *            map of atribute name (with prefix) to the attribute value
     */
    public void setAttributes(HashMap attr) {
        this.attr = attr;
    }

    /**
     * sets one particular attribute
     * 
     * @param key
     *            name of the attribute
     * @param value
     *            value of the attribute
     */
    public void setAttribute(String key, String value) {
        if (attr == null) attr = new HashMap();
        attr.put(key, value);
    }

    /**
     * returns all namespace definitions in the scope of the envelope
     * 
     * @return map of namespaces with prefix as key
     */
    public HashMap getNamespaces() {
        return namespaces;

    }

    /**
     * sets all namespace definitions in the scope of the envelope
     * 
     * @param ns
     *            map of namespaces with prefix as key
     */
    public void setNamespaces(HashMap ns) {
        namespaces = ns;
    }

    /**
     * returns the URI of the namespace identified by a prefix
     * 
     * @param ns
     *            prefix of namespace
     * @return URI of the namespace
     */
    public String getNamespace(String ns) {
        return (String) getNamespaces().get(ns);

    }

    /**
     * adds a namespace definition to the attributes
     * @param ns prefix or "" for default namespace
     * @param value namespace URI
     */
    public void addNamespace(String ns, String value) {
        // Keeps namespaces and attr in step: prefix "xsi" is stored as attribute "xmlns:xsi" and
        // "" as "xmlns". A null prefix throws NullPointerException.
        namespaces.put(ns, value);

        if (ns.equals("")) attr.put("xmlns", value);
        else attr.put("xmlns:" + ns, value);

    }
    /**
     * removes a namespace definition from the attributes
     * @param ns namespace prefix or "" for default namespace
     */
    public void removeNamespace(String ns) {
        namespaces.remove(ns);

        if (ns.equals("")) attr.remove("xmlns");
        else attr.remove("xmlns:" + ns);

    }

    /**
     * tests if the SOAP Namespace is one that is supported by the library
     * currently only SOAP-1.1 is supported
     * @return true  if SOAP Namespace is one of the supported namespaces 
     */
    public  boolean supported() {
        String soapNS;
        // The URI is read from attr, not from namespaces, so replacing attr with setAttributes
        // changes the result. Only the SOAP 1.1 envelope URI counts as supported.
        if ((soapEnvNS == null) || (soapEnvNS.length()<1)) soapNS = (String) attr.get("xmlns");
        else soapNS = (String) attr.get("xmlns:" + soapEnvNS);
        
        if (soapNS == null) return false;
        if (soapNS.equals("http://schemas.xmlsoap.org/soap/envelope/")) return true;
        else
            return false;
    }

    /**
     * Adds an Attachment to this Envelope.
     * @see Attachment
     * 
     * @param att
     *            any object that implements de.syberix.spheon.jsoap.transport.Attachment
     */
    public void addAttachment(Attachment att) {
        // The list is created on first use, so getAttachments returns null until an attachment is
        // added.
        if (attachments == null) attachments = new ArrayList();
        attachments.add(att);
    }
    /**
     * removes the attachment on a given postition
     * @param number position of the attachment as added through addAttachment 
     */
    public void removeAttachment(int number) {
        if (attachments == null) return;
        // An index out of range throws IndexOutOfBoundsException, unless no attachment was ever
        // added.
        attachments.remove(number);
    }

    
    /**
     * gets a particular attachment
     * 
     * @param number
     *            number of the attachment in the order as added through addAttachment
     * @return the attachment
     */
    public Attachment getAttachment(int number) {
        if (attachments == null) return null;
        else
            return (Attachment) attachments.get(number);
    }
    /**
     * gets all attachments
     * @return list of attachments
     */
    public List getAttachments() {
        return attachments;
    }
    /**
     * return if any attachment exists
     * @return if any attachments have been added
     */
    public boolean hasAttachments() {
        if (attachments == null) return false;
        else if (attachments.size() == 0) return false;
        else
            return true;
    }

    /**
     * sets the header of the Envelope
     * 
     * @param h
     *            the Header
     */
    public void setHeader(Header h) {
        header = h;
        // Back-reference so the Header can resolve the prefix and namespaces of this Envelope.
        if (h != null) h.setEnvelope(this);
    }
    /**
     * gets the Header of the Envelope
     * @return the Header
     */
    public Header getHeader() {
        return header;
    }
    /**
     * sets the Body of the Envelope
     * @param b Body
     */
    public void setBody(Body b) {
        body = b;
        if (b != null) b.setEnvelope(this);
    }
    /**
     * Gets the Body of the Envelope. Creates the Body if not already exists.
     * @return the Body
     */
    public Body getBody() {
        // Creates the Body on first access, so any call to getBody makes check() find a body.
        if (body == null) body = new Body(this);
        return body;
    }

    /**
     * creates a new Envelope with the same attributes and a new empty <code><operation>Response</code> element. 
     * @return the new envelope
     * @throws SoapException if incoming envelope is not wellformed
     */
    public Envelope response() throws SoapException {
        // check() also guarantees body is non-null, which the copying of body state below depends
        // on.
        if (!check()) throw new SoapException("Envelope is not wellformed.");

        Envelope env = new Envelope(soapEnvNS,getNamespace(soapEnvNS));

        // Copies, so later changes to the response's attributes or namespaces do not reach this
        // envelope.
        if (getAttributes() != null) env.setAttributes(new HashMap(getAttributes()));
        if (getNamespaces() != null) env.setNamespaces(new HashMap(getNamespaces()));

        Body abody = new Body(env);

        if (body.getAttributes() != null) abody.setAttributes(new HashMap(body.getAttributes()));
        if (body.getEntryNamespaces() != null) abody.setEntryNamespaces(new HashMap(body.getEntryNamespaces()));

        Entry oper = body.getRootChild();
        if (oper == null) throw new SoapException("No method found.");
        // The response element is named after the first body child, e.g. "getQuote" becomes
        // "getQuoteResponse".
        Entry opResp = new Entry(abody, oper.getName() + "Response");

        env.setAttribute(getSoapEnvNS()+":encodingStyle", "http://schemas.xmlsoap.org/soap/encoding/");
        if (oper.getAttributes() != null) opResp.setAttributes(new HashMap(oper.getAttributes()));
        if (oper.getEntryNamespaces() != null) opResp.setEntryNamespaces(new HashMap(oper.getEntryNamespaces()));

   
        
        // The response keeps the request's content type.
        env.setContentType(getContentType());

        return env;
    }

    /**
     * adds a parameter entry to the first element in the <code>Body</code> of this envelope,
     * which is the <code>Response</code> element in an envelope created by <code>response()</code>.
     * If the <code>Body</code> has no such element nothing will happen.
     * 
     * @param answer  the parameter
     */
    public void addResponse(Entry answer) {
        Entry oper = body.getRootChild();
        if (oper == null) return;
        oper.addChild(answer);
    }

    /**
     * the Fault that will be returned by the <code>Body</code>.
     * Use a Fault object as parameter.  
     * @param fault the Fault to set in the Body
     */
    public void addFault(Fault fault) {
        // Like getBody, creates the Body on demand so a fault can be set on an empty envelope.
        if (body == null) body = new Body(this);
        body.setFault(fault);
    }
    /**
     * test if a Fault has been added 
     * @return true if a Fault exists
     */
    public boolean hasFault() {
        // Does not create a Body, unlike addFault and getBody.
        if (body == null) return false;
        else
            return body.hasFault();
    }
 
    /**
     * gets the Fault of the Body 
     * @return the Fault
     */
    public Fault getFault() {
        if (body == null) return null;
        else
            return body.getFault();
    }

    /**
     * Checks if this Envelope is wellformed.
     * Used mostly internally.  
     * 
     * @return if Envelope is well-formed
     */
    public boolean check() {
        // A well-formed envelope needs a body that passes its check, a passing header if one is
        // present, and a supported SOAP namespace.
        if (body == null) return false;
        if (!body.check(true)) return false;
        if (header != null) {
            if (!header.check(true)) return false;

        }
        if (!supported()) return false;

        return true;
    }

    
    /**
     * Set the value of <code>SOAPAction</code> HTTP header
     * @param action value of SOAPAction header 
     */
    public void setSoapAction(String action) {
        soapAction = action;
    }
    /**
     * Gets the value of <code>SOAPAction</code> HTTP header.
     * @return value of SOAPAction
     */
    public String getSoapAction() {
        return soapAction;
    }
    /**
     * the content-type that will be returned by the webservice
     *  
     * @return content type as defined in <code>SoapConfig</code>
     */
    public int getContentType() {
        return content;
    }
    public void setContentType(int type) {
        content = type;
    }
    public String toString() {
        StringBuffer result = new StringBuffer();
        result.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><" + getSoapEnvNSPrefix() + "Envelope");
        if (attr != null) {
            Iterator iter = attr.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry e = (Map.Entry) iter.next();
                // Keys and values pass through Util.normalize before they are written inside
                // quotes.
                result.append(" " + Util.normalize((String) e.getKey()) + "=\"" + Util.normalize((String) e.getValue()) + "\"");
            }
        }
        result.append(">");
        // The Header is written before the Body; either is skipped when it is null.
        if (header != null) header.toStringBuffer(result);
        if (body != null) body.toStringBuffer(result);
        result.append("</" + getSoapEnvNSPrefix() + "Envelope>");
        return result.toString();
    }
    /**
     * Get a MIME multi-part message from the SOAP Envelope and the attachments
     * @param sc should have Content-ID domain set
     * @return MIME message
     */
    public byte[] toMime(SoapConfig sc) {
        return toMime(sc, "_=_SpHeOn-JsOaP.-.42.21BOuN_DaRY5*y_");
    }
    /**
     * Get a MIME multi-part message from the SOAP Envelope and the attachments
     * @param sc context 
     * @param boundary the boundary string to use MIME generation 
     * @return MIME message
     */
    public byte[] toMime(SoapConfig sc,String boundary) {
        byte[] rawsoap = Util.toUTF8(toString());
        // With no attachments the plain UTF-8 XML is returned, without MIME framing.
        if (!hasAttachments()) return rawsoap;
        
        
        // getBytes uses the platform default charset, so the boundary and the header text below
        // are expected to be plain ASCII.
        byte[] bound = ("--" + boundary + "\r\n").getBytes();
        byte[] boundend = ("--" + boundary + "--\r\n").getBytes();
        byte[] soapHeader = ("Content-Type: text/xml; charset=UTF-8\r\n" + "Content-Transfer-Encoding: 8bit\r\n"
                + "Content-ID: <soap@" + sc.getCidDomain() + ">\r\n\r\n").getBytes();
        // Two extra bytes hold the CRLF that ends the SOAP part before the next boundary.
        byte[] soap = new byte[rawsoap.length + soapHeader.length + 2];
        System.arraycopy(soapHeader, 0, soap, 0, soapHeader.length);
        System.arraycopy(rawsoap, 0, soap, soapHeader.length, rawsoap.length);
        soap[soap.length - 2] = '\r';
        soap[soap.length - 1] = '\n';

        // Layout is bound, SOAP part, then bound and attachment bytes for each attachment, then
        // the closing boundary. With 2 attachments: size = boundend + 3 * bound + soap + att0 +
        // att1.
        int size = boundend.length + bound.length + soap.length;

        int n = attachments.size();
        byte[][] att = new byte[n][];
        for (int i = 0; i < n; i++) {
            // Each attachment's getMime bytes are inserted unchanged.
            att[i] = ((Attachment) attachments.get(i)).getMime();
            size += bound.length + att[i].length;
        }

        // The array is sized exactly, so after the loop next equals size minus boundend.length.
        byte[] result = new byte[size];
        int next = 0;
        System.arraycopy(bound, 0, result, next, bound.length);
        next += bound.length;
        System.arraycopy(soap, 0, result, next, soap.length);
        next += soap.length;
        for (int i = 0; i < n; i++) {
            System.arraycopy(bound, 0, result, next, bound.length);
            next += bound.length;
            System.arraycopy(att[i], 0, result, next, att[i].length);
            next += att[i].length;
        }
        System.arraycopy(boundend, 0, result, next, boundend.length);
        return result;
    }
    /**
     * Get the DIME stream from the SOAP Envelope and the attachments 
     * @param sc context  
     * @return DIME stream
     */
    public byte[] toDime(SoapConfig sc) {
        
        Dime dime = new Dime();
        Dime.DimeRecord rec = dime.newRecord();
        rec.mb = true;
        // mb marks the first record and me the last; the SOAP record is also the last when there
        // are no attachments.
        rec.me = !hasAttachments();
        rec.cf = false;
        rec.typeT = 2;
        rec.options = "";
        rec.id = "soap@" + sc.getCidDomain();
        rec.type = "http://schemas.xmlsoap.org/soap/envelope/";
        rec.data = Util.toUTF8(toString());

        dime.addRecord(rec);

        int n = 0;
        // hasAttachments guards against a null attachment list.
        if (hasAttachments()) n = attachments.size();
        for (int i = 0; i < n; i++) {
            Attachment att = (Attachment) attachments.get(i);
            rec = dime.newRecord();
            rec.mb = false;
            // Only the final attachment record carries the end flag.
            rec.me = (i == n - 1);
            rec.cf = false;
            rec.typeT = 1;
            rec.options = "";
            // Example: content ID "part1" gives record id "cid:part1", while the SOAP record id
            // has no "cid:" prefix.
            rec.id = "cid:" + att.getContentID();
            rec.type = att.getContentType();
            rec.data = att.getData();

            dime.addRecord(rec);
        }

        return dime.toBytes();
    }

    
    

}
