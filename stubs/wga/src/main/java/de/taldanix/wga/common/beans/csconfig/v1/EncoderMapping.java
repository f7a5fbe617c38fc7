// Stand-in for the WGA library's class of the same name (the server product's library is not to be had).
package de.taldanix.wga.common.beans.csconfig.v1;

/**
 * An encoder of a design: its name and the class implementing it.
 */
public class EncoderMapping {

	private String _name;

	private String _implementationClass;

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public String getImplementationClass() {
		return _implementationClass;
	}

	public void setImplementationClass(String implementationClass) {
		_implementationClass = implementationClass;
	}
}
