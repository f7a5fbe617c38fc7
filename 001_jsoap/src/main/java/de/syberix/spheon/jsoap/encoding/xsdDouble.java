/*
 * Maps double to xsd double. It translates the special values NaN, INF and -INF in both directions
 * and leaves every other number to Double's own parsing and toString.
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
 * <p>Encoding for type Double</p>
 *
 */
public class xsdDouble extends AbstractEncoding {

    @Override
    public Class getType() {
        return double.class;
    }

    @Override
    public String getSoapType() {
        return "double";
    }

    @Override
    public Object getValue(SoapConfig sc, Parameter param, Entry entry, HashMap idMap, List edgeVec, String arrayTypeStr) throws SoapException {
        if (entry.hasValue()) {
            String s = entry.getValue().trim();

            // The special names are checked first and ignore case, because Double's parser takes
            // "Infinity", not "INF". For example, "inf" gives positive infinity.
            if (s.equalsIgnoreCase("NaN")) return new Double(Double.NaN);
            if (s.equalsIgnoreCase("INF")) return new Double(Double.POSITIVE_INFINITY);
            if (s.equalsIgnoreCase("-INF")) return new Double(Double.NEGATIVE_INFINITY);

            try {
                // Other text goes to Double's parser. Malformed text decodes to null, as does an
                // element without text.
                return new Double(s);
            }
            catch (Exception e) {}
        }
        return null;
    }

    @Override
    public Entry getEntry(SoapConfig sc, Entry parent, String name, Object value, Class vclass, ObjectMap objMap, String xsdNS, String xsiNS) throws SoapException {
        Entry entry = super.getEntry(sc, parent, name, value, vclass, objMap, xsdNS, xsiNS);
        if (value != null) {
            Double d = (Double) value;
            // toString is written first and then replaced for infinities and NaN, which Java
            // spells "Infinity" and "NaN".
            entry.setValue(d.toString());
            if (d.isInfinite()) {
                // Converting negative infinity to float keeps negative infinity, so this sign test
                // picks "-INF" correctly.
                if (d.floatValue() < 0) entry.setValue("-INF");
                else entry.setValue("INF");
            }
            // NaN is not infinite, so it gets its own check.
            if (d.isNaN()) entry.setValue("NaN");
        }
        return entry;
    }

}
