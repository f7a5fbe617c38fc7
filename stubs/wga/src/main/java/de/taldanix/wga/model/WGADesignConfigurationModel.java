// Stand-in for the WGA library's class of the same name (the server product's library is not to be had).
package de.taldanix.wga.model;

import de.taldanix.wga.common.beans.csconfig.v1.ElementMapping;
import de.taldanix.wga.common.beans.csconfig.v1.EncoderMapping;
import de.taldanix.wga.common.beans.csconfig.v1.JobDefinition;
import de.taldanix.wga.common.beans.csconfig.v1.MediaKey;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The configuration of a design, kept in an XML file:
 *
 * <pre>
 * &lt;design&gt;
 *   &lt;plugin uniqueName="de.example.shop" version="1.0.0" build="3"/&gt;
 *   &lt;mediaKeys&gt;&lt;mediaKey key="html" mimeType="text/html" binary="false" httpLogin="false"/&gt;&lt;/mediaKeys&gt;
 *   &lt;encoderMappings&gt;&lt;encoderMapping name="..." implementationClass="..."/&gt;&lt;/encoderMappings&gt;
 *   &lt;elementMappings&gt;&lt;elementMapping name="..." implementationClass="..."/&gt;&lt;/elementMappings&gt;
 *   &lt;jobDefinitions&gt;&lt;jobDefinition name="..." type="1" resource="..." description="..." schedule="..."/&gt;&lt;/jobDefinitions&gt;
 * &lt;/design&gt;
 * </pre>
 *
 * The plugin element is optional (a design without it has no plugin configuration). Saving
 * rewrites the four lists and keeps everything else in the file.
 */
public class WGADesignConfigurationModel extends Model {

	/**
	 * The job types by key, in the order they are offered.
	 */
	public static final Map<Integer, JobType> JOBTYPES = new LinkedHashMap<Integer, JobType>();

	static {
		JOBTYPES.put(1, new JobType(1, "TMLScript"));
		JOBTYPES.put(2, new JobType(2, "Java"));
	}

	private static final String PLUGIN_FILE_SUFFIX = ".wgaplugin";

	private File _designFolder;

	private File _configFile;

	private Document _document;

	private List<MediaKey> _mediaKeys;

	private List<EncoderMapping> _encoderMappings;

	private List<ElementMapping> _elementMappings;

	private List<JobDefinition> _jobDefinitions;

	/**
	 * Reads the configuration file of the design; a missing or empty file gives an empty
	 * configuration.
	 */
	public WGADesignConfigurationModel(File designFolder, File configFile) throws IOException {
		_designFolder = designFolder;
		_configFile = configFile;
		reload();
	}

