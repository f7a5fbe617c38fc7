package de.syberix.spheon.jsoap;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * DocumantCall. This class provides a way of using SOAP documents in a request.
 */
public class DocumentCall {
	private Envelope env;
	private SoapConfig sc; 
	private Entry operation = null;
	private Document doc;
	private boolean finish;
	
	
	/**
	 * Constuctor for Document.
	 * @param sc Soap configuration.
	 */
	public DocumentCall(SoapConfig sc) {
		this(sc, null, null);
	}

	/**
	 * Constuctor for Document.
	 * @param sc Soap configuration.
	 * @param urn Request URN.
	 * @param meth Request method name.
	 */
	public DocumentCall(SoapConfig sc, String urn, String meth) {
		env = new Envelope();
		env.addNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
		env.addNamespace("xsd", "http://www.w3.org/2001/XMLSchema");
		
		// The Body constructor registers itself with env, so no reference needs to be kept here.
		new Body(env);

		this.sc = sc;
		// Both are needed. Otherwise setObjectMethod must be called before setDocument or
		// getEnvelope, or those throw.
		if (urn != null && meth != null) setObjectMethod(urn, meth);
		finish = false;
	}
	
	/**
	 * sets the Namespace
	 * @param xsi XSI Namespace
	 * @param xsd XSD Namespace
	 */
	public void setNamespace(String xsi, String xsd) {
		env.removeNamespace("xsi");
		env.removeNamespace("xsd");
		
		env.addNamespace("xsi", xsi);
		env.addNamespace("xsd", xsd);
	}
	
	/**
	 * Gets the Envelope
	 * @return Envelope of DocumentCall
	 * @throws SoapException
	 */
	public Envelope getEnvelope() throws SoapException {
		if (operation == null) throw new SoapException("Object and Method are not set!");
		if (doc == null) throw new SoapException("Document not set!");
		// The document is copied into the operation only once. Later calls return the same
		// envelope, and finish then blocks any further setDocument.
		if (!finish) node2entry(operation, doc.getDocumentElement());
		finish = true;
		return env;	
	}
	
	/** Sets the Object and Method of the Call.
	 * @param urn Request URN.
	 * @param meth Request method name.
	 */
	public void setObjectMethod(String urn, String meth) {
		// This replaces any earlier operation, so calling it twice leaves only the last method in
		// the body.
		env.getBody().setChildren(null);
		operation = new Entry(env.getBody(), meth);
		// The URN becomes the default namespace and is written as an "xmlns" attribute on the
		// operation element.
		operation.addNamespace("", urn);
  }
  
	/**
	* sets the document for further processing of this parameter.
	* @param document org.w3c.dom.Document
	* @throws SoapException
	*/
	public void setDocument(Document document) throws SoapException {
		if (finish) throw new SoapException("Envelope already generated!");
		if (operation == null) throw new SoapException("Object and Method are not set!");
		if (document == null) throw new SoapException("Document is null!");
		doc = document;
	}

	/**
	* sets the document for further processing.
	* @param xmlDoc XML document as String
	* @throws SoapException
	*/
	public void setDocument(String xmlDoc) throws SoapException {
		if (finish) throw new SoapException("Envelope already generated!");
		if (operation == null) throw new SoapException("Object and Method are not set!");
		if (xmlDoc == null) throw new SoapException("Document is null!");
		// The factory has external entities and external DTD loading switched off where the parser
		// supports it.
		DocumentBuilderFactory dbf=newDocumentBuilderFactory();
		DocumentBuilder db = null;
		Document parsed = null;
		try {
			db=dbf.newDocumentBuilder();
			parsed= db.parse(new InputSource(new StringReader(xmlDoc)));
		} catch (Exception e) {
			throw new SoapException("XML Builder Exception: "+e);
		} 
		doc=parsed;
	}
	
	/**
	 * Returns the Response Document as XML String.
	 * @param renv Response Envelope
	 * @return XML String
	 * @throws SoapException Exception if there is no Response.
	 */
	public String getXMLResults(Envelope renv) throws SoapException {
		if (renv == null) throw new SoapException("There is no envelope ...");
		if (renv.getBody() == null) throw new SoapException("There is no body ...");
		Entry resoper = renv.getBody().getRootChild();
		if (resoper == null) throw new SoapException("There is no response ...");
		// A response element with no children gives null rather than an empty document. Otherwise
		// the whole response element, wrapper included, becomes the document root.
		if (resoper.getFirstChild() == null) return null;
		return resoper.toString();
	}
	
	/**
	 * Returns the Response Document.
	 * @param renv Response Envelope
	 * @return Document 
	 * @throws SoapException Exception if there is no Response.
	 */
	public Document getResults(Envelope renv) throws SoapException {
		String xmlDoc = getXMLResults(renv);
		if (xmlDoc == null) return null;
		Document parsed = null;
		DocumentBuilderFactory dbf=newDocumentBuilderFactory();
		DocumentBuilder db = null;
		try {
			db=dbf.newDocumentBuilder();
			parsed = db.parse(new InputSource(new StringReader(xmlDoc.trim())));
		} catch (Exception e) {
			throw new SoapException("XML Parser Exception: "+e);
		}
		return parsed;
	}

	// factory that does not load external entities or DTDs
	private static DocumentBuilderFactory newDocumentBuilderFactory() {
		DocumentBuilderFactory dbf=DocumentBuilderFactory.newInstance();
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			// parser does not support these features
		}
		return dbf;
	}
	
	// convert a DOM node into entries below parent
	private void node2entry(Entry parent, Node node) {
		if (node == null) {
			return;
		}
		Entry result;

		int type = node.getNodeType();
		switch (type) {

		case Node.ELEMENT_NODE:
			// The document element itself is not copied, and its name and attributes are lost. Its
			// children go straight under the operation entry.
			if (!(node.getParentNode().getNodeType() == Node.DOCUMENT_NODE)) {
				result = new Entry(parent, node.getNodeName());
				NamedNodeMap nnm = node.getAttributes();
				if (nnm != null) {
					for (int i=0; i<nnm.getLength(); i++) {
						// Namespace declarations arrive here as plain "xmlns" attributes, not
						// through addNamespace.
						result.setAttribute(nnm.item(i).getNodeName(), nnm.item(i).getNodeValue());
					}
				}
			} else result = parent;
			NodeList nl = node.getChildNodes();

			int n = nl.getLength();
			for (int i=0; i<n; i++) {
				node2entry(result, nl.item(i));
			}
			break;

		case Node.TEXT_NODE:
		case Node.CDATA_SECTION_NODE:
		case Node.ENTITY_REFERENCE_NODE: {
			// Text is kept only while the entry has no element children. Whitespace between
			// elements is therefore dropped. Text that came before the first child element is
			// stored but hidden once addChild clears the value flag.
			if (parent.getChildren() != null) {
				break;
			}
			// An entity reference is kept as "&name;".
			String text = type == Node.ENTITY_REFERENCE_NODE ? "&" + node.getNodeName() + ";" : node.getNodeValue();
			// Adjacent text nodes, for example split around CDATA, are concatenated into one
			// value. A fresh entry starts with "" rather than null.
			String value = parent.getValue();
			if (value == null) {
				value = text;
			} else {
				value = value + text;
			}
			parent.setValue(value);
			break;
		}
		}

	}
}
