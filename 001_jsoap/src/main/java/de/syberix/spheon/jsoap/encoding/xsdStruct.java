/*
 * Base for encodings of classes whose public fields map one to one onto child elements named after
 * them. Subclasses supply the class and the SOAP type. getXSDdef lists the fields, and getEntry
 * encodes each one through SoapConfig. getValue creates an instance and fills its fields from
 * matching children, recording back references as edges that setEdges completes later.
 */
package de.syberix.spheon.jsoap.encoding;

import de.syberix.spheon.jsoap.AbstractEncoding;
import de.syberix.spheon.jsoap.Entry;
import de.syberix.spheon.jsoap.ParamBag;
import de.syberix.spheon.jsoap.Parameter;
import de.syberix.spheon.jsoap.RingException;
import de.syberix.spheon.jsoap.SoapArray;
import de.syberix.spheon.jsoap.SoapConfig;
import de.syberix.spheon.jsoap.SoapException;
import de.syberix.spheon.jsoap.util.ObjectMap;
import de.syberix.spheon.jsoap.util.Util;
import de.syberix.spheon.jsoap.wsdl.WSDL;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

public abstract class xsdStruct extends AbstractEncoding  {
	public abstract Class getType ();
	public abstract String getSoapType ();
	public String getXSDdef (String ps, String ns, WSDL wsdl) {
		String result = ps+"<complexType name=\""+Util.normalize(getSoapType())+"\">\n";
		result += ps+"\t<sequence>\n";
		// getFields returns public fields only, inherited ones included, so non-public state is
		// left out of the schema.
		Field[] f = getType().getFields();
		for ( int i=0 ; i<f.length ; i++ ) {
			String subtype;
			try {
				subtype = wsdl.getSoapType (f[i].getType());
			} catch ( Exception e ) {
				// A field whose type the WSDL cannot name is still listed, with the placeholder
				// type ???.
				subtype = "???";
			}
			result += ps+"\t\t<element name=\""+Util.normalize(f[i].getName())+"\" type=\""+Util.normalize(subtype)+"\"/>\n";
		}
		result += ps+"\t</sequence>\n";
		result += ps+"</complexType>\n";
		return result;
	}
	public xsdStruct () {}

	public Object getValue (SoapConfig sc, Parameter param, Entry entry, HashMap idMap, List edgeVec, String arrayTypeStr) throws SoapException {
		Object result;
		try {
			// The class needs an accessible no-argument constructor; otherwise decoding fails with
			// a SoapException that names the class.
			result = getType().newInstance();
		} catch ( Exception e ) {
			throw new SoapException ("Cannot create object of '"+getType().getName()+"': "+e);
		}
		List children = entry.getChildren();
		Parameter fieldParam = null;
		for ( int i=0,n=children == null ? 0 : children.size() ; i<n ; i++ ) {
			Entry fieldEntry = (Entry) children.get (i);
			String fieldname = fieldEntry.getLocal();
			try {
				// Children are matched to public fields by local name. A child with no such field
				// makes getField throw and is left unset.
				Class fc = getType().getField (fieldEntry.getLocal()).getType();
				fieldParam = new Parameter (sc, fieldEntry, fc, idMap, edgeVec, arrayTypeStr);
				getType().getField (fieldname).set (result, fieldParam.getValue());
			} catch ( RingException re ) {
				// The edge keeps the field name, so setEdges can assign the finished object by
				// reflection once it exists.
				edgeVec.add (new ParamBag.Edge (param, re.to(), re.field()));
			} catch ( Exception e ) {
				try {
					// When conversion fails but the child decoded as a SoapArray, its toArray
					// result is assigned to the field instead.
					if ( SoapArray.class == fieldParam.getType() && fieldParam.getValue() != null )
						getType().getField (fieldname).set (result, ((SoapArray)fieldParam.getValue()).toArray());
				} catch ( Exception e1 ) {}
			}
		}
		return result;
	}
	public void setEdges (Parameter from, Parameter to, String field) throws Exception {
		from.getType().getField (field).set (from.getValue(), to.getValue());
	}
	public Entry getEntry (SoapConfig sc, Entry parent, String name, Object value, Class vclass, ObjectMap objMap, String xsdNS, String xsiNS) throws SoapException {
		Entry entry = super.getEntry (sc, parent, name, value, vclass, objMap, xsdNS, xsiNS);
		if ( value == null )
			return entry;
		// Fields come from vclass, not from getType. Any reflection failure is rethrown as a
		// SoapException carrying its text.
		Field[] f = vclass.getFields();
		try {
			for ( int i=0 ; i<f.length ; i++ ) {
				sc.getEncEntry (entry, f[i].getName(), f[i].get (value), f[i].getType(), objMap, null, xsiNS);
			}
			return entry;
		} catch ( Exception e ) {
			throw new SoapException (e.toString());
		}
	}
}
