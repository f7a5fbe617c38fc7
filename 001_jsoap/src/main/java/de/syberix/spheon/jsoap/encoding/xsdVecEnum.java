/*
 * Converts between a Vector and a Vector element whose item children hold the elements in order.
 * getValue decodes each item through Parameter and appends it. getEntry accepts a Vector or an
 * Enumeration and asks SoapConfig to encode each element as an item.
 */
package de.syberix.spheon.jsoap.encoding;

import de.syberix.spheon.jsoap.AbstractEncoding;
import de.syberix.spheon.jsoap.Entry;
import de.syberix.spheon.jsoap.Parameter;
import de.syberix.spheon.jsoap.RingException;
import de.syberix.spheon.jsoap.SoapConfig;
import de.syberix.spheon.jsoap.SoapException;
import de.syberix.spheon.jsoap.util.ObjectMap;
import de.syberix.spheon.jsoap.wsdl.WSDL;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class xsdVecEnum extends AbstractEncoding  {
	public Class getType () {
		return Vector.class;
	}
	public String getSoapType () {
		return "Vector";
	}
	public xsdVecEnum () {}

	public String getXSDdef (String ps, String ns, WSDL wsdl) {
		// ps is prepended as given, and the type is declared on top of the Vector type in
		// namespace ns.
		return ps + "<complexType name=\"Vector\" base=\""+ns+":Vector\" />\n";
	}
	public Object getValue (SoapConfig sc, Parameter param, Entry entry, HashMap idMap, List edgeVec, String arrayTypeStr) throws SoapException {
		Vector result = new Vector();
		List children = entry.getChildren();
		Entry itemEntry = null;
		Parameter itemParam = null;
		if ( children != null ) {
			for ( int i=0 ; i<children.size() ; i++ ) {
				itemEntry = (Entry) children.get(i);
				if ( itemEntry.getName().equals("item") ) {
					try {
						itemParam = new Parameter (sc, itemEntry, null, idMap, edgeVec, null);
					} catch ( RingException e ) {
						throw new SoapException ("Parameter '"+entry.getName()+"': "+e.getMessage());
					}
					// Vector accepts null, so an item that decodes to null keeps its position.
					result.add (itemParam.getValue());
				}
			}
			return result;
		} else {
			return result;
		}
	}
	public Entry getEntry (SoapConfig sc, Entry parent, String name, Object value, Class vclass, ObjectMap objMap, String xsdNS, String xsiNS) throws SoapException {
		Entry entry = super.getEntry (sc, parent, name, value, vclass, objMap, xsdNS, xsiNS);
		if ( value == null )
			return entry;
		Vector data = null;
		if ( value instanceof Enumeration ) {
			data = new Vector();
			// Reading drains the caller's Enumeration, so it has no elements left afterwards.
			while ( ((Enumeration)value).hasMoreElements() ) {
				data.add (((Enumeration)value).nextElement());
			}
		}
		if ( value instanceof Vector ) {
			data = (Vector) value;
		}
		// Any other value type produces an element with no items.
		if ( data == null )
			return entry;
		for ( int i=0 ; i<data.size() ; i++ ) {
			if ( data.get(i) == null ) {
				Entry itemEntry = new Entry (entry, "item");
				setNull (itemEntry, xsiNS);
			} else {
				sc.getEncEntry (entry, "item", data.get(i), data.get(i).getClass(), objMap, null, xsiNS);
			}
		}
		return entry;
	}
}
