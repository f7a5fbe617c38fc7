package net.java.dev.genesis.ui.swt;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;

/**
 * Stand-in for genesis' SWT binder. It connects the widgets held in fields of the view handler to
 * the properties of the form bean with the same name (a leading "_" of the field name is dropped):
 * Text and Combo to String properties, Button to boolean ones. bind() shows the properties and
 * writes each change back, on every key stroke with the strategy
 * "genesis:bindingStrategyAsYouType", else when the widget loses the focus; refresh() shows them
 * again.
 */
public class SWTBinder {

	public static final String AS_YOU_TYPE = "genesis:bindingStrategyAsYouType";

	private Composite _root;

	private Object _form;

	private Object _handler;

	private String _strategy = "genesis:bindingStrategy";

	private Map<Control, PropertyDescriptor> _bound = new LinkedHashMap<Control, PropertyDescriptor>();

	public SWTBinder(Composite root, Object form, Object handler) {
		_root = root;
		_form = form;
		_handler = handler;
	}

	public void setBindingStrategy(String strategy) {
		_strategy = strategy;
	}

	public void bind() {
		Map<String, PropertyDescriptor> properties = new LinkedHashMap<String, PropertyDescriptor>();
		try {
			for (PropertyDescriptor pd : Introspector.getBeanInfo(_form.getClass()).getPropertyDescriptors()) {
				properties.put(pd.getName(), pd);
			}
			for (Class<?> c = _handler.getClass(); c != null; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					PropertyDescriptor pd = properties.get(field.getName().replaceFirst("^_", ""));
					if (pd == null || pd.getReadMethod() == null || !Control.class.isAssignableFrom(field.getType())) {
						continue;
					}
					field.setAccessible(true);
					Control control = (Control) field.get(_handler);
					if (control != null && !_bound.containsKey(control)) {
						_bound.put(control, pd);
						int event = control instanceof Button ? SWT.Selection : AS_YOU_TYPE.equals(_strategy) ? SWT.Modify : SWT.FocusOut;
						control.addListener(event, (Event e) -> write(control, pd));
					}
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("Unable to bind " + _handler.getClass().getName(), e);
		}
		refresh();
	}

	public void refresh() {
		if (_root.isDisposed()) {
			return;
		}
		for (Map.Entry<Control, PropertyDescriptor> entry : _bound.entrySet()) {
			Control control = entry.getKey();
			try {
				Object value = entry.getValue().getReadMethod().invoke(_form);
				if (control instanceof Button) {
					((Button) control).setSelection(Boolean.TRUE.equals(value));
				} else if (control instanceof Text) {
					((Text) control).setText(value == null ? "" : value.toString());
				} else if (control instanceof Combo) {
					((Combo) control).setText(value == null ? "" : value.toString());
				}
			} catch (Exception e) {
				throw new IllegalStateException("Unable to read " + entry.getValue().getName(), e);
			}
		}
	}

	private void write(Control control, PropertyDescriptor pd) {
		if (pd.getWriteMethod() == null) {
			return;
		}
		try {
			Object value = control instanceof Button ? ((Button) control).getSelection()
					: control instanceof Text ? ((Text) control).getText() : ((Combo) control).getText();
			pd.getWriteMethod().invoke(_form, value);
		} catch (Exception e) {
			throw new IllegalStateException("Unable to write " + pd.getName(), e);
		}
	}
}
