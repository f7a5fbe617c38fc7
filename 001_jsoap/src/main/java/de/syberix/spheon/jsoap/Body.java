package de.syberix.spheon.jsoap;

import java.util.HashMap;

/**
 * <b>Body</b> holds an Entry with a Fault inside the SOAP-ENV Body Entry.
 * @see de.syberix.spheon.jsoap.Entry
 * @see de.syberix.spheon.jsoap.Fault
 */
public class Body extends Entry {
	private Envelope env;
	
	private Fault fault = null;

/**
 * Body constructor.
 * @param e Envelope to add this Body Entry.
 */
	public Body(Envelope e) {
		// The fixed name passed here is not used for output. getName builds the name from the
		// envelope's prefix.
		super(null, "SOAP-ENV:Body");
		env = e;
		// This registers the body with the envelope, so callers can find it through env.getBody().
		if (env != null) env.setBody(this);
	}

/**
 * sets the Envelope to this Body.
 * @param e Envelope to set.
 */
	public void setEnvelope(Envelope e) {
		env = e;
	}

/**
 * Returns the Envelope of this Body.
 * @return Envelope of this Body.
 */
	public Envelope getEnvelope() {
		return env;
	}

/**
 * method for Superclass Overwriting.
 * @return the Namespace name of the Body if defined.
 */
	public String getName() {
		return getSoapEnvNSPrefix()+"Body";
	}

/**
 * method for Superclass Overwriting to disable value setting.
 * @param v ignored value.
 */
	public void setValue(String v) {
		// A body never holds text. The stored value is left as it is and only the flag is cleared.
		hasValue = false;
	}

/**
 * Checks if this Body holds a Fault.
 * @return true / false if this body holds a fault.
 */
	public boolean hasFault() {
		if (fault != null) return true;
		return false;
	}

/**
 * Sets a Fault inside the Body Entry.
 * @param f Fault
 */
	public void setFault(Fault f) {
		fault = f;
		// Any existing children are dropped, so a body with a fault holds nothing but that fault.
		setChildren(null);
		addChild(fault);
	}

/**
 * Gets the Fault from the Body Entry.
 * @return Fault.
 */
	public Fault getFault() {
		return fault;
	}

/**
 * method for Superclass Overwriting.
 */
	public HashMap getNamespaces() {
		HashMap result = new HashMap();
		// Envelope bindings are added first and this body's own bindings second, so the body's own
		// win for the same prefix.
		if (env != null) result.putAll(env.getNamespaces());
		result.putAll(super.getNamespaces());
		return result;
	}

	
}
