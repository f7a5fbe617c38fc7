package de.syberix.spheon.jsoap;

import de.syberix.spheon.jsoap.encoding.xsdArray;
import de.syberix.spheon.jsoap.encoding.xsdBean;
import de.syberix.spheon.jsoap.encoding.xsdMap;
import de.syberix.spheon.jsoap.encoding.xsdStruct;
import de.syberix.spheon.jsoap.encoding.xsdVecEnum;
import de.syberix.spheon.jsoap.transport.Attachment;
import de.syberix.spheon.jsoap.transport.AttachmentDecoding;
import de.syberix.spheon.jsoap.util.ObjectMap;
import de.syberix.spheon.jsoap.util.Util;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The configuration of the library: the encodings per namespace (SOAP type and Java type to
 * encoding class), the services with their methods, and the class loader for service and
 * parameter classes. A new SoapConfig knows the built-in encodings; <code>addToConfig</code>
 * adds a configuration file as written by the ConfigWizard.
 */
public class SoapConfig {
	/** Content type: plain XML */
	public static final int PLAIN = 0;
	/** Content type: MIME multipart/related, plain XML without attachments */
	public static final int MIME = 1;
	/** Content type: DIME */
	public static final int DIME = 2;

	public static final String XSD = "http://www.w3.org/2001/XMLSchema";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	public static final String SOAPENC = "http://schemas.xmlsoap.org/soap/encoding/";

	private static final String ENC = "de.syberix.spheon.jsoap.encoding.";

	/**
	 * One namespace of types: SOAP local type names and Java class names to encoding classes.
	 */
	public static class Xsd {
		public String uri;
		public HashMap soap = new HashMap();
		public HashMap java = new HashMap();

		public Xsd(String uri) {
			this.uri = uri;
		}
	}

	/**
	 * A service: its urn, Java class and configured methods.
	 */
	public static class SoapService {
		public String urn;
		public String jclass;
		public List methods = new ArrayList();
	}

	/**
	 * A configured method: its Java parameter types and, if paramnames is set, their names.
	 */
	public static class SoapMethod {
		public String name;
		public boolean paramnames;
		public List names = new ArrayList();
		public List types = new ArrayList();
	}

	/**
	 * Decodes text attachments into a String in their charset, any other into its bytes.
	 */
	private static class DefaultDecoding implements AttachmentDecoding {
		private boolean text;

		DefaultDecoding(boolean text) {
			this.text = text;
		}

		public Object decode(Attachment att) {
			if (!text) return att.getData();
			String ct = att.getContentType().toLowerCase();
			int x = ct.indexOf("charset=");
			String cs = x < 0 ? "UTF-8" : ct.substring(x + 8).replace("\"", "").split(";")[0].trim();
			try {
				return new String(att.getData(), cs);
			} catch (Exception e) {
				return new String(att.getData());
			}
		}

		public Class getType() {
			return text ? String.class : byte[].class;
		}
	}

	private LinkedHashMap namespaces = new LinkedHashMap();
	private HashMap services = new HashMap();
	private ClassLoader classLoader = null;
	private String actor = null;
	private String cidDomain = "spheon-jsoap.syberix.de";

	public SoapConfig() {
		Xsd xsd = addNamespace(XSD);
		String[][] simple = {
			{"string", "xsdString", "java.lang.String"},
			{"int", "xsdInt", "int", "java.lang.Integer"},
			{"long", "xsdLong", "long", "java.lang.Long"},
			{"short", "xsdShort", "short", "java.lang.Short"},
			{"byte", "xsdByte", "byte", "java.lang.Byte"},
			{"boolean", "xsdBoolean", "boolean", "java.lang.Boolean"},
			{"float", "xsdFloat", "float", "java.lang.Float"},
			{"double", "xsdDouble", "double", "java.lang.Double"},
			{"decimal", "xsdDecimal", "java.math.BigDecimal"},
			{"dateTime", "xsdDateTime", "java.util.Date"},
			{"date", "xsdDate", "java.util.GregorianCalendar"},
			{"base64Binary", "xsdBase64", "[B"},
			{"hexBinary", "xsdHex", "[Ljava.lang.Byte;"},
			{"anyType", "xsdObject", "java.lang.Object"}};
		addTypes(xsd, simple);
		String[][] enc = {
			{"Array", "xsdArray", "de.syberix.spheon.jsoap.SoapArray"},
			{"Map", "xsdMap", "java.util.Hashtable"},
			{"Vector", "xsdVecEnum", "java.util.Vector"},
			{"Attachment", "xsdAttachment", "de.syberix.spheon.jsoap.transport.Attachment"}};
		addTypes(addNamespace(SOAPENC), enc);
	}

