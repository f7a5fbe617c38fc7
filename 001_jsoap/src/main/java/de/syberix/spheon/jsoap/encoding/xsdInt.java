/*
 * Maps Java int values to xsd int text and back, using the decimal string form in both directions.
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

public class xsdInt extends AbstractEncoding  {
	public Class getType () {
		return int.class;
	}
	public String getSoapType () {
		return "int";
	}
	public xsdInt () {}

	public Object getValue (SoapConfig sc, Parameter param, Entry entry, HashMap idMap, List edgeVec, String arrayTypeStr) throws SoapException {
		if ( entry.hasValue() ) {
			try {
				// Surrounding whitespace is trimmed first. Text that is not a decimal int,
				// including out-of-range text such as "2147483648", makes the constructor throw,
				// and the method then returns null.
				return new Integer(entry.getValue().trim());
			} catch ( Exception e ) {
				return null;
			}
		}
		return null;
	}
	public Entry getEntry (SoapConfig sc, Entry parent, String name, Object value, Class vclass, ObjectMap objMap, String xsdNS, String xsiNS) throws SoapException {
		Entry entry = super.getEntry (sc, parent, name, value, vclass, objMap, xsdNS, xsiNS);
		if ( value != null ) {
			// String concatenation uses the value's toString, so Integer 42 is written as "42". A
			// null value leaves the element as the base class built it.
			entry.setValue (""+value);
			return entry;
		} else {
			return entry;
		}
	}
}
