/*
 * Struct encoding whose class and SOAP type are set at run time. set must be called before use,
 * because getType returns null and getSoapType returns "?" until then.
 */
package de.syberix.spheon.jsoap.encoding;

import de.syberix.spheon.jsoap.EncodingWrapperInterface;

public class xsdStructWrapper extends xsdStruct implements EncodingWrapperInterface {

	private Class type = null;
	private String soapType = "?";

	public void set (Class type, String soapType) {
		setType (type);
		setSoapType (soapType);
	}
	public void setType (Class type) {
		this.type = type;
	}
	public void setSoapType (String soapType) {
		this.soapType = soapType;
	}

	public Class getType () {
		return type;
	}
	public String getSoapType () {
		return soapType;
	}

}