	private void addTypes(Xsd xsd, String[][] types) {
		for (int i = 0; i < types.length; i++) {
			xsd.soap.put(types[i][0], ENC + types[i][1]);
			for (int j = 2; j < types[i].length; j++)
				xsd.java.put(types[i][j], ENC + types[i][1]);
		}
	}

	public void setClassLoader(ClassLoader cl) {
		classLoader = cl;
	}

	/**
	 * Loads a class through the class loader that was set, else through the context class loader.
	 */
	public Class forName(String name) throws ClassNotFoundException {
		ClassLoader cl = classLoader != null ? classLoader : Thread.currentThread().getContextClassLoader();
		return Class.forName(name, true, cl != null ? cl : SoapConfig.class.getClassLoader());
	}

	/**
	 * The faultactor written into the faults of this library.
	 */
	public String getActor() {
		return actor;
	}

	/**
	 * The domain of the Content-IDs of attachments and of the SOAP part.
	 */
	public String getCidDomain() {
		return cidDomain;
	}

	public AttachmentDecoding getAttachmentDecoding(String contentType) {
		return new DefaultDecoding(contentType != null && contentType.toLowerCase().startsWith("text/"));
	}

	/**
	 * Adds a namespace of types, or returns the one already known.
	 */
	public Xsd addNamespace(String uri) {
		Xsd xsd = (Xsd) namespaces.get(uri);
		if (xsd == null) {
			xsd = new Xsd(uri);
			namespaces.put(uri, xsd);
		}
		return xsd;
	}

	public void addStructType(Xsd xsd, String soapType, String javaClass) {
		addWrapperType(xsd, "xsdStructWrapper", soapType, javaClass);
	}

	public void addBeanType(Xsd xsd, String soapType, String javaClass) {
		addWrapperType(xsd, "xsdBeanWrapper", soapType, javaClass);
	}

	private void addWrapperType(Xsd xsd, String wrapper, String soapType, String javaClass) {
		String enc = "@" + ENC + wrapper + "," + soapType + "," + javaClass;
		xsd.soap.put(soapType, enc);
		xsd.java.put(javaClass, enc);
	}

	/**
	 * Tells if a namespace of types, or the schema instance namespace, is known.
	 */
	public boolean isSupported(String nsURI) {
		return namespaces.containsKey(nsURI) || XSI.equals(nsURI);
	}

	/**
	 * Returns the encoding class of a SOAP type; a type with "[" is an array.
	 */
	public String getEncClass(String nsURI, String soapLocalType) throws SoapException {
		Xsd xsd = (Xsd) namespaces.get(nsURI);
		if (xsd == null) throw new SoapException("Namespace '" + nsURI + "' not supported.");
		if (soapLocalType.indexOf('[') > -1) return ENC + "xsdArray";
		String enc = (String) xsd.soap.get(soapLocalType);
		if (enc == null) throw new SoapException("Type '" + soapLocalType + "' not supported in '" + nsURI + "'.");
		return enc;
	}

	/**
	 * Returns the encoding class of a Java type in a namespace, or null if it has none there.
	 * Arrays other than byte[] and Byte[] are SOAP arrays; a class is also found by its
	 * interfaces.
	 */
	public String getEncClass(String nsURI, Class javaType) {
		Xsd xsd = (Xsd) namespaces.get(nsURI);
		if (xsd == null || javaType == null) return null;
		String enc = (String) xsd.java.get(javaType.getName());
		if (enc == null && javaType.isArray()) enc = (String) xsd.soap.get("Array");
		Class[] ifs = javaType.getInterfaces();
		for (int i = 0; enc == null && i < ifs.length; i++)
			enc = (String) xsd.java.get(ifs[i].getName());
		return enc;
	}

