package de.syberix.spheon.jsoap;

/**
 * An encoding whose Java class and SOAP type are given by the configuration,
 * e.g. <code>@de.syberix.spheon.jsoap.encoding.xsdStructWrapper,SoapType,java.Class</code>.
 */
public interface EncodingWrapperInterface {
	public void set(Class type, String soapType);
}
