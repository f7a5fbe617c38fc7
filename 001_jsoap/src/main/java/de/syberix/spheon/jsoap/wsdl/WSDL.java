/*
 * Builds a WSDL document in memory as a tree of inner-class objects (definitions, types, messages,
 * portType, binding, service, port) and turns it into XML text through nested toString(indent)
 * calls, each child indented one tab deeper than its parent. createWSDL must run first: it creates
 * the definitions with one portType, one binding and a service holding a single port. After that,
 * each addMethod call appends a request and a response message, a portType operation and a binding
 * operation. While building parts, getSoapType maps Java classes to prefixed XSD type names
 * through SoapConfig encodings and records new namespaces and schema definitions in the shared
 * definitions. The finished document comes from toString or is written out by saveToFile.
 */
package de.syberix.spheon.jsoap.wsdl;

import de.syberix.spheon.jsoap.AbstractEncoding;
import de.syberix.spheon.jsoap.SoapArray;
import de.syberix.spheon.jsoap.SoapConfig;
import de.syberix.spheon.jsoap.SoapReturn;
import de.syberix.spheon.jsoap.encoding.xsdArray;
import de.syberix.spheon.jsoap.util.Util;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The inner types are non-static, so every object belongs to one WSDL instance; Types.toString
 * depends on this, because it reads the enclosing instance's definitions field to resolve
 * prefixes.
 */
public class WSDL {

	public class Definitions {
		public String tns;
		/**
		 * Maps namespace URI to prefix, so each URI has exactly one prefix; getNamespace does the
		 * reverse lookup by scanning the entries.
		 */
		public HashMap namespaces;
		public Types types;
		public HashMap messages;
		public PortType portType;
		public Binding binding;
		public Service service;

		public Definitions(String tns) {
			this.tns = tns;
			this.namespaces = new HashMap();
			// The schema namespace is added while the map is empty, so createName receives 0 and
			// its prefix is plain "xsd"; with four entries present, the next automatically added
			// URI gets "xsd4".
			addNamespace("http://www.w3.org/2001/XMLSchema");
			addNamespace("http://schemas.xmlsoap.org/soap/encoding/","SOAP-ENC");
			addNamespace("http://schemas.xmlsoap.org/wsdl/soap/","soap");
			addNamespace("http://schemas.xmlsoap.org/wsdl/","wsdl");
			this.types = new Types(tns);
		}
		
		/**
		 * A zero count returns the bare name; any other count is appended, so ("xsd", 4) gives
		 * "xsd4".
		 */
		private String createName(String n, int z){
			if (z==0) return n;
			return n + z;
		}
		
		public void addNamespace(String ns) {
			// The prefix number comes from the current map size; re-adding a URI that is already
			// present overwrites its prefix with a new numbered one.
			namespaces.put(ns,createName("xsd",namespaces.size()));
		}
		
		public void addNamespace(String ns, String prefix) {
			namespaces.put(ns,prefix);
		}

		/**
		 * Returns the first URI whose prefix matches, in HashMap order, or null if no entry has
		 * that prefix.
		 */
		public String getNamespace(String prefix){
			Iterator iter=namespaces.entrySet().iterator();
			while(iter.hasNext()){
				Map.Entry e=(Map.Entry)iter.next();
				if(e.getValue().equals(prefix)){
					return (String)e.getKey();
				}
			}
			return null;
		}
		
		/**
		 * Writes the XML prolog and the definitions start tag, then the sections in a fixed order:
		 * types, messages, portType, binding, service.
		 */
		public String toString() {
			StringBuffer result = new StringBuffer();
			result.append("<?xml version=\"1.0\"?>\n");
			result.append("<definitions targetNamespace=\"" + Util.normalize(tns) + "\"\n");
			result.append("\txmlns:tns=\"" + Util.normalize(tns) + "\"\n");
			
			
			Iterator iter=namespaces.entrySet().iterator();
			while(iter.hasNext()){
				Map.Entry e=(Map.Entry)iter.next();
				result.append("\txmlns:" + ((String)e.getValue()) + "=\"" + Util.normalize((String)e.getKey()) + "\"\n");
			}
			// This declaration closes the start tag, so it must follow the namespace loop.
			result.append("\txmlns=\"http://schemas.xmlsoap.org/wsdl/\">\n\n");

			// types is set by the constructor, but Types.toString returns "" while no type is
			// registered.
			if (types != null)
				result.append(types.toString("\t"));
			if (messages != null) {
				// Messages come out in HashMap order, not in the order addMethod created them.
				iter = messages.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry e = (Map.Entry) iter.next();
					result.append(((Message) e.getValue()).toString("\t"));
				}
			}
			
