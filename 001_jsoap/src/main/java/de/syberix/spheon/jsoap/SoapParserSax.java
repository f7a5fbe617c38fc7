package de.syberix.spheon.jsoap;

import java.io.StringReader;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Parsert einen beliebigen String auf korrektes, und lesbares SOAP 1.1,
 * und erzeugt eine interne Datenstruktur in der Klasse Envelope
 * unter Verwendung von SAX-Parser.
 */

public class SoapParserSax {

  /**
   * Liest eine korrekte und lesbare SOAP 1.1-XML-Struktur und
   * erzeugt einen entsprechenden Baum. Es
   * wird pr&uuml;ft ob es sich um eine g&uuml;ltige SOAP 1.1-Struktur handelt.
   * Ist das der Fall, wird Envelope zur&uuml;ckgeliefert,
   * ansonsten wird eine SoapException erzeugt.
   * Verwendet wird ein WFC-konformer SAX-Parser.
   * @param soap Der String, der die XML-Dokument enth&auml;lt
   * @param SAXDriver Welcher Parser genommen werden soll, <code>null</code>
   * w&auml;hlt automatisch erkannter Parser (.../META-INF/services/org.xml.sax.driver)
   * @return Das erzeugte Envelope-Objekt
   * @throws SoapException
   */

  public static Envelope read(String soap, String SAXDriver) throws SoapException {
    // The handler builds the Envelope during parsing; getEnvelope at the end checks it and throws
    // if the result is not a valid envelope.
    SoapSaxHandler ps = new SoapSaxHandler();
    try {
      XMLReader xr;
      if (SAXDriver == null) {
        xr = XMLReaderFactory.createXMLReader();
      } else {
        xr = XMLReaderFactory.createXMLReader(SAXDriver);
      }
      // The handler reads the envelope prefix from qName and the namespace declarations from the
      // xmlns attributes, so it needs prefixed names and xmlns attributes reported.
      xr.setFeature("http://xml.org/sax/features/namespace-prefixes", true);
      // Externe Entities nicht aufloesen
      try {
        xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
        xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      } catch (SAXException ignored) {
        // Parser unterstuetzt diese Features nicht
      }
      xr.setContentHandler(ps);
      xr.setErrorHandler(ps);
      // Leading whitespace is trimmed because an XML declaration is only allowed at the very
      // start. A null soap throws here inside the try, so it also ends as a SoapException.
      xr.parse(new InputSource(new StringReader(soap.trim())));
    } catch (Exception e) {
      // Any failure is reported as a SoapException. Only the cause's text is kept in the message.
      throw new SoapException("Parser-Exception: " + e);
    }
    return ps.getEnvelope();
  }

  /**
   * Liest eine korrekte und lesbare SOAP 1.1-XML-Struktur und
   * erzeugt einen entsprechenden Baum. Es
   * wird pr&uuml;ft ob es sich um eine g&uuml;ltige SOAP 1.1-Struktur handelt.
   * Ist das der Fall, wird Envelope zur&uuml;ckgeliefert,
   * ansonsten wird eine SoapException erzeugt.
   * Verwendet wird ein WFC-konformer SAX-Parser, welcher automatisch
   * erkannt wird.
   * @param soap Der String, der die XML-Dokument enth&auml;lt
   * @return Das erzeugte Envelope-Objekt
   * @throws SoapException
   */

  public static Envelope read(String soap) throws SoapException {
    return read(soap, null);
  }

}
