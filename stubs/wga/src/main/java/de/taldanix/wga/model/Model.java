package de.taldanix.wga.model;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the WGA library's model base class: a bean backed by some storage, with listeners
 * that are told when it changes and which validation errors it has.
 */
public abstract class Model {

	private List<ModelListener> _listeners = new ArrayList<ModelListener>();

	public void addListener(ModelListener listener) {
		if (!_listeners.contains(listener)) {
			_listeners.add(listener);
		}
	}

	/**
	 * Reads the model data again from its storage.
	 */
	public abstract void reload() throws IOException;

	/**
	 * Resets the model to its stored state.
	 */
	public void restoreDefaults() throws IOException {
		reload();
	}

	/**
	 * Tells if the property may be edited; every property may by default.
	 */
	public boolean isEditable(String propertyName) {
		return true;
	}

	/**
	 * Checks the model data; none is invalid by default.
	 */
	public List<ValidationError> validate() {
		return Collections.emptyList();
	}

	/**
	 * Tells the listeners that the model changed and which validation errors it now has.
	 */
	public void fireModelChanged() {
		List<ValidationError> errors = validate();
		for (ModelListener listener : new ArrayList<ModelListener>(_listeners)) {
			listener.modelChanged();
			listener.handleValidationErrors(errors);
		}
	}
}
