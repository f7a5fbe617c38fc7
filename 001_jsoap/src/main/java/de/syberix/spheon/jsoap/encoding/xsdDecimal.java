/*
 * Maps BigDecimal to xsd decimal. The text goes through BigDecimal's String constructor on the way
 * in and its toString on the way out.
 */
package de.syberix.spheon.jsoap.encoding;

import de.syberix.spheon.jsoap.AbstractEncoding;
import de.syberix.spheon.jsoap.Entry;
import de.syberix.spheon.jsoap.Parameter;
import de.syberix.spheon.jsoap.SoapConfig;
import de.syberix.spheon.jsoap.SoapException;
import de.syberix.spheon.jsoap.util.ObjectMap;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

/**
 * <p>Encoding for type xsdDecimal</p>
 *
 */
public class xsdDecimal extends AbstractEncoding {

    @Override
    public Class getType() {
        return BigDecimal.class;
    }

    @Override
    public String getSoapType() {
        return "decimal";
    }

    @Override
    public Object getValue(SoapConfig sc, Parameter param, Entry entry, HashMap idMap, List edgeVec, String arrayTypeStr) throws SoapException {
        if (entry.hasValue()) try {
            // The text is not trimmed, so surrounding whitespace makes the constructor throw and
            // the value decode to null, as does an element without text.
            return new BigDecimal(entry.getValue());
        } catch (Exception e) {
            return null;
        }
        else return null;

    }

    @Override
    public Entry getEntry(SoapConfig sc, Entry parent, String name, Object value, Class vclass, ObjectMap objMap, String xsdNS, String xsiNS) throws SoapException {
        Entry entry = super.getEntry(sc, parent, name, value, vclass, objMap, xsdNS, xsiNS);
        // toString can use exponent form: an unscaled 1 with scale -3 writes "1E+3".
        if (value != null) entry.setValue(((BigDecimal) value).toString());
        return entry;
    }
}
