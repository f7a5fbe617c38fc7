package de.syberix.spheon.jsoap;

/**
 * Thrown while decoding when an href leads back to a parameter that is still being decoded.
 * The caller records it as an edge and sets the field once both ends exist.
 */
public class RingException extends Exception {
	private Parameter to;
	private String field;

	public RingException(Parameter to, String field) {
		super("Reference ring at '" + field + "'");
		this.to = to;
		this.field = field;
	}

	/**
	 * The referenced parameter, not yet finished.
	 */
	public Parameter to() {
		return to;
	}

	/**
	 * The name of the element that holds the reference.
	 */
	public String field() {
		return field;
	}
}