	/**
	 * Returns the first namespace with an encoding for the class, or null.
	 */
	public String searchEncClassNS(Class javaType) {
		Iterator iter = namespaces.keySet().iterator();
		while (iter.hasNext()) {
			String uri = (String) iter.next();
			if (getEncClass(uri, javaType) != null) return uri;
		}
		return null;
	}

	/**
	 * Creates a new instance of an encoding class; "@class,SoapType,java.Class" creates a wrapper
	 * and sets its types.
	 */
	public AbstractEncoding getEncInstance(String encClassName) throws Exception {
		if (!encClassName.startsWith("@"))
			return (AbstractEncoding) Class.forName(encClassName).getDeclaredConstructor().newInstance();
		String[] parts = encClassName.substring(1).split(",");
		AbstractEncoding enc = (AbstractEncoding) Class.forName(parts[0].trim()).getDeclaredConstructor().newInstance();
		((EncodingWrapperInterface) enc).set(forName(parts[2].trim()), parts[1].trim());
		return enc;
	}

	/**
	 * Returns a prefix that is not bound in the given map (prefix to namespace).
	 */
	public String getNextNamespace(HashMap namespaces) {
		int i = 1;
		while (namespaces != null && namespaces.containsKey("ns" + i))
			i++;
		return "ns" + i;
	}

