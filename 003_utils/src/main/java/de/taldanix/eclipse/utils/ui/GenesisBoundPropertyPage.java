package de.taldanix.eclipse.utils.ui;

import de.taldanix.eclipse.utils.Activator;
import de.taldanix.wga.model.Model;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.java.dev.genesis.annotation.ViewHandler;
import net.java.dev.genesis.ui.swt.SWTBinder;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * This class represents a property page in which Genesis annotated views are bounded with their models.
 */
@ViewHandler
public abstract class GenesisBoundPropertyPage extends PropertyPage implements IWorkbenchPropertyPage {
	
	protected SWTBinder _binder;
	
	protected Map<String, Control> _fields = new HashMap<String, Control>();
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
		
		// The model is reloaded before the binder refreshes, so the views show the reloaded data;
		// before bind there is no binder and only the model is reloaded.
		getModel().reload();
		if (_binder != null) {
			_binder.refresh();
		}
		
	}
	
	
	/**
	 * Instantiates a binder using the default strategy
	 * 
	 * @param parent the controls parent
	 */
	protected void bind (Composite parent) {
		
		// Unlike the form page variant, this does not register a model listener.
		_binder = new SWTBinder(parent, getModel(), this);
		_binder.setBindingStrategy("genesis:bindingStrategy");
		_binder.bind();
		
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
		
	}
	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#performDefaults()
	 */
	protected void performDefaults() {
		try {
			this.getModel().restoreDefaults();
			if (_binder != null){
				_binder.refresh();
			}
		} catch (IOException e){
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, Activator.PLUGIN_ID, "Unable to restore property page defaults.", e));
		}
	}
}
