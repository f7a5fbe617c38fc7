package de.syberix.spheon.jsoap;

import de.syberix.spheon.jsoap.util.ObjectMap;
import de.syberix.spheon.jsoap.wsdl.WSDL;

import java.util.HashMap;
import java.util.List;

/**
 * Abstract base class for the SOAP encoding.<br>
 * This class is used internally and should not be used!
 */
public abstract class AbstractEncoding {
	/**
	 * Object deserialisation method. (used internally)
	 * @param sc Soap configuration
	 * @param p Parameter to fill
	 * @param entry Entry to read the value from
	 * @param idMap HashMap for multiref, etc.
	 * @param edgeVec List with edges for recursion handling
	 * @param arrayTypeStr Array type Attribute for arrays
	 * @return the value of the entry or null
	 * @throws SoapException
	 * @throws RingException
	 */
	public Object getValue(SoapConfig sc, Parameter p, Entry entry, HashMap idMap, List edgeVec, String arrayTypeStr) throws SoapException, RingException {
		// Only an entry that still holds a value yields it. Entries with children, or after
		// noValue, return null. Subclasses override this to convert the text.
		if (entry.hasValue()) return entry.getValue();
		return null;
	}
	
	/**
	 * Returns the underlying soap type name.
	 * @return underlying soap type name
	 */
	public abstract String getSoapType();
	
	/**
	 * Returns the underlying java type.
	 * @return underlying java type
	 */
	public abstract Class getType();

	/**
	 * Returns the XSD defitinitions for this type
	 * @param ps indent put before each line
	 * @param ns namespace prefix of the type
	 * @param wsdl the larger wsdl definition context.
	 * @return The XSD defitinitions for this type
	 */ 
	public String getXSDdef(String ps, String ns, WSDL wsdl) {
		return "";
	}

	public Object getNullValue(SoapConfig sc, Parameter p, Entry e, HashMap idMap, List edgeVec, String arrayType) throws SoapException { 
		return null; 
	}

	/**
	 * Sets the Edges for reference loop
	 * @param from up parameter
	 * @param to down parameter
	 * @param field edge field name
	 * @throws Exception
	 */
	public void setEdges(Parameter from, Parameter to, String field) throws Exception {
	}

	public void setNull(Entry entry, String pre) {
		// The attribute name depends on which schema-instance namespace the prefix resolves to
		// through the parent chain. The 1999 namespace gets "null" and any other gets "nil".
		if("http://www.w3.org/1999/XMLSchema-instance".equals(entry.getNamespace(pre))) 
			entry.setAttribute(pre+":null", "1");
		else entry.setAttribute(pre+":nil", "1");
		// This makes the entry serialise as an empty element, "<name .../>".
		entry.noValue();
	}

	/**
	* Generates a SOAP Entry for this Parameter.
	* @return encoded object (Entry).
	*/
	public Entry getEntry(SoapConfig sc, Entry ppenv, String name, Object value, Class t, ObjectMap omap) throws SoapException {
		// Uses the default prefixes "xsd" and "xsi", which the caller's envelope is expected to
		// declare.
		return getEntry(sc, ppenv, name, value, t, omap, "xsd", "xsi");
	}
	
	public  Entry getEntry(SoapConfig sc, Entry ppenv, String name, Object value, Class t, ObjectMap omap, String xsdpre, String xsipre) throws SoapException {
		// The constructor attaches the new entry to ppenv as its last child.
		Entry entry = new Entry(ppenv, name);
		// The type attribute is written even for null values, so a nil element still carries its
		// type.
		entry.setAttribute(xsipre+":type", xsdpre+":"+getSoapType());
		if(value == null) setNull(entry, xsipre);
		return entry;
	}
}
