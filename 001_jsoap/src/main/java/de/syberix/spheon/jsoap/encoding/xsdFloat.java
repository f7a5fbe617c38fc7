/*
 * Maps float to xsd float. It translates the special values NaN, INF and -INF in both directions
 * and leaves every other number to Float's own parsing and toString.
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
 * <p>Encoding for type Float</p>
 *
 */
public class xsdFloat extends AbstractEncoding {

    @Override
    public Class getType() {
        return float.class;
    }

    @Override
    public String getSoapType() {
        return "float";
    }

    @Override
    public Object getValue(SoapConfig sc, Parameter param, Entry entry, HashMap idMap, List edgeVec, String arrayTypeStr) throws SoapException {
        if (entry.hasValue()) {
            String s = entry.getValue().trim();

            // The special names are checked first and ignore case, because Float's parser takes
            // "Infinity", not "INF". For example, "-inf" gives negative infinity.
            if (s.equalsIgnoreCase("NaN")) return new Float(Float.NaN);
            if (s.equalsIgnoreCase("INF")) return new Float(Float.POSITIVE_INFINITY);
            if (s.equalsIgnoreCase("-INF")) return new Float(Float.NEGATIVE_INFINITY);

            try {
                // Other text goes to Float's parser. Malformed text decodes to null, as does an
                // element without text.
                return new Float(s);
            }
            catch (Exception e) {}
        }
        return null;
    }

    @Override
    public Entry getEntry(SoapConfig sc, Entry parent, String name, Object value, Class vclass, ObjectMap objMap, String xsdNS, String xsiNS) throws SoapException {
        Entry entry = super.getEntry(sc, parent, name, value, vclass, objMap, xsdNS, xsiNS);
        if (value != null) {
            Float f = (Float) value;
            // toString is written first and then replaced for infinities and NaN, which Java
            // spells "Infinity" and "NaN".
            entry.setValue(f.toString());
            if (f.isInfinite()) {
                // f is unboxed for the comparison; negative infinity is below zero and writes
                // "-INF".
                if (f < 0) entry.setValue("-INF");
                else entry.setValue("INF");
            }
            // NaN is not infinite, so it gets its own check.
            if (f.isNaN()) entry.setValue("NaN");
        }
        return entry;
    }
}
