/*
 * Converts between a Hashtable and a Map element made of item children, each holding a key element
 * followed by a value element. getValue decodes each pair through Parameter. When a value refers
 * back to an object still being decoded, the pair is recorded in edgeVec, and setEdges later puts
 * the value under the saved key. getEntry asks SoapConfig to encode each key and value inside a
 * new item.
 */
package de.syberix.spheon.jsoap.encoding;

import de.syberix.spheon.jsoap.AbstractEncoding;
import de.syberix.spheon.jsoap.Entry;
import de.syberix.spheon.jsoap.ParamBag;
import de.syberix.spheon.jsoap.Parameter;
import de.syberix.spheon.jsoap.RingException;
import de.syberix.spheon.jsoap.SoapConfig;
import de.syberix.spheon.jsoap.SoapException;
import de.syberix.spheon.jsoap.util.ObjectMap;
import de.syberix.spheon.jsoap.wsdl.WSDL;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class xsdMap extends AbstractEncoding  {
	public Class getType () {
		return Hashtable.class;
	}
	public String getSoapType () {
		return "Map";
	}
	public xsdMap () {}

	public String getXSDdef (String ps, String ns, WSDL wsdl) {
		return ps + "<complexType name=\"Map\" base=\""+ns+":Map\" />\n";
	}
	public Object getValue (SoapConfig sc, Parameter param, Entry entry, HashMap idMap, List edgeVec, String arrayTypeStr) throws SoapException {
		Hashtable result = new Hashtable();
		List children = entry.getChildren();
		if ( children != null ) {
			for ( int i=0 ; i<children.size() ; i++ ) {
				Entry itemEntry = (Entry) children.get(i);
				if ( ! itemEntry.getLocal().equals("item") )
					continue;
				List itemchld = itemEntry.getChildren();
				// An item needs at least two children, with key first and value second. Items of
				// any other shape are skipped, and children past the second are ignored. For
				// example, an item holding key "a" and value 1 yields the pair a to 1.
				if ( itemchld == null || itemchld.size() < 2 )
					continue;
				Entry keyEntry = (Entry) itemchld.get(0);
				if ( ! keyEntry.getLocal().equals("key") )
					continue;
				Entry valueEntry = (Entry) itemchld.get(1);
				if ( ! valueEntry.getLocal().equals("value") )
					continue;
				Parameter keyParam = null;
				try {
					keyParam = new Parameter (sc, keyEntry, null, idMap, edgeVec, null);
					Parameter valueParam = new Parameter (sc, valueEntry, null, idMap, edgeVec, null);
					// Hashtable rejects null keys and values, so such pairs throw here and are
					// dropped. A repeated key keeps the later value.
					result.put (keyParam.getValue(), valueParam.getValue());
				} catch ( RingException re ) {
					// a value that refers back to an object still being decoded is put once it exists
					edgeVec.add (new ParamBag.Edge (param, re.to(), (String) keyParam.getValue()));
				} catch ( SoapException se ) {
					throw se;
				} catch ( Exception e ) {}
			}
			return result;
		} else {
			return result;
		}
	}
	/**
	 * Called once the target of a recorded edge is decoded: field is the key saved with the edge,
	 * and to holds the value to store under it.
	 */
	public void setEdges (Parameter from, Parameter to, String field) throws Exception {
		((Hashtable)from.getValue()).put (field, to.getValue());
	}
	public Entry getEntry (SoapConfig sc, Entry parent, String name, Object value, Class vclass, ObjectMap objMap, String xsdNS, String xsiNS) throws SoapException {
		Entry entry = super.getEntry (sc, parent, name, value, vclass, objMap, xsdNS, xsiNS);
		if ( value == null )
			return entry;
		Hashtable ht = (Hashtable) value;
		// Items are written in the Hashtable's enumeration order, which need not match the order
		// in which keys were inserted.
		for ( Enumeration enumeration=ht.keys() ; enumeration.hasMoreElements() ; ) {
			Object htkey = enumeration.nextElement();
			Object htvalue = ht.get (htkey);
			// Any exception other than SoapException ends only the current pair, and the loop goes
			// on with the next key.
			try {
				Entry itemEntry = new Entry (entry, "item");
				// A null key or value is written as an element marked nil through setNull, instead
				// of being encoded.
				if ( htkey == null ) {
					Entry keyEntry = new Entry (itemEntry, "key");
					setNull (keyEntry, xsiNS);
				} else {
					sc.getEncEntry (itemEntry, "key", htkey, htkey.getClass(), objMap, null, xsiNS);
				}
				if ( htvalue == null ) {
					Entry valueEntry = new Entry (itemEntry, "value");
					setNull (valueEntry, xsiNS);
				} else {
					sc.getEncEntry (itemEntry, "value", htvalue, htvalue.getClass(), objMap, null, xsiNS);
				}
			} catch ( SoapException se ) {
				throw se;
			} catch ( Exception e ) {}
		}
		return entry;
	}
}
