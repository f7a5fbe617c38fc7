package de.taldanix.eclipse.utils.ui;

import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Creates the widgets of a form with the form's toolkit.
 */
public class WidgetFactory {

	private FormToolkit _toolkit;

	public WidgetFactory(FormToolkit toolkit) {
		_toolkit = toolkit;
	}
}
