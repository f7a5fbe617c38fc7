/*
 * Maps Java String values to xsd string elements, copying the element text as is in both
 * directions.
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

public class xsdString extends AbstractEncoding  {
	public Class getType () {
		return String.class;
	}
	public String getSoapType () {
		return "string";
	}
	public xsdString () {}

	public Object getValue (SoapConfig sc, Parameter param, Entry entry, HashMap idMap, List edgeVec, String arrayTypeStr) throws SoapException {
		if ( entry.hasValue() ) {
			// No trimming happens here, unlike the numeric encodings, so leading and trailing
			// spaces are kept.
			return entry.getValue();
		}
		return null;
	}
	public Entry getEntry (SoapConfig sc, Entry parent, String name, Object value, Class vclass, ObjectMap objMap, String xsdNS, String xsiNS) throws SoapException {
		Entry entry = super.getEntry (sc, parent, name, value, vclass, objMap, xsdNS, xsiNS);
		if ( value != null ) {
			// The cast makes a non-String value throw ClassCastException instead of being
			// converted.
			entry.setValue ((String)value);
			return entry;
		} else {
			return entry;
		}
	}
}