			if (portType != null)
				result.append(portType.toString("\t"));
			if (binding != null)
				result.append(binding.toString("\t"));
			if (service != null)
				result.append(service.toString("\t"));

			result.append("</definitions>");
			return result.toString();
		}
	}

	/**
	 * The factory methods let outside callers create inner objects bound to this WSDL instance.
	 */
	public Definitions newDefinitions(String tns) {
		return new Definitions(tns);
	}
	
	public class Service {
		public String name;
		public String documentation;
		public ArrayList ports;
		
		public Service(String name){
			this.name = name;
			this.documentation="Spheon JSOAP";
		}
		
		public String toString() {
			return toString("");
		}
		
		/**
		 * ps is the indentation prefix; ports are written one tab deeper, and a null port list
		 * produces a service that holds only its documentation.
		 */
		public String toString(String ps) {
			String result = "";

			result += ps + "<service name=\"" + Util.normalize(name) + "\">\n";
			
			result += ps + "\t<documentation>" + documentation + "</documentation>\n";

			if (ports != null) {
				for (int i = 0; i < ports.size(); i++) {
					result += ((Port) ports.get(i)).toString(ps + "\t");
				}
			}

			

			result += ps + "</service>\n";
			return result;
		}

		
	}

	public Service newService(String name){
		return new Service(name);
	}
	public class Port {
		public String name;
		public String location;
		public Binding binding;
		
		public Port(String name,String location,Binding binding){
			this.name=name;
			this.location=location;
			this.binding=binding;
		}
		
		public String toString(){
			return toString("");
		}
		
		/**
		 * The binding reference is written as tns plus binding.name, so a Port whose binding is
		 * null throws NullPointerException here.
		 */
		public String toString(String ps){
			String result = "";
			result += ps + "<port name=\"" + Util.normalize(name) + "\" binding=\"tns:" + Util.normalize(binding.name) + "\">\n";
			result += ps + "\t<soap:address location=\"" + Util.normalize(this.location) + "\" />\n";
			result += ps + "</port>\n";
			
			return result;
		}
	}
	
	public Port newPort(String name,String location,Binding binding){
		return new Port(name,location, binding);
	}
	
	public class Binding {
		
		public String name;
		public PortType portType;
		public ArrayList operations;

		/**
		 * The fields are assigned before the null check, but on a null portType the constructor
		 * throws and no Binding is returned; toString depends on portType.name.
		 */
		public Binding(String name, PortType portType) {
			this.name = name;
			this.portType = portType;

			if (portType == null)
				throw new IllegalArgumentException("portType is empty.");
		}

		public String toString() {
			return toString("");
		}

		public String toString(String ps) {
			
			String result = "";

			result += ps + "<binding name=\"" + Util.normalize(name) + "\" type=\"tns:" + Util.normalize(portType.name) + "\">\n";

			// Every binding is written as rpc style over the SOAP HTTP transport.
			result += ps + "\t<soap:binding style=\"rpc\" transport=\"http://schemas.xmlsoap.org/soap/http\" />\n";

			if (operations != null) {
				for (int i = 0; i < operations.size(); i++) {
					result += ((BindingOperation) operations.get(i)).toString(ps + "\t");
				}
			}

			result += ps + "</binding>\n\n";
			return result;
		}

	}

	public Binding newBinding(String name, PortType portType) {
		return new Binding(name, portType);
	}

	/**
	 * Mirrors a PortTypeOperation: the operation name and the list of input and output elements
	 * are read from pto when toString runs, so elements added to pto later still appear.
	 */
	public class BindingOperation {
		
		public PortTypeOperation pto;
		public String soapAction;
		public String namespace;

		public BindingOperation(PortTypeOperation pto, String soapAction, String namespace) {
			this.pto = pto;
			this.soapAction = soapAction;
			this.namespace = namespace;
		}

		public String toString() {
			return toString("");
		}
		
		public String toString(String ps) {
			String result="";
			
			result += ps + "<operation name=\"" + Util.normalize(pto.name) + "\">\n";
			
			result += ps + "\t<soap:operation soapAction=\"" + Util.normalize(soapAction) + "\" />\n";
			
			if (pto.elements != null) {
				for (Iterator iter = pto.elements.iterator(); iter.hasNext();) {
					PortTypeOperationElement ptoe = (PortTypeOperationElement) iter.next();
					String elementName = null;
					
					result += ps + "\t<";
					
					if (ptoe.elementType == WSDL.PORT_TYPE_OPERTATION_ELEMENT_INPUT) {
							result += "input";
					}
					if (ptoe.elementType == WSDL.PORT_TYPE_OPERTATION_ELEMENT_OUTPUT) {
							result += "output";
					}
					if (ptoe.elementType == WSDL.PORT_TYPE_OPERTATION_ELEMENT_FAULT) {
							result += "fault";
							elementName = "Fault";
					}
					
					if (elementName != null) {
						
						result += " name=\"tns:" + Util.normalize(elementName) + "\"";
					}
					result += ">\n";
					// Every input, output and fault uses an encoded SOAP body with this
					// operation's namespace.
					result += ps + "\t\t<soap:body namespace=\"" + this.namespace + "\" encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" use=\"encoded\" />\n"; 
						
					if (ptoe.elementType == WSDL.PORT_TYPE_OPERTATION_ELEMENT_INPUT) {
						result += ps + "\t</input>\n";
					}
					if (ptoe.elementType == WSDL.PORT_TYPE_OPERTATION_ELEMENT_OUTPUT) {
						result += ps + "\t</output>\n";
					}
					if (ptoe.elementType == WSDL.PORT_TYPE_OPERTATION_ELEMENT_FAULT) {
						result += ps + "\t</fault>\n";
					}
				}
			}
			result += ps + "</operation>\n";
			return result;
		}
	}

	public BindingOperation newBindingOperation(PortTypeOperation pto,
			String soapAction, String namespace) {
		return new BindingOperation(pto, soapAction, namespace);
	}

	/**
	 * The abstract interface of the service; addMethod creates its operations list the first time
	 * it is needed.
	 */
	public class PortType {
		public String name;
		public ArrayList operations;

		public PortType(String name) {
			this.name = name;
		}

		public String toString() {
			return toString("");
		}
		
		public String toString(String ps) {
			String result = "";
			result += ps + "<portType name=\"" + Util.normalize(name) + "\">\n";
			if (operations != null) {
				for (int i = 0; i < operations.size(); i++) {
					result += ((PortTypeOperation) operations.get(i)).toString(ps + "\t");
				}
			}
			result += ps + "</portType>\n\n";
			return result;
		}
	}

	public PortType newPortType(String name) {
		return new PortType(name);
	}

	/**
	 * addMethod fills elements with the input first and the output second, which fixes their order
	 * in both the portType and the binding output.
	 */
	public class PortTypeOperation {
		public String name;
		public ArrayList elements; // PortTypeOperationElement

		public PortTypeOperation(String name) {
			this.name = name;
		}

		public String toString() {
			return toString("");
		}

		public String toString(String ps) {
			String result = "";
			result += ps + "<operation name=\"" + Util.normalize(name) + "\">\n";

			if (elements != null) {
				for (int i = 0; i < elements.size(); i++) {
					result += ((PortTypeOperationElement) elements.get(i)).toString(ps + "\t");
				}
			}

			result += ps + "</operation>\n";
			return result;
		}

	}

	public PortTypeOperation newPortTypeOperation(String name) {
		return new PortTypeOperation(name);
	}

	public class PortTypeOperationElement {
		public short elementType; // INPUT, OUTPUT, FAULT
		public Message message;

		/**
		 * The fields are assigned before the null check, but a null message makes the constructor
		 * throw.
		 */
		public PortTypeOperationElement(short elementType, Message message) {
			this.elementType = elementType;
			this.message = message;
			if (message == null)
				throw new IllegalArgumentException("Message is empty.");
		}

		public String toString() {
			return toString("");
		}
		
		/**
		 * Writes a self-closing element that points to its message; a fault also gets a name of
		 * the message name plus "Fault", for example "add-1-Request" becomes "add-1-RequestFault".
		 */
		public String toString(String ps) {
			String result = "";

			String elementName = null;
			result += ps + "<";
			if (elementType == WSDL.PORT_TYPE_OPERTATION_ELEMENT_INPUT) {
				result += "input";
			}
			if (elementType == WSDL.PORT_TYPE_OPERTATION_ELEMENT_OUTPUT) {
				result += "output";
			}
			if (elementType == WSDL.PORT_TYPE_OPERTATION_ELEMENT_FAULT) {
				result += "fault";
				elementName = message.name + "Fault";
			}
			result += " message=\"tns:" + Util.normalize(message.name) + "\"";

			if (elementName != null) {
				result += " name=\"tns:" + Util.normalize(elementName) + "\"";
			}
				
				result += " />\n";
			
			return result;
		}

	}

	public PortTypeOperationElement newPortTypeOperationElement(
			short elementType, Message message) {
		return new PortTypeOperationElement(elementType, message);
	}

	/**
	 * parts stays null until addParts adds at least one part; a message without parts is written
	 * as an empty element.
	 */
	public class Message {
		public String name;
		public ArrayList parts;

		public Message(String name) {
			this.name = name;
		}

		public String toString() {
			return toString("");
		}

		public String toString(String ps) {
			String result = "";

			result += ps + "<message name=\"" + Util.normalize(name) + "\">\n";
			
			if (parts != null) {
				for (int i = 0; i < parts.size(); i++) {
					result += ((Part) parts.get(i)).toString(ps + "\t");
				}
			}
			
			result += ps + "</message>\n\n";
			return result;
		}

	}

	public Message newMessage(String name) {
		return new Message(name);
	}

	/**
	 * te is stored as the type or the element depending on parttype; any other parttype leaves
	 * both null, and toString then writes only the name.
	 */
	public class Part {
		public String name;
		public String type;
		public String element;
		public short parttype;

		public Part(String name, String te) {
			// The two-argument form always uses PART_TYPE, which is what addParts relies on.
			this(name, PART_TYPE, te);
		}

		public Part(String name, short parttype, String te) {
			this.name = name;
			this.parttype = parttype;

			if (parttype == PART_TYPE) {
				this.type = te;
			}

			if (parttype == PART_ELEMENT) {
				this.element = te;
			}
		}

		public String toString() {
			return toString("");
		}
		
		public String toString(String ps) {
			String result = "";
			result += ps + "<part name=\"" + Util.normalize(name) + "\"";

			if (parttype == PART_TYPE) {
				// type is written as given, already prefixed the way getSoapType returns it.
				result += " type=\"" + type + "\"";
			}
			if (parttype == PART_ELEMENT) {
				result += " element=\"" + element + "\"";
			}

			result += " />\n";
			return result;
		}
	}

	public Part newPart(String name, short parttype, String te) {
		return new Part(name, parttype, te);
	}

	public class Types {
		public String tns;
		/**
		 * Maps a prefixed type name to its schema definition text; an empty value marks a type
		 * that is registered but has no definition.
		 */
		public HashMap typedef; // String

		public Types(String tns) {
			this.tns = tns;
			typedef = new HashMap();
		}

		public String toString() {
			return toString("");
		}

		/**
		 * Groups the definitions into one xsd:schema per prefix; each schema's targetNamespace is
		 * the URI the enclosing WSDL's definitions give for that prefix.
		 */
		public String toString(String ps){
			if (typedef.size()==0) return "";
			
			String result = "";
			
			// collect the prefixes of all types that have a definition
			Set prefixes=new HashSet();
			Iterator iter=typedef.entrySet().iterator();
			while(iter.hasNext()){
				Map.Entry e=(Map.Entry)iter.next();
				String s = (String)e.getValue();
				// Placeholder entries with empty text add no prefix, so no schema is written for
				// them.
				if (s != null && s.length() > 0) {
					String name = (String)e.getKey();
					String prefix = "";
					// A key without a colon gets the empty prefix.
					int x = name.indexOf(":");
					if (x > -1) {
						prefix=name.substring(0,x);
					}
					prefixes.add(prefix);
				}
			}
			
			result += ps + "<types>\n";
			
			for(iter=prefixes.iterator();iter.hasNext();){
				String prefix=(String)iter.next();
				 
				// Depends on the enclosing WSDL's definitions field being set.
				String namespace=definitions.getNamespace(prefix);
				
				result += ps + "\t<xsd:schema xmlns=\"http://www.w3.org/2001/XMLSchema\" targetNamespace=\"" + namespace + "\">\n";
				
				Iterator iter2=typedef.entrySet().iterator();
				while(iter2.hasNext()){
					Map.Entry e=(Map.Entry)iter2.next();
					String key=(String)e.getKey();
					String s = (String)e.getValue();
					if (s != null && s.length() > 0) {
						// The colon is part of the test, so prefix "xsd" matches "xsd:X" but not
						// "xsd4:X".
						if(key.startsWith(prefix + ":")){
							result += s;
						}
					}
				}
				result += ps + "\t</xsd:schema>\n";
				
			}

			result += ps + "</types>\n\n";
			return result;
		}
	}

	public Types newTypes(String tns) {
		return new Types(tns);
	}

	/**
	 * Used by getSoapType to find encoding classes; the no-argument constructor leaves it null.
	 */
	private SoapConfig sc;

	public WSDL(SoapConfig sc) {
		this.sc = sc;
	}

	/**
	 * Does the same as setting sc and then calling createWSDL.
	 */
	public WSDL(SoapConfig sc, String serviceName, String location, String tns) {
		this.sc = sc;
		createWSDL(serviceName, location, tns);
	}
	
	public WSDL(){}

	/**
	 * Minimum needed data to create a WSDL file, beginning this with this data
	 * only the rest can be added using addMethod().
	 */
	public void createWSDL(String serviceName, String location, String tns) {
		// definitions
		definitions = new Definitions(tns);

		// portType
		definitions.portType = new PortType(serviceName + "PortType");

		// binding
		definitions.binding = new Binding(serviceName + "Binding", definitions.portType);

		// service
		definitions.service = new Service(serviceName);
		// Replaces any earlier definitions, which discards methods already added; the names come
		// from serviceName, so "Calc" gives CalcPortType, CalcBinding, Calc and CalcPort.
		definitions.service.ports = new ArrayList(5);
		// The port refers to the binding, and the binding refers to the portType, which links the
		// three sections.
		definitions.service.ports.add(new Port(serviceName + "Port", location, definitions.binding));

	}

	/**
	 * Adds a Method to the WSDL document.
	 * 
	 * 
	 * @param name
	 *            The name of the method
	 * @param soapAction
	 *            The SOAP action of this method
	 * @param namespace
	 *            The namespace of this method
	 * @param innames
	 *            The in parameters names
	 * @param in
	 *            The in parameters types
	 * @param outnames
	 *            The out parameters names
	 * @param out
	 *            The out parameters types
	 * @throws Exception
	 */
	public void addMethod(String name, String soapAction, String namespace, String[] innames, Class[] in, String[] outnames, Class[] out) throws Exception {
		// createWSDL must have run, or definitions is null and this throws; count is one more than
		// the number of methods already added, so repeated names stay distinct: adding "add" twice
		// gives add-1-Request and add-2-Request.
		if (definitions.binding.operations==null) definitions.binding.operations= new ArrayList();
		int count = definitions.binding.operations.size()+1;

		// portType->operation
		PortTypeOperation pto = new PortTypeOperation(name);
		if (definitions.portType.operations == null) {
			definitions.portType.operations = new ArrayList();
		}
		// The operation is added before any parts are built, so if getSoapType throws inside
		// addParts, the portType and messages keep this method but the binding gets no operation
		// for it.
		definitions.portType.operations.add(pto);
		pto.elements = new ArrayList();

		// portType->operation->element

		// messages -> message

		if (definitions.messages == null) {
			definitions.messages = new HashMap();
		}

		Message inMsg = new Message(name + "-" + count + "-Request");
		// Messages are keyed by name, and count keeps the keys from colliding.
		definitions.messages.put(inMsg.name, inMsg);
		pto.elements.add(new PortTypeOperationElement(WSDL.PORT_TYPE_OPERTATION_ELEMENT_INPUT, inMsg));

		// add parts
		addParts(inMsg, innames, in);

		// Response...
		Message outMsg = new Message(name + "-" + count + "-Response");
		definitions.messages.put(outMsg.name, outMsg);
		// The response message is registered and linked before its parts are added, as the request
		// was.
		pto.elements.add(new PortTypeOperationElement(WSDL.PORT_TYPE_OPERTATION_ELEMENT_OUTPUT, outMsg));

		// message->part
		addParts(outMsg, outnames, out);

		// binding
		definitions.binding.operations.add(new BindingOperation(pto, soapAction, namespace));
	}

	/**
	 * Adds the parts (Parameters) of one of the Messages.
	 * 
	 * @param msg
	 *            The message we gonna adding this parts to
	 * @param names
	 *            The names of the parameter array
	 * @param types
	 *            The types of the parameter array
	 * @throws Exception
	 */
	private void addParts(Message msg, String[] names, Class[] types) throws Exception {

		// Null or empty types add nothing; names must not be null when types is non-empty, and if
		// the lengths differ the message silently keeps no parts.
		if (types != null && types.length >= 1) {
			if (!(names.length == types.length)) {
				// names and types don't match, nothing is added
				return;
			}

			if (msg.parts == null) {
				msg.parts = new ArrayList();
			}

			// now adding each parameter one by one
			for (int i = 0; i < names.length; i++) {
				// getSoapType may register namespaces and type definitions as a side effect, so
				// parts are built in order.
				Part part = new Part(names[i], getSoapType(types[i]));
				msg.parts.add(part);
			}
		} else {
			// no parts added, this does mean the method has no parameters
			return;
		}

	}

	public String getSoapType(Class type) throws Exception {
		String prefix = "";
		boolean isArray=false;
		int arraysize=0;
		// Null and void map to "", so a void return becomes a part whose type attribute is empty.
		if(type==null) return "";
		
		if (type==void.class) return "";

		if (type == SoapReturn.class) {
			return "[Fill in your SoapReturn-Type!]";
		}

		// A SoapArray is treated as a one-dimensional array of Object.
		if (type == SoapArray.class) {
			isArray=true;
			arraysize=1;
			type = Object.class;
		}

		if (type.isArray()) {
			// byte[] and Byte[] map directly to schema binary types under the schema namespace's
			// prefix, with no encoding lookup and no typedef entry.
			if (byte[].class.equals(type)) {
				return ((String)definitions.namespaces.get("http://www.w3.org/2001/XMLSchema")) + ":base64Binary";
			}
			if (Byte[].class.equals(type)) {
				return ((String)definitions.namespaces.get("http://www.w3.org/2001/XMLSchema")) + ":hexBinary";
			}
			
			// arraysize holds Util.arrayDepth and type becomes Util.baseType, so the lookup below
			// uses the element type.
			isArray = true;
			arraysize = Util.arrayDepth(type);
			type = Util.baseType(sc, type);
		}

		String ns=null;
		String encClassStr=null;
		
		// Tries each known namespace for an encoding class for the type; the first hit, in HashMap
		// order, sets the prefix.
		Iterator iter=definitions.namespaces.entrySet().iterator();
		while(iter.hasNext()){
			Map.Entry e=(Map.Entry)iter.next();
			encClassStr = sc.getEncClass((String)e.getKey(), type);
			if(encClassStr!=null){
				ns=(String)e.getValue();
				break;
			}
		}

	// As a fallback, SoapConfig names a namespace for the type, which is registered with a
	// numbered prefix before the encoding is looked up there; if it names none, an Exception is
	// thrown.
	if (encClassStr==null) {
			String nns = sc.searchEncClassNS(type);
			if (nns == null) {
				throw new Exception("Class '" + type.getName() + "' not found?!?!");
			} else {
				definitions.addNamespace(nns);
				ns=(String)definitions.namespaces.get(nns);
				encClassStr = sc.getEncClass(nns, type);
			}
		}

		AbstractEncoding enc = null;
		// Any failure is rethrown as a plain Exception whose message holds the cause's text,
		// without chaining the cause.
		try {
			enc = sc.getEncInstance(encClassStr);
		} catch (Exception e) {
			throw new Exception("Encoding not found! (" + e + ")");
		}

		// getXSDdef receives this WSDL, so any getSoapType call it makes for the same type finds
		// the key already present and does not rebuild it.
		if (!definitions.types.typedef.containsKey(ns + ":" + enc.getSoapType())) {

			// register the type before its definition is built
			definitions.types.typedef.put(ns + ":" + enc.getSoapType(), "");

			String def = enc.getXSDdef("\t\t\t", ns, this);
			// A null or empty definition leaves the "" placeholder, which Types.toString skips.
			if (def != null && !def.equals("")) {
				definitions.types.typedef.put(ns + ":" + enc.getSoapType(), def);
			}
		}

		// One "ArrayOf" is added per dimension: soap type T at depth 2 under prefix ns gives
		// ns:ArrayOfArrayOfT.
		if (isArray) {
			for (int i = 0; i < arraysize; i++) {
				prefix += "ArrayOf";
			}

			xsdArray aenc = new xsdArray();
			
			String def = aenc.getXSDdefArray("\t\t\t", this, prefix + enc.getSoapType(),ns + ":" + enc.getSoapType(), arraysize);

			// Unlike element types, the array definition is rebuilt and overwritten on every call.
			definitions.types.typedef.put(
					ns + ":" + prefix + enc.getSoapType(), def);
		}

		return ns + ":" + prefix + enc.getSoapType();
	}

	/**
	 * Without createWSDL, this returns an empty definitions element under a fixed default target
	 * namespace.
	 */
	public String toString() {
		if (definitions == null) {
			return new Definitions("http://spheon-jsoap.syberix.de").toString();
		} else {
			return definitions.toString();
		}
	}

	private void writeToFile(String filename, String content) throws Exception {
		// FileWriter replaces an existing file and writes in the platform default charset.
		FileWriter fw = new FileWriter(filename);
		fw.write(content);
		fw.close();
	}

	public void saveToFile(String filename) throws Exception {
		writeToFile(filename, toString());
	}

	/**
	 * PART_TYPE and PART_ELEMENT choose which Part attribute is written.
	 */
	public static final short PART_TYPE = 1;

	public static final short PART_ELEMENT = 2;

	/**
	 * The element kinds 1 to 3 are tested by PortTypeOperationElement and BindingOperation.
	 */
	public static final short PORT_TYPE_OPERTATION_ELEMENT_INPUT = 1;

	public static final short PORT_TYPE_OPERTATION_ELEMENT_OUTPUT = 2;

	public static final short PORT_TYPE_OPERTATION_ELEMENT_FAULT = 3;

	/**
	 * Null until createWSDL runs; addMethod, getSoapType and Types.toString all read and change
	 * it.
	 */
	public Definitions definitions;

	/**
	 * Prints the banner and creates an empty WSDL; nothing else is produced.
	 */
	public static void main(String[] args) {
		System.out.println("Spheon JSOAP WSDL Generator");

		new WSDL();
	}

}
