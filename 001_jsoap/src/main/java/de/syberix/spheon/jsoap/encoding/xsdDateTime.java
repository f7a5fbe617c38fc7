package de.syberix.spheon.jsoap.encoding;

import de.syberix.spheon.jsoap.AbstractEncoding;
import de.syberix.spheon.jsoap.Entry;
import de.syberix.spheon.jsoap.Parameter;
import de.syberix.spheon.jsoap.SoapConfig;
import de.syberix.spheon.jsoap.SoapException;
import de.syberix.spheon.jsoap.util.ObjectMap;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * <p>Encoding for type dateTime 
 */
public class xsdDateTime extends AbstractEncoding {

    @Override
    public Class getType() {
        return Date.class;
    }

    @Override
    public String getSoapType() {
        return "dateTime";
    }

    @Override
    public Object getValue(SoapConfig sc, Parameter param, Entry entry, HashMap idMap, List edgeVec, String arrayTypeStr) throws SoapException {

        // Patterns are tried in order and the first that parses wins. parse accepts a matching
        // prefix, so a pattern without fraction or zone also matches longer text. 'Z' is a
        // literal, so times are read in UTC and a trailing offset is applied below.
        String[] formats = {"yyyy-MM-dd'T'HH:mm:ss'Z'",
                "yyyy-MM-dd'T'HH:mm:ss'.'SSS'Z'",
                "yyyy-MM-dd'T'HH:mm:ss'.'SSSSSSS'Z'",
                "yyyy-MM-dd'T'HH:mm:ss",
                "yyyy-MM-dd'T'HH:mm:sszzz",
                "yyyy-MM-dd'T'HH:mm:ss'.'SSS",
                "yyyy-MM-dd'T'HH:mm:ss'.'SSSzzz",
                "yyyy-MM-dd'T'HH:mm:ss'.'SSSSSSS",
                "yyyy-MM-dd'T'HH:mm:ss'.'SSSSSSSzzz"};
        // Stays null when no pattern matches.
        Date result = null;
        if (entry.hasValue()) {
            String dateStr = entry.getValue().trim();
            // SSS reads a count of milliseconds, so the fraction is cut or padded to three digits
            int dot = dateStr.indexOf('.');
            if (dot > -1) {
                int end = dot + 1;
                while (end < dateStr.length() && Character.isDigit(dateStr.charAt(end))) end++;
                dateStr = dateStr.substring(0, dot + 1) + (dateStr.substring(dot + 1, end) + "000").substring(0, 3) + dateStr.substring(end);
            }
            for (int i = 0; i < formats.length; i++) {
                SimpleDateFormat sdf = new SimpleDateFormat(formats[i]);
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                try {
                    result = sdf.parse(dateStr);
                    break;
                } catch (Exception e) {
                }
            }
            // apply a trailing timezone offset, if any
            int idx;
            // Text after the last '-' is read as an HH:mm offset. Without an offset, e.g.
            // "...-01T10:00:00", that parse fails and result is left as is. If no pattern matched,
            // result is null, and the NullPointerException is swallowed, so null is returned.
            if ((idx = dateStr.lastIndexOf("-")) > -1) {
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                try {
                    Date diffDate = sdf.parse(dateStr.substring(idx + 1));
                    result = new Date(result.getTime() + diffDate.getTime());
                } catch (Exception e) {

                }
            }
            // A '+' offset is applied with the opposite sign to a '-' offset.
            if ((idx = dateStr.lastIndexOf("+")) > -1) {
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                try {
                    Date diffDate = sdf.parse(dateStr.substring(idx + 1));
                    result = new Date(result.getTime() - diffDate.getTime());
                } catch (Exception e) {

                }
            }
            return result;
        }
        else return null;
    }

    @Override
    public Entry getEntry(SoapConfig sc, Entry parent, String name, Object value, Class vclass, ObjectMap objMap, String xsdNS, String xsiNS) throws SoapException {
        Entry entry = super.getEntry(sc, parent, name, value, vclass, objMap, xsdNS, xsiNS);

        if (value != null) {
            // always written in UTC with "Z"
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The value must be a java.util.Date; milliseconds are not written.
            entry.setValue(sdf.format((Date) value));
        }

        return entry;
    }
}
