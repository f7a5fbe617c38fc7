package de.taldanix.wga.model;

import java.util.List;

/**
 * Stand-in for the WGA library's listener of a {@link Model}.
 */
public interface ModelListener {

	public void modelChanged();

	/**
	 * Shows the errors and returns those that could not be shown.
	 */
	public List<ValidationError> handleValidationErrors(List<ValidationError> validationErrors);
}
