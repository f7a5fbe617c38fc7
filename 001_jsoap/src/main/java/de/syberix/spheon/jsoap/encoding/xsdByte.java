/*
 * Maps byte to xsd byte. Encoding writes the value's toString, and decoding parses the trimmed
 * element text as a decimal byte.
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
 * <p>Encoding for type Byte</p>
 *
 */
public class xsdByte extends AbstractEncoding {

    @Override
    public Class getType() {
        return byte.class;
    }

    @Override
    public String getSoapType() {
        return "byte";
    }

    @Override
    public Object getValue(SoapConfig sc, Parameter param, Entry entry, HashMap idMap, List edgeVec, String arrayTypeStr) throws SoapException {
        // An element without text decodes to null. So does text Byte cannot parse, including
        // values outside -128..127: " 12 " gives 12, but " 200 " gives null.
        if (entry.hasValue()) try {
            return new Byte(entry.getValue().trim());
        }
        catch (Exception e) {}
        return null;

    }

    @Override
    public Entry getEntry(SoapConfig sc, Entry parent, String name, Object value, Class vclass, ObjectMap objMap, String xsdNS, String xsiNS) throws SoapException {
        // The base class handles the null case; only a non-null value gets text.
        Entry entry = super.getEntry(sc, parent, name, value, vclass, objMap, xsdNS, xsiNS);
        // The value is written by its toString, e.g. Byte 5 gives "5".
        if (value != null) entry.setValue(value.toString());
        return entry;
    }
}
