/*
 * Handles anyType by passing text straight through. Decoding yields the element's raw String with
 * no type conversion, and encoding writes whatever toString returns.
 */
package de.syberix.spheon.jsoap.encoding;

import de.syberix.spheon.jsoap.AbstractEncoding;
import de.syberix.spheon.jsoap.Entry;
import de.syberix.spheon.jsoap.Parameter;
import de.syberix.spheon.jsoap.SoapConfig;
import de.syberix.spheon.jsoap.SoapException;
import de.syberix.spheon.jsoap.util.ObjectMap;

import java.util.HashMap;
import java.util.List;

public class xsdObject extends AbstractEncoding  {
	public Class getType () {
		return Object.class;
	}
	public String getSoapType () {
		return "anyType";
	}
	public xsdObject () {}

	public Object getValue (SoapConfig sc, Parameter param, Entry entry, HashMap idMap, List edgeVec, String arrayTypeStr) throws SoapException {
		if ( entry.hasValue() ) {
			try {
				// The result is the element text as a String, never a number or other object, even
				// if the value was encoded from one.
				return entry.getValue();
			} catch ( Exception e ) {
				return null;
			}
		}
		return null;
	}
	public Entry getEntry (SoapConfig sc, Entry parent, String name, Object value, Class vclass, ObjectMap objMap, String xsdNS, String xsiNS) throws SoapException {
		Entry entry = super.getEntry (sc, parent, name, value, vclass, objMap, xsdNS, xsiNS);
		if ( value == null )
			return entry;
		// Only the text form survives: an Integer or a Date is sent as its toString output.
		entry.setValue (value.toString());
		return entry;
	}
}
