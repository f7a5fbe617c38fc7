/*
 * Maps byte arrays to base64Binary. Encoding writes the bytes as base64 text into the element that
 * the base class builds, and decoding turns the element's text back into bytes.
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

/**
 * <p>Encoding for type Base64Binary</p>
 *
 */
public class xsdBase64 extends AbstractEncoding {

    @Override
    public Class getType() {
        return byte[].class;
    }


    @Override
    public String getSoapType() {
        return "base64Binary";
    }

    @Override
    public Object getValue(SoapConfig sc, Parameter param, Entry entry, HashMap idMap, List edgeVec, String arrayTypeStr) throws SoapException {
        // An element without a value decodes to null rather than an empty array. The text is
        // passed to base64.decode exactly as read.
        if (entry.hasValue()) return base64.decode(entry.getValue());
        else return null;

    }

    @Override
    public Entry getEntry(SoapConfig sc, Entry parent, String name, Object value, Class vclass, ObjectMap objMap, String xsdNS, String xsiNS) throws SoapException {
        // The base class builds the element, including the null case; only a non-null array gets
        // text.
        Entry entry = super.getEntry(sc, parent, name, value, vclass, objMap, xsdNS, xsiNS);
        if (value != null) entry.setValue(base64.encode((byte[]) value));
        return entry;
    }
}
