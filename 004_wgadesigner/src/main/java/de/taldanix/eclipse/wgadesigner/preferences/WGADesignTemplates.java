/*
 * Preference page for editing the design template list held in the plug-in's
 * BeanListPreferencesStore. createContents loads the store and wraps its beans in a
 * DesignTemplatesModel shown in a two-column table. Add and remove go through the model. performOk
 * flushes the store, and performDefaults restores the store's defaults and reloads the model.
 * Remove is enabled only for templates outside the built-in list from
 * PreferenceInitializer.getDefaultTemplates.
 */
package de.taldanix.eclipse.wgadesigner.preferences;

import de.taldanix.eclipse.utils.BeanListPreferencesStore;
import de.taldanix.eclipse.utils.ui.EditableTableControl;
import de.taldanix.eclipse.wgadesigner.WGADesignerPlugin;
import de.taldanix.eclipse.wgadesigner.dialogs.AddTemplateDialog;
import de.taldanix.eclipse.wgadesigner.models.DesignTemplate;
import de.taldanix.eclipse.wgadesigner.models.DesignTemplatesModel;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page for managing design templates. Changes are kept in the plug-in's
 * design template store.
 */

public class WGADesignTemplates extends PreferencePage implements
		IWorkbenchPreferencePage {

	private Composite _container;

	private EditableTableControl<DesignTemplate> _tableControl;

	private DesignTemplatesModel _model;

	private BeanListPreferencesStore<DesignTemplate> _store;

	/**
	 * Constructor
	 */
	public WGADesignTemplates() {
		super();
		setDescription("WGA Templates");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse
	 * .swt.widgets.Composite)
	 */
	@Override
	protected Control createContents(Composite parent) {
		
		_container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		_container.setLayout(layout);
		
		_tableControl = new EditableTableControl<DesignTemplate>(_container, SWT.NONE);
		_tableControl.setLayoutData(new GridData(GridData.FILL_BOTH));

		String[] tableHeader = new String[] { "Template name", "path" };

		_store = WGADesignerPlugin.getDefault()
				.getDesignTemplateStore();
		// The store is loaded before getBeans so the table shows the persisted list rather than a
		// stale one.
		_store.load();
		_model = new DesignTemplatesModel(_store.getBeans());
		_tableControl.init(tableHeader, _model);

		_tableControl.getButton("BUTTON_ADD")
				.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						handleAdd();
					}
				});

		_tableControl.getButton("BUTTON_REMOVE")
				.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						handleRemove();
					}
				});

		_tableControl.getTable().addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (_tableControl.getTable().getSelectionCount() > 0) {
					DesignTemplate template = (DesignTemplate) _tableControl.getTable().getSelection()[0].getData();
					// contains uses DesignTemplate equality against a freshly built built-in list,
					// so built-in templates cannot be removed from the table.
					if (PreferenceInitializer.getDefaultTemplates().contains(template)) {
						_tableControl.getButton("BUTTON_REMOVE").setEnabled(false);
					} else {
						_tableControl.getButton("BUTTON_REMOVE").setEnabled(true);
					}
				} else {
					_tableControl.getButton("BUTTON_REMOVE").setEnabled(false);
				}
			}
		});
		
		return _container;
	}

	private void handleAdd() {

		AddTemplateDialog dialog = new AddTemplateDialog(getShell());
		dialog.open();
		if (dialog.getReturnCode() == Window.OK) {
			// The template is added only when the dialog ends with OK; it is written out only on
			// performOk.
			_model.add(dialog.getTemplate());
		}

	}

	@SuppressWarnings("unchecked")
	private void handleRemove() {

		if (_tableControl.getTable().getSelectionCount() > 0) {
			DesignTemplate item = (DesignTemplate) _tableControl.getTable()
					.getSelection()[0].getData();
			// Only the first selected row is removed, even when several rows are selected.
			_model.remove(item);
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) {
		
	}

	@Override
	public boolean performOk() {

		// Writes the store so additions and removals made on this page persist; returning true
		// lets the dialog close.
		_store.flush();
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.preference.PreferencePage#performDefaults()
	 */
	@Override
	protected void performDefaults() {
		
		_store.restoreDefault(false);
		// The store's bean list was replaced, so the model is refreshed from it to update the
		// table.
		_model.refresh(_store.getBeans());
	}

}