	private String getPrefix(HashMap namespaces, String uri) {
		if (namespaces == null) return null;
		Iterator iter = namespaces.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry e = (Map.Entry) iter.next();
			if (uri.equals(e.getValue())) return (String) e.getKey();
		}
		return null;
	}

	/**
	 * Returns the prefix of the schema instance namespace, "xsi" if none is bound.
	 */
	public String getSchemaInstance(HashMap namespaces) {
		String pre = getPrefix(namespaces, XSI);
		return pre != null ? pre : "xsi";
	}

	/**
	 * Returns the prefix of the schema namespace or null.
	 */
	public String getSchema(HashMap namespaces) {
		return getPrefix(namespaces, XSD);
	}

	/**
	 * Returns a bound prefix whose namespace has an encoding for the class, or null.
	 */
	public String getEncNamespace(HashMap namespaces, Class javaType) {
		String uri = searchEncClassNS(javaType);
		return uri == null ? null : getPrefix(namespaces, uri);
	}

	public Entry getEncEntry(Entry parent, String name, Object value, Class type, ObjectMap objMap, String xsdPrefix, String xsiPrefix) throws SoapException {
		return getEncEntry(parent, name, value, type, objMap, xsdPrefix, xsiPrefix, null);
	}

	/**
	 * Encodes a value as a new child of parent. Without a prefix the namespace of the type is
	 * looked up and declared on the parent if needed. An object that is encoded again within the
	 * same ObjectMap is written as href to the id of its first element.
	 */
	public Entry getEncEntry(Entry parent, String name, Object value, Class type, ObjectMap objMap, String xsdPrefix, String xsiPrefix, AbstractEncoding enc) throws SoapException {
		if (type == null) type = value != null ? value.getClass() : Object.class;
		if (enc == null) {
			String uri = xsdPrefix != null ? parent.getNamespace(xsdPrefix) : null;
			if (getEncClass(uri, type) == null) {
				uri = searchEncClassNS(type);
				if (uri == null) throw new SoapException("No encoding for class '" + type.getName() + "'.");
				xsdPrefix = getPrefix(parent.getNamespaces(), uri);
				if (xsdPrefix == null) {
					xsdPrefix = getNextNamespace(parent.getNamespaces());
					parent.addNamespace(xsdPrefix, uri);
				}
			}
			try {
				enc = getEncInstance(getEncClass(uri, type));
			} catch (Exception e) {
				throw new SoapException("No encoding for class '" + type.getName() + "': " + e);
			}
		}
		if (value == null) return enc.getEntry(this, parent, name, null, type, objMap, xsdPrefix, xsiPrefix);

		boolean ref = enc instanceof xsdStruct || enc instanceof xsdBean || enc instanceof xsdMap || enc instanceof xsdVecEnum || enc instanceof xsdArray;
		ParamBag.ObjectCount oc = (ParamBag.ObjectCount) objMap.get(value);
		if (oc == null) {
			oc = new ParamBag.ObjectCount();
			objMap.put(value, oc);
		} else {
			oc.count++;
			if (ref) {
				if (oc.id == null) oc.id = objMap.getId(value);
				if (oc.firstEntry != null && !oc.gen) {
					oc.firstEntry.setAttribute("id", oc.id);
					oc.gen = true;
				}
				Entry href = new Entry(parent, name);
				href.noValue();
				href.setAttribute("href", oc.prefix + oc.id);
				return href;
			}
		}
		Entry entry = enc.getEntry(this, parent, name, value, type, objMap, xsdPrefix, xsiPrefix);
		if (ref) {
			oc.firstEntry = entry;
			if (oc.count > 1 && !oc.gen) {
				entry.setAttribute("id", oc.id);
				oc.gen = true;
			}
		}
		return entry;
	}

	/**
	 * Adds a configuration: a file name, or the XML itself when it starts with "&lt;".
	 * Format: <code>&lt;spheon-jsoap&gt;&lt;service urn= class=&gt;&lt;method name= paramnames="0|1"&gt;
	 * &lt;param [name=]&gt;javaType&lt;/param&gt;...&lt;/service&gt;&lt;xsd uri=&gt;&lt;soap type=&gt;encClass&lt;/soap&gt;
	 * &lt;java type=&gt;encClass&lt;/java&gt;&lt;/xsd&gt;&lt;/spheon-jsoap&gt;</code>
	 */
	public void addToConfig(String xml) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		Document doc;
		if (xml.trim().startsWith("<"))
			doc = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		else
			doc = dbf.newDocumentBuilder().parse(new File(xml));
		NodeList srv = doc.getDocumentElement().getElementsByTagName("service");
		for (int i = 0; i < srv.getLength(); i++) {
			Element se = (Element) srv.item(i);
			SoapService service = new SoapService();
			service.urn = se.getAttribute("urn");
			service.jclass = se.getAttribute("class");
			NodeList meth = se.getElementsByTagName("method");
			for (int j = 0; j < meth.getLength(); j++) {
				Element me = (Element) meth.item(j);
				SoapMethod method = new SoapMethod();
				method.name = me.getAttribute("name");
				method.paramnames = "1".equals(me.getAttribute("paramnames"));
				NodeList par = me.getElementsByTagName("param");
				for (int k = 0; k < par.getLength(); k++) {
					Element pe = (Element) par.item(k);
					method.names.add(pe.hasAttribute("name") ? pe.getAttribute("name") : "in" + k);
					method.types.add(pe.getTextContent().trim());
				}
				service.methods.add(method);
			}
			services.put(service.urn, service);
		}
		NodeList xsds = doc.getDocumentElement().getElementsByTagName("xsd");
		for (int i = 0; i < xsds.getLength(); i++) {
			Element xe = (Element) xsds.item(i);
			Xsd xsd = addNamespace(xe.getAttribute("uri"));
			for (Node n = xe.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (!(n instanceof Element)) continue;
				Element te = (Element) n;
				HashMap map = te.getTagName().equals("soap") ? xsd.soap : te.getTagName().equals("java") ? xsd.java : null;
				if (map != null) map.put(te.getAttribute("type"), te.getTextContent().trim());
			}
		}
	}

	/**
	 * The configured services by urn.
	 */
	public HashMap getServiceMap() {
		return services;
	}

	/**
	 * Returns the configured method of a service with these parameter types, or null.
	 */
	public SoapMethod getMethod(String urn, String name, Class[] params) {
		SoapService service = (SoapService) services.get(urn);
		if (service == null) return null;
		methods:
		for (int i = 0; i < service.methods.size(); i++) {
			SoapMethod m = (SoapMethod) service.methods.get(i);
			if (!m.name.equals(name) || m.types.size() != params.length) continue;
			for (int j = 0; j < params.length; j++) {
				try {
					if (Util.getTypeFromConfig(this, (String) m.types.get(j)) != params[j]) continue methods;
				} catch (Exception e) {
					continue methods;
				}
			}
			return m;
		}
		return null;
	}
}
