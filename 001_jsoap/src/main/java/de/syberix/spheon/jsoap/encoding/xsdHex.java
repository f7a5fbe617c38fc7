/*
 * Converts between Byte[] values and xsd hexBinary text. getEntry writes two uppercase hex digits
 * per byte, and getValue reads the text back one digit pair at a time.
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

public class xsdHex extends AbstractEncoding  {
	public Class getType () {
		// Byte[]: wrapper objects, not primitive bytes.
		return Byte[].class;
	}
	public String getSoapType () {
		return "hexBinary";
	}
	public xsdHex () {}

	public Object getValue (SoapConfig sc, Parameter param, Entry entry, HashMap idMap, List edgeVec, String arrayTypeStr) throws SoapException {
		if ( entry.hasValue() ) {
			String hex = entry.getValue();
			// Two digits make one byte, so an odd trailing digit is dropped. A pair that is not
			// hex makes parseInt throw NumberFormatException, and the method does not catch it.
			Byte[] b = new Byte[hex.length() / 2];
			for ( int i=0 ; i < hex.length() /2 ; i++ ) {
				// Parsing as int and then casting keeps the bit pattern: "FF" gives 255, which is
				// stored as byte -1.
				b[i] = new Byte ((byte) Integer.parseInt (hex.substring (i*2, i*2 + 2), 16));
			}
			return b;
		}
		return null;
	}
	public Entry getEntry (SoapConfig sc, Entry parent, String name, Object value, Class vclass, ObjectMap objMap, String xsdNS, String xsiNS) throws SoapException {
		Entry entry = super.getEntry (sc, parent, name, value, vclass, objMap, xsdNS, xsiNS);
		if ( value != null ) {
			String hex = "";
			Byte [] b = (Byte []) value;
			for ( int i=0 ; i<b.length ; i++ ) {
				// Masking with 0xFF turns a negative byte into the range 0..255. For example, -1
				// gives "FF", and 10 gives "A", which is padded below to "0A".
				String tmpHex = Integer.toHexString (b[i].byteValue() & 0xFF).toUpperCase();
				if ( tmpHex.length() < 2 )
					tmpHex = "0"+tmpHex;
				hex += tmpHex;
			}
			entry.setValue (hex);
			return entry;
		} else {
			return entry;
		}
	}
}
