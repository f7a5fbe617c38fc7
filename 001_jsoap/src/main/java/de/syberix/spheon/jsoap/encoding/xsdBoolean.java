/*
 * Maps boolean to xsd boolean. Encoding writes the value's toString, and decoding turns the
 * element's text into a Boolean through Util.boolStr.
 */
package de.syberix.spheon.jsoap.encoding;

import de.syberix.spheon.jsoap.AbstractEncoding;
import de.syberix.spheon.jsoap.Entry;
import de.syberix.spheon.jsoap.Parameter;
import de.syberix.spheon.jsoap.SoapConfig;
import de.syberix.spheon.jsoap.SoapException;
import de.syberix.spheon.jsoap.util.ObjectMap;
import de.syberix.spheon.jsoap.util.Util;

import java.util.HashMap;
import java.util.List;

/**
 * <p>Encoding for type Boolean</p>
 *
 */
public class xsdBoolean extends AbstractEncoding {

    @Override
    public Class getType() {
        return boolean.class;
    }

    @Override
    public String getSoapType() {
        return "boolean";
    }

    @Override
    public Object getValue(SoapConfig sc, Parameter param, Entry entry, HashMap idMap, List edgeVec, String arrayTypeStr) throws SoapException {
        // An element without text decodes to null. Util.boolStr's result is passed to the Boolean
        // constructor, so Util.boolStr decides which spellings count as true.
        return entry.hasValue() ? new Boolean(Util.boolStr(entry.getValue())) : null;
    }

    @Override
    public Entry getEntry(SoapConfig sc, Entry parent, String name, Object value, Class vclass, ObjectMap objMap, String xsdNS, String xsiNS) throws SoapException {
        // The base class handles the null case; only a non-null value gets text.
        Entry entry = super.getEntry(sc, parent, name, value, vclass, objMap, xsdNS, xsiNS);
        if (value != null) entry.setValue(value.toString()); // returns "false" or "true"
        return entry;
    }

}
