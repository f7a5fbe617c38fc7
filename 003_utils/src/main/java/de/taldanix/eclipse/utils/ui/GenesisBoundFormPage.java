package de.taldanix.eclipse.utils.ui;

import de.taldanix.wga.model.Model;
import de.taldanix.wga.model.ModelListener;
import de.taldanix.wga.model.ValidationError;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.java.dev.genesis.annotation.ViewHandler;
import net.java.dev.genesis.ui.swt.SWTBinder;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.IMessageManager;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;

/**
 * This class represents a form page in which Genesis annotated views are bounded with their models.
 */
@ViewHandler
public abstract class GenesisBoundFormPage extends FormPage implements ModelListener {
	
	protected SWTBinder _binder;
	protected Map<String, Control> _fields = new HashMap<String, Control>();
	
	/**
	 * Creates a new <code>GenesisBoundFormPage</code> with the given <code>FormEditor</code>, identifier and
	 * label
	 * 
	 * @param editor The editor that will contain the form page
	 * @param id The form page identifier
	 * @param title The form page header
	 */
	public GenesisBoundFormPage (FormEditor editor, String id, String title) {
		super(editor, id, title);
	}
	
	/**
	 * Creates a new <code>GenesisBoundFormPage</code> with the given id and title.
	 * 
	 * @param id the unique page ID
	 * @param title the human-readable localized page title
	 */
	public GenesisBoundFormPage (String id, String title) {
		super(id, title);
	}
	
	private boolean _canLeave = true;
	
	private boolean _hasError;
	
	/**
	 * Sets the form model to the form.
	 * 
	 * @param model the form model
	 */
	public abstract void setModel (Model model);

	/**
	 * Retrieved the form model associated with the form.
	 * 
	 * @return the form model
	 */
	public abstract Model getModel ();

	/**
	 * Reloads the model and then refreshes the data of the form views
	 * 
	 * @throws IOException if the model data could not be reloaded
	 */
	public void refresh () throws IOException {
		
		getModel().reload();
		if (_binder != null) {
			_binder.refresh();
		}
		
	}
	
	/**
	 * @see ModelListener
	 */
	public List<ValidationError> handleValidationErrors (List<ValidationError> validationErrors) {
		
		List<ValidationError> list = new ArrayList<ValidationError>();
		if (validationErrors != null) {
			list.addAll(validationErrors);
		}
		
		IManagedForm form = getManagedForm();
		if (form != null) {
			IMessageManager messageManager = form.getMessageManager();
			// Messages from the previous run are dropped first, so only the current errors stay
			// visible.
			messageManager.removeAllMessages();
			
			_hasError = false;
			_canLeave = true;
			if (validationErrors != null) {
				for (ValidationError error : validationErrors) {
					String[] hints = error.getPropertyHints();
					for (int i = 0; i < hints.length; i++) {
						String hint = hints[i];
						Control control = _fields.get(hint);
						if (control != null) {
							addError(messageManager, hint, error, control);
							// An error matching several hints is shown at each field but removed
							// from the result list only once.
							list.remove(error);
						}
					}
				}
			}
		}
		return list;
	}
	
	/**
	 * Clears the current validation messages.
	 */
	public void resetValidationMessages () {
		
		// The error flag is cleared even when no managed form exists yet.
		IManagedForm form = getManagedForm();
		if (form != null) {
			IMessageManager messageManager = form.getMessageManager();
			messageManager.removeAllMessages();
		}
		_hasError = false;
	
	}
	
	/**
	 * Indicates if the active page has an error or not.
	 * 
	 * @return true if an error has been detected, false otherwise
	 */
	public boolean hasError () {
		
		return _hasError;
		
	}
	
	/**
	 * Adds a new error message keyed by the property name and the error
	 * 
	 * @param messageManager the <code>IMessageManager</code> that will display the validation message
	 * @param propertyName the property name whose value is invalid
	 * @param error <code>ValidationError</code> that will contain the error description
	 * @param control the field that has an invalid value
	 */
	private void addError (IMessageManager messageManager, String propertyName, ValidationError error, Control control) {
		
		// The key joins property name and error hash, so one error can mark several fields and
		// several errors can mark one field without replacing each other.
		messageManager.addMessage(propertyName + "_" + error.hashCode(), error.getMessage(), null, IMessageProvider.ERROR, control);
		_hasError = true;
	}
	
	/**
	 * This method will add a control in the global controls list and will detect if the data hold by the control
	 * can be edited or not.
	 * 
	 * @param propertyName the property name hold by the control
	 * @param control the control containing the data
	 */
	protected void registerField (String propertyName, Control control) {
		
		_fields.put(propertyName, control);
		control.setEnabled(getModel().isEditable(propertyName));
		
	}
	
	/**
	 * Indicates if the page can be left by the user.
	 * 
	 * @return true if can be left
	 */
	public boolean canLeaveThePage () {
		// _canLeave is only ever set to true.
		return _canLeave;
	}

	/**
	 * Updates the enabled state of the registered fields from the model.
	 * 
	 * @see ModelListener
	 */
	public void modelChanged () {
		
		// Re-applies editability to every registered field, so fields follow changes in the model.
		for (String propertyName : _fields.keySet()) {
			Control control = _fields.get(propertyName); 
			control.setEnabled(getModel().isEditable(propertyName));
		}
		
	}
	
	/**
	 * Instantiates a binder using the default strategy
	 * 
	 * @param parent the controls parent
	 */
	protected void bind (Composite parent) {
		
		// The model must be set before binding. Registering as listener last means model callbacks
		// only start once the binder exists.
		_binder = new SWTBinder(parent, getModel(), this);
		_binder.setBindingStrategy("genesis:bindingStrategy");
		_binder.bind();
		getModel().addListener(this);
		
	}
	
	/**
	 * Instantiates a binder using a custom strategy
	 * 
	 * @param parent the controls parent
	 */
	protected void bind (Composite parent, String strategy) {
		
		_binder = new SWTBinder(parent, getModel(), this);
		_binder.setBindingStrategy(strategy);
		_binder.bind();
		getModel().addListener(this);
		
	}
}
