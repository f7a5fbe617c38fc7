/*
 * Serializes bean-style objects by reflection over the methods a type declares itself. Each public
 * method whose name starts with "get" and has at least four characters becomes a child element
 * named after its property, so getFooBar becomes fooBar. The same scan writes an XSD complexType
 * sequence for the WSDL. Decoding creates the object through its no-argument constructor. Then,
 * for each child element, it calls the setter that matches the child's name and decoded type.
 * Subclasses supply the Java type and the SOAP type name.
 */
package de.syberix.spheon.jsoap.encoding;

import de.syberix.spheon.jsoap.AbstractEncoding;
import de.syberix.spheon.jsoap.Entry;
import de.syberix.spheon.jsoap.Parameter;
import de.syberix.spheon.jsoap.SoapArray;
import de.syberix.spheon.jsoap.SoapConfig;
import de.syberix.spheon.jsoap.SoapException;
import de.syberix.spheon.jsoap.util.ObjectMap;
import de.syberix.spheon.jsoap.util.Util;
import de.syberix.spheon.jsoap.wsdl.WSDL;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;

public abstract class xsdBean extends AbstractEncoding {

    public abstract Class getType();

    public abstract String getSoapType();

    @Override
    public String getXSDdef(String ps, String ns, WSDL wsdl) {
        String result = ps + "<complexType name=\"" + Util.normalize(getSoapType()) + "\">\n";
        result += ps + "\t<sequence>\n";
        // getDeclaredMethods leaves out inherited getters, so they never appear in the schema.
        // Element order follows reflection order, which Java does not specify.
        Method m[] = getType().getDeclaredMethods();
        for (int i = 0; i < m.length; i++) {
            // public getters become sequence elements
            if (Modifier.isPublic(m[i].getModifiers()) &&
                    (m[i].getName().length() >= 4) &&
                    m[i].getName().startsWith("get")) {
                String subtype;
                try {
                    subtype = wsdl.getSoapType(m[i].getReturnType());
                } catch (Exception e) {
                    // A return type the WSDL cannot map becomes the element type "???" instead of
                    // failing the whole schema.
                    subtype = "???";
                }
                result += ps + "\t\t<element" + " name=\"" + Util.normalize(getMemberNameFromMethodName(m[i].getName())) +
                        "\" type=\"" + Util.normalize(subtype) + "\"/>\n";
            }
        }
        result += ps + "\t</sequence>\n";
        result += ps + "</complexType>\n";
        return result;
    }

    private String getMemberNameFromMethodName(String methodName) {
        // Drops "get" and lowercases the next letter, so "getFooBar" gives "fooBar". Callers pass
        // only names of four or more characters, so the remainder is never empty.
        StringBuffer memberName = new StringBuffer(methodName.substring(3));
        memberName.setCharAt(0, Character.toLowerCase(memberName.charAt(0)));
        return memberName.toString();
    }

    private String getMethodNameFromMemberName(String memberName) {
        StringBuffer methodName = new StringBuffer(memberName);
        // Only the first letter is uppercased, and callers prepend "set", so "fooBar" gives
        // "setFooBar".
        methodName.setCharAt(0, Character.toUpperCase(methodName.charAt(0)));
        return methodName.toString();
    }

    @Override
    public Object getValue(SoapConfig sc, Parameter param, Entry entry, HashMap idMap, List edgeVec, String arrayTypeStr) throws SoapException {
        Object result;
        try {
            // Needs an accessible no-argument constructor; any failure becomes a SoapException
            // that names the type.
            result = getType().newInstance();
        } catch (Exception e) {
            throw new SoapException("Cannot create object of '" + getType().getName() + "': " + e);
        }
        List children = entry.getChildren();
        Parameter methodParam = null;
        Method m = null;
        if (children != null) {
            int n = children.size();
            for (int i = 0; i < n; i++)
                try {
                    Entry methodEntry = (Entry) children.get(i);
                    // Each child is decoded into a Parameter, whose name and type select the
                    // setter.
                    methodParam = new Parameter(sc, methodEntry, null, idMap, edgeVec, arrayTypeStr);
                    m = getType().getMethod("set" + getMethodNameFromMemberName(methodParam.getName()), new Class[]{methodParam.getType()});
                    m.invoke(result, new Object[]{methodParam.getValue()});
                } catch (Exception e) {
                    // If the direct setter call fails, a child that decoded to a non-null
                    // SoapArray gets one retry as a plain Java array. If that retry also fails, or
                    // the child is not an array, the child is skipped and the property keeps its
                    // default.
                    try {
                        // SoapArray values are passed to the setter as plain arrays
                        if (SoapArray.class == methodParam.getType() && methodParam.getValue() != null) {
                            // The array's runtime class picks the setter, so a String array needs
                            // a setter that takes String[].
                            Object array = ((SoapArray) methodParam.getValue()).toArray();
                            m = getType().getMethod("set" + getMethodNameFromMemberName(methodParam.getName()), new Class[]{array.getClass()});
                            m.invoke(result, new Object[]{array});
                        }
                    } catch (Exception ex) {
                    }
                }
        }
        return result;
    }

    public Entry getEntry(SoapConfig sc, Entry parent, String name, Object value, Class vclass, ObjectMap objMap, String xsdNS, String xsiNS) throws SoapException {

        Entry entry = super.getEntry(sc, parent, name, value, vclass, objMap, xsdNS, xsiNS);
        // A null bean gets the base element only, with no children.
        if (value == null) return entry;
        // Getters are taken from the vclass argument here, while getXSDdef uses getType().
        Method m[] = vclass.getDeclaredMethods();
        try {
            for (int i = 0; i < m.length; i++) {
                if (Modifier.isPublic(m[i].getModifiers()) &&
                        (m[i].getName().length() >= 4) &&
                        m[i].getName().startsWith("get")) {
                    // Getters are invoked with no arguments; a getter that needs arguments makes
                    // invoke throw and stops the whole encoding.
                    Object getResult = m[i].invoke(value, null);
                    // Each getter result becomes a child element named after its property and
                    // typed by the getter's declared return type, with the same objMap passed on.
                    sc.getEncEntry(entry, getMemberNameFromMethodName(m[i].getName()), getResult, m[i].getReturnType(), objMap, null, xsiNS);
                }
            }
        } catch (Exception e) {
            // Any reflection or child-encoding error aborts the encoding, and only the original
            // exception's text is kept.
            throw new SoapException(e.toString());
        }
        return entry;
    }

}
