package de.taldanix.wga.model;

/**
 * Stand-in for the WGA library's validation error: a message and the properties it concerns.
 */
public class ValidationError {

	private String _message;

	private String[] _propertyHints;

	public ValidationError(String message, String... propertyHints) {
		_message = message;
		_propertyHints = propertyHints;
	}

	public String getMessage() {
		return _message;
	}

	public String[] getPropertyHints() {
		return _propertyHints;
	}
}
