/*
 * A bean encoding whose Java type and SOAP type name are set at run time instead of fixed by a
 * subclass. Call set, or both setters, before use: the type starts as null and the SOAP type
 * starts as "?".
 */
package de.syberix.spheon.jsoap.encoding;

import de.syberix.spheon.jsoap.EncodingWrapperInterface;

/**
 * <p>Bean encoding with configurable Java type and SOAP type</p>
 *
 */
public class xsdBeanWrapper extends xsdBean implements EncodingWrapperInterface {

    /**
     * While this is null, the reflection in xsdBean fails on any getType() call.
     */
    private Class type = null;
    private String soapType = "?";

    public void set(Class type, String soapType) {
        setType(type);
        setSoapType(soapType);
    }

    public void setType(Class type) {
        this.type = type;
    }

    public void setSoapType(String soapType) {
        this.soapType = soapType;
    }

    public Class getType() {
        return type;
    }

    public String getSoapType() {
        return soapType;
    }
}
