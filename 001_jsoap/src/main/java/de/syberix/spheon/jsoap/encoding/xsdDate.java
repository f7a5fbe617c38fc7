/*
 * Maps GregorianCalendar to xsd date, using the pattern yyyy-MM-dd in both directions. Both
 * directions use the JVM's default time zone.
 */
package de.syberix.spheon.jsoap.encoding;

import de.syberix.spheon.jsoap.AbstractEncoding;
import de.syberix.spheon.jsoap.Entry;
import de.syberix.spheon.jsoap.Parameter;
import de.syberix.spheon.jsoap.SoapConfig;
import de.syberix.spheon.jsoap.SoapException;
import de.syberix.spheon.jsoap.util.ObjectMap;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

/**
 * <p>Encoding for type date 
 */
public class xsdDate extends AbstractEncoding {

    @Override
    public Class getType() {
        return GregorianCalendar.class;
    }

    @Override
    public String getSoapType() {
        return "date";
    }

    @Override
    public Object getValue(SoapConfig sc, Parameter param, Entry entry, HashMap idMap, List edgeVec, String arrayTypeStr) throws SoapException {

        // A new formatter is made on every call, because SimpleDateFormat instances keep state
        // while parsing.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // The calendar starts at the current time, but setTime replaces that before it is
        // returned.
        GregorianCalendar result = new GregorianCalendar();
        if (entry.hasValue()) {
            Date date;
            try {
                // Parsing stops once the pattern is matched, so trailing text after the day is
                // ignored. Text that does not fit the pattern returns null.
                date = sdf.parse(entry.getValue().trim());
            } catch (Exception e) {
                return null;
            }
            // The time fields are midnight of that day in the default zone.
            result.setTime(date);
            return result;
        }
        else return null;
    }

    @Override
    public Entry getEntry(SoapConfig sc, Entry parent, String name, Object value, Class vclass, ObjectMap objMap, String xsdNS, String xsiNS) throws SoapException {
        Entry entry = super.getEntry(sc, parent, name, value, vclass, objMap, xsdNS, xsiNS);

        if (value != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // The calendar's instant is formatted in the default zone, so a calendar set in
            // another zone can print a different day.
            entry.setValue(sdf.format(((GregorianCalendar) value).getTime()));
        }

        return entry;
    }
}
