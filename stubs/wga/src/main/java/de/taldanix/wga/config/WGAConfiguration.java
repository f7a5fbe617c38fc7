// Stand-in for a class of the server product's library (see stubs/wga): not the real one.
package de.taldanix.wga.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Stand-in for the WGA library's server configuration: the content stores of a server, kept in a
 * plain XML file (the runtime's wgaconfig.xml) that is read and written with the JDK's XML API:
 * 
 * <pre>
 * &lt;wgaconfiguration version="1"&gt;
 *   &lt;contentstore key="mysite" title="My site" domain="default" design="mysite" enabled="true"/&gt;
 * &lt;/wgaconfiguration&gt;
 * </pre>
 * 
 * The version is the one of the file format. A file of another version is read as it is; it is up
 * to the reader to refuse it.
 */
public class WGAConfiguration {

	/**
	 * The version of the file format this class writes.
	 */
	public static final String VERSION = "1";

	private String _version = VERSION;

	private List<ContentStore> _contentStores = new ArrayList<ContentStore>();

	/**
	 * The format version of the file the configuration was read from, null if it had none.
	 */
	public String getVersion() {
		return _version;
	}

	/**
	 * The content stores; the list is the configuration's own, so adding to it adds a store.
	 */
	public List<ContentStore> getContentStores() {
		return _contentStores;
	}

	public static WGAConfiguration read(InputStream in) throws IOException {

		Document doc;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		}
		catch (ParserConfigurationException | SAXException e) {
			throw new IOException("Unable to parse WGA configuration.", e);
		}

		WGAConfiguration config = new WGAConfiguration();
		Element root = doc.getDocumentElement();
		config._version = root.hasAttribute("version") ? root.getAttribute("version") : null;

		NodeList stores = root.getElementsByTagName("contentstore");
		for (int i = 0; i < stores.getLength(); i++) {
			Element element = (Element) stores.item(i);
			ContentStore store = new ContentStore();
			store.setKey(element.getAttribute("key"));
			store.setTitle(element.getAttribute("title"));
			store.setDomain(element.getAttribute("domain"));
			store.setDesign(element.getAttribute("design"));
			store.setEnabled(!"false".equals(element.getAttribute("enabled")));
			config._contentStores.add(store);
		}
		return config;

	}

	/**
	 * Writes the configuration in the current format version.
	 */
	public void write(OutputStream out) throws IOException {

		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement("wgaconfiguration");
			root.setAttribute("version", VERSION);
			doc.appendChild(root);

			for (ContentStore store : _contentStores) {
				Element element = doc.createElement("contentstore");
				element.setAttribute("key", nonNull(store.getKey()));
				element.setAttribute("title", nonNull(store.getTitle()));
				element.setAttribute("domain", nonNull(store.getDomain()));
				element.setAttribute("design", nonNull(store.getDesign()));
				element.setAttribute("enabled", String.valueOf(store.isEnabled()));
				root.appendChild(element);
			}

			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(new DOMSource(doc), new StreamResult(out));
		}
		catch (ParserConfigurationException | TransformerException e) {
			throw new IOException("Unable to write WGA configuration.", e);
		}
		_version = VERSION;

	}

	private static String nonNull(String value) {
		return value != null ? value : "";
	}
}
