/*
 * Builds an Envelope tree from SAX callbacks, which must arrive in document order because
 * thisEntry is a shared cursor. startDocument creates the envelope, startElement opens an entry
 * under the current one (Header and Body get their own types), endElement climbs back to the
 * parent, and characters fill in leaf text. endDocument promotes a Fault found in the Body, and
 * getEnvelope hands the result out only if its check passes.
 */
package de.syberix.spheon.jsoap;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

// Hilfsklasse für SOAP über SAX-Handler

/**
 * Dient dem Parser SoapParserSax als SAX-Handler.
 */

class SoapSaxHandler extends DefaultHandler {

  /**
   * Stays null until startDocument runs, which is why endDocument tests it.
   */
  Envelope result = null;
  Entry lastEntry = null;
  Entry thisEntry = null;

  // Beginn des Dokuments

  public void startDocument() {
    result = new Envelope();
  }

  // Ende des Dokuments

  public void endDocument() {
    if (result != null) {
      Entry e = result.getBody().getChild(result.getSoapEnvNSPrefix() + "Fault");
      if (e != null) {
        result.getBody().setFault(Fault.convert(e));
      }
    }
  }

  // Beim öffnenden Element

  public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
    // The document element is the Envelope, recognized by its local name alone. Its attributes go
    // to the envelope itself, and no Entry is opened for it.
    if (thisEntry == null && localName.equals("Envelope")) {
      colAttrEnv(result, atts);

      // The envelope prefix is taken from the qualified name: "soapenv:Envelope" gives "soapenv",
      // and an unprefixed name gives "".
      if (qName.indexOf(":") != -1) {
        result.setSoapEnvNS(qName.substring(0, qName.indexOf(":")));
      } else {
        result.setSoapEnvNS("");
      }

      return;
    }
    // The previously open entry becomes the parent of the entry created below.
    lastEntry = thisEntry;
    thisEntry = null;
    if (qName.equals(result.getSoapEnvNSPrefix() + "Header")) {
      thisEntry = new Header(result);
    }
    if (qName.equals(result.getSoapEnvNSPrefix() + "Body")) {
      thisEntry = new Body(result);
    }
    if (thisEntry == null) {
      thisEntry = new Entry(lastEntry, qName);
    }
    colAttrEntry(thisEntry, atts);
  }

  // Nach schließendem Element
  public void endElement(String namespaceURI, String localName, String qName) {
    if (thisEntry != null) {
      thisEntry = thisEntry.getParent();
    }
  }

  public void characters(char[] ch, int start, int length) {
    // Text goes only to entries without children and is appended, since SAX may split one text
    // node into chunks: "ab" then "cd" gives "abcd".
    if (thisEntry != null && thisEntry.getChildren() == null) {
      String c = "";
      if (thisEntry.hasValue()) {
        c = thisEntry.getValue();
      }
      thisEntry.setValue(c + new String(ch, start, length));
    }
  }

  private void colAttrEnv(Envelope env, Attributes atts) {
    for (int i = 0, n = atts.getLength(); i < n; i++) {
      String s = atts.getQName(i);
      if (s.startsWith("xmlns")) { // Namespace
        if (s.equals("xmlns")) {
          env.addNamespace("", atts.getValue(i));
        } else {
          // substring(6) drops "xmlns:", so "xmlns:soap" registers prefix "soap"; a bare "xmlns"
          // registers the default namespace under "".
          env.addNamespace(s.substring(6), atts.getValue(i));
        }
      } else {
        env.setAttribute(s, atts.getValue(i));
      }
    }
  }

  private void colAttrEntry(Entry e, Attributes atts) {
    for (int i = 0, n = atts.getLength(); i < n; i++) {
      String s = atts.getQName(i);
      if (s.startsWith("xmlns")) { // Namespace
        if (s.equals("xmlns")) {
          e.addNamespace("", atts.getValue(i));
        } else {
          e.addNamespace(s.substring(6), atts.getValue(i));
        }
      } else {
        e.setAttribute(s, atts.getValue(i));
      }
    }
  }

  public Envelope getEnvelope() throws SoapException {
    // Call this only after parsing has finished; an envelope that fails check raises SoapException
    // instead of being returned.
    if (result.check()) {
      return result;
    } else {
      throw new SoapException("Envelope not wellformed.");
    }
  }

}