	@Override
	public void reload() throws IOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			if (_configFile.exists() && _configFile.length() > 0) {
				_document = factory.newDocumentBuilder().parse(_configFile);
				removeWhitespace(_document.getDocumentElement());
			} else {
				_document = factory.newDocumentBuilder().newDocument();
				_document.appendChild(_document.createElement("design"));
			}
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("Unable to read design configuration '" + _configFile + "'.", e);
		}
		_mediaKeys = new ArrayList<MediaKey>();
		for (Element element : elements("mediaKeys", "mediaKey")) {
			MediaKey mediaKey = new MediaKey();
			mediaKey.setKey(attribute(element, "key"));
			mediaKey.setMimeType(attribute(element, "mimeType"));
			mediaKey.setBinary(Boolean.parseBoolean(attribute(element, "binary")));
			mediaKey.setHttpLogin(Boolean.parseBoolean(attribute(element, "httpLogin")));
			_mediaKeys.add(mediaKey);
		}
		_encoderMappings = new ArrayList<EncoderMapping>();
		for (Element element : elements("encoderMappings", "encoderMapping")) {
			EncoderMapping mapping = new EncoderMapping();
			mapping.setName(attribute(element, "name"));
			mapping.setImplementationClass(attribute(element, "implementationClass"));
			_encoderMappings.add(mapping);
		}
		_elementMappings = new ArrayList<ElementMapping>();
		for (Element element : elements("elementMappings", "elementMapping")) {
			ElementMapping mapping = new ElementMapping();
			mapping.setName(attribute(element, "name"));
			mapping.setImplementationClass(attribute(element, "implementationClass"));
			_elementMappings.add(mapping);
		}
		_jobDefinitions = new ArrayList<JobDefinition>();
		for (Element element : elements("jobDefinitions", "jobDefinition")) {
			JobDefinition job = new JobDefinition();
			job.setName(attribute(element, "name"));
			job.setType(Integer.parseInt(attribute(element, "type")));
			job.setResource(attribute(element, "resource"));
			job.setDescription(attribute(element, "description"));
			job.setSchedule(attribute(element, "schedule"));
			_jobDefinitions.add(job);
		}
	}

	/**
	 * Writes the configuration to its file.
	 */
	public void saveChanges() throws IOException {
		writeLists(_document);
		try (OutputStream out = new FileOutputStream(_configFile)) {
			write(_document, out);
		}
	}

	public List<MediaKey> getMediaKeys() {
		return _mediaKeys;
	}

	public List<EncoderMapping> getEncoderMappings() {
		return _encoderMappings;
	}

	public List<ElementMapping> getElementMappings() {
		return _elementMappings;
	}

	public List<JobDefinition> getJobDefinitions() {
		return _jobDefinitions;
	}

	/**
	 * Tells if the configuration has a plugin element.
	 */
	public boolean hasPluginConfig() {
		return pluginElement(_document) != null;
	}

	/**
	 * The build number of the plugin configuration, 0 if it has none.
	 */
	public int getPluginBuild() {
		Element plugin = pluginElement(_document);
		return plugin == null || !plugin.hasAttribute("build") ? 0 : Integer.parseInt(plugin.getAttribute("build"));
	}

	/**
	 * The plugin file in the folder: "&lt;uniqueName&gt;.wgaplugin" for the short name,
	 * "&lt;uniqueName&gt;-&lt;version&gt;.wgaplugin" else.
	 */
	public File getPluginExportFile(File folder, boolean shortFileName) {
		Element plugin = pluginElement(_document);
		String name = plugin.getAttribute("uniqueName");
		if (!shortFileName) {
			name += "-" + plugin.getAttribute("version");
		}
		return new File(folder, name + PLUGIN_FILE_SUFFIX);
	}

	/**
	 * Writes the plugin file: a zip of the design folder whose configuration file has the given
	 * build number.
	 *
	 * @param pluginFile the file to write, left out of the zip when it lies in the design folder
	 * @param build the build number of the plugin
	 * @param saveBuild not supported by the stand-in: the design's configuration file is left as it is
	 * @param includeHiddenFiles not supported by the stand-in: files and folders whose names start
	 *            with "." are left out
	 */
	public void exportPlugin(File pluginFile, int build, boolean saveBuild, boolean includeHiddenFiles) throws IOException {
		Document config = (Document) _document.cloneNode(true);
		writeLists(config);
		pluginElement(config).setAttribute("build", String.valueOf(build));
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pluginFile))) {
			zipFolder(zip, _designFolder, "", config, pluginFile.getAbsoluteFile());
		}
	}

	private void zipFolder(ZipOutputStream zip, File folder, String path, Document config, File pluginFile) throws IOException {
		File[] files = folder.listFiles();
		Arrays.sort(files);
		for (File file : files) {
			if (file.getName().startsWith(".") || file.getAbsoluteFile().equals(pluginFile)) {
				continue;
			}
			String name = path + file.getName();
			if (file.isDirectory()) {
				zip.putNextEntry(new ZipEntry(name + "/"));
				zip.closeEntry();
				zipFolder(zip, file, name + "/", config, pluginFile);
			} else {
				zip.putNextEntry(new ZipEntry(name));
				if (file.getAbsoluteFile().equals(_configFile.getAbsoluteFile())) {
					write(config, zip);
				} else {
					Files.copy(file.toPath(), zip);
				}
				zip.closeEntry();
			}
		}
	}

	private void writeLists(Document document) {
		Element list = replaceList(document, "mediaKeys");
		for (MediaKey mediaKey : _mediaKeys) {
			Element element = addElement(list, "mediaKey");
			setAttribute(element, "key", mediaKey.getKey());
			setAttribute(element, "mimeType", mediaKey.getMimeType());
			setAttribute(element, "binary", String.valueOf(mediaKey.isBinary()));
			setAttribute(element, "httpLogin", String.valueOf(mediaKey.isHttpLogin()));
		}
		list = replaceList(document, "encoderMappings");
		for (EncoderMapping mapping : _encoderMappings) {
			Element element = addElement(list, "encoderMapping");
			setAttribute(element, "name", mapping.getName());
			setAttribute(element, "implementationClass", mapping.getImplementationClass());
		}
		list = replaceList(document, "elementMappings");
		for (ElementMapping mapping : _elementMappings) {
			Element element = addElement(list, "elementMapping");
			setAttribute(element, "name", mapping.getName());
			setAttribute(element, "implementationClass", mapping.getImplementationClass());
		}
		list = replaceList(document, "jobDefinitions");
		for (JobDefinition job : _jobDefinitions) {
			Element element = addElement(list, "jobDefinition");
			setAttribute(element, "name", job.getName());
			setAttribute(element, "type", String.valueOf(job.getType()));
			setAttribute(element, "resource", job.getResource());
			setAttribute(element, "description", job.getDescription());
			setAttribute(element, "schedule", job.getSchedule());
		}
	}

	/**
	 * Puts an empty list element in place of the one of that name under the root.
	 */
	private static Element replaceList(Document document, String name) {
		Element root = document.getDocumentElement();
		Element list = document.createElement(name);
		Element old = child(root, name);
		if (old == null) {
			root.appendChild(list);
		} else {
			root.replaceChild(list, old);
		}
		return list;
	}

	private static Element addElement(Element parent, String name) {
		Element element = parent.getOwnerDocument().createElement(name);
		parent.appendChild(element);
		return element;
	}

	private static void setAttribute(Element element, String name, String value) {
		if (value != null) {
			element.setAttribute(name, value);
		}
	}

	private static String attribute(Element element, String name) {
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}

	private static Element pluginElement(Document document) {
		return child(document.getDocumentElement(), "plugin");
	}

	private static Element child(Element parent, String name) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && node.getNodeName().equals(name)) {
				return (Element) node;
			}
		}
		return null;
	}

	/**
	 * The elements of that name in the list element of that name under the root.
	 */
	private List<Element> elements(String listName, String name) {
		List<Element> elements = new ArrayList<Element>();
		Element list = child(_document.getDocumentElement(), listName);
		if (list != null) {
			for (Node node = list.getFirstChild(); node != null; node = node.getNextSibling()) {
				if (node instanceof Element && node.getNodeName().equals(name)) {
					elements.add((Element) node);
				}
			}
		}
		return elements;
	}

	/**
	 * Drops the whitespace between elements, so that writing indented does not add to it.
	 */
	private static void removeWhitespace(Node parent) {
		Node node = parent.getFirstChild();
		while (node != null) {
			Node next = node.getNextSibling();
			if (node.getNodeType() == Node.TEXT_NODE && node.getNodeValue().trim().isEmpty()) {
				parent.removeChild(node);
			} else if (node.getNodeType() == Node.ELEMENT_NODE) {
				removeWhitespace(node);
			}
			node = next;
		}
	}

	private static void write(Document document, OutputStream out) throws IOException {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			transformer.transform(new DOMSource(document), new StreamResult(out));
		} catch (Exception e) {
			throw new IOException("Unable to write design configuration.", e);
		}
	}
}
