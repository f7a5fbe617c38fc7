/*
 * Preference page that lists WGA deployments from the plug-in's deployment manager in a two-column
 * table, with add, remove, update and edit buttons. Each handler reads the first selected row and
 * opens a dialog. Long work runs through a ProgressMonitorDialog on a forked, cancelable thread,
 * and afterwards the table model is reloaded from the manager. The selected deployment and the
 * dialogs are kept in fields so the anonymous runnables can reach them. The work happens when a
 * button is used, so the page hides Defaults/Apply and performOk only returns true.
 */
package de.taldanix.eclipse.wgadesigner.preferences;

import de.taldanix.eclipse.utils.WorkbenchUtils;
import de.taldanix.eclipse.utils.ui.EditableTableControl;
import de.taldanix.eclipse.wgadesigner.WGADesignerPlugin;
import de.taldanix.eclipse.wgadesigner.dialogs.WGADeploymentDialog;
import de.taldanix.eclipse.wgadesigner.dialogs.WGAEditDeploymentDialog;
import de.taldanix.eclipse.wgadesigner.editors.helpers.WGADeployment;
import de.taldanix.eclipse.wgadesigner.models.WGADeploymentsModel;
import de.taldanix.utils.TemporaryFile;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page for adding, removing, updating and editing WGA deployments.
 */

public class WGADeployments extends PreferencePage implements
		IWorkbenchPreferencePage {

	/**
	 * Key of the extra update button in the table control's button map. The base add and remove
	 * buttons are looked up as "BUTTON_ADD" and "BUTTON_REMOVE".
	 */
	private static final String BUTTON_UPDATE = "BUTTON_UPDATE";

	private static final String BUTTON_EDIT =  "BUTTON_EDIT";

	private Composite _container;

	private WGADeploymentsModel _model;

	private EditableTableControl<WGADeployment> _tableControl;
	
	private WGADeploymentDialog _addDialog;

	/**
	 * Set by remove, update and edit from the first selected row, then read by the runnables those
	 * handlers start. Each handler overwrites it.
	 */
	private WGADeployment _selectedDeployment;

	private WGADeploymentDialog _updateDialog;

	private WGAEditDeploymentDialog _editDialog;
	
	/**
	 * Constructor
	 */
	public WGADeployments() {
		super();
		setDescription("Each WGA Deployment has a symbolic name which can be used in a WGA Runtime to specify the WGA Distribution to use.");
		noDefaultAndApplyButton();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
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
		
		// Overrides createButtonArea so the update and edit buttons come after the base buttons in
		// the same area. Update starts disabled until the table selection listener enables it.
		_tableControl = new EditableTableControl<WGADeployment>(_container, SWT.NONE) {
			
			protected void createButtonArea(Composite parent) {				
				super.createButtonArea(parent);
				
				Button buttonUpdate = new Button(parent, SWT.PUSH);
				buttonUpdate.setText("update deployment");
				// Each button gets its own copy of the shared button layout, because SWT layout
				// data must not be shared between controls.
				buttonUpdate.setLayoutData(GridDataFactory.copyData(_btnLayout));
				buttonUpdate.setEnabled(false);
				_buttons.put(BUTTON_UPDATE, buttonUpdate);
				
				Button buttonEdit = new Button(parent, SWT.PUSH);
				buttonEdit.setText("edit");
				buttonEdit.setLayoutData(GridDataFactory.copyData(_btnLayout));
				_buttons.put(BUTTON_EDIT, buttonEdit);
				
			}
		};
		_tableControl.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		String[] tableHeader = new String[] { "Symbolic name", "WGA Version"};
		// The model is filled once from the deployment manager. It is refreshed from the manager
		// after add, remove, update and edit.
		_model = new WGADeploymentsModel(WGADesignerPlugin.getDefault().getWGADeploymentManager().getDeployments());			
		// The control is bound to the model once here. Later changes come only from _model.refresh
		// calls in the handlers.
		_tableControl.init(tableHeader, _model);
		
		_tableControl.getButton("BUTTON_ADD").addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleAdd();
			}
		});
		
		_tableControl.getButton("BUTTON_REMOVE").addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleRemove();
			}
		});
		
		_tableControl.getButton(BUTTON_UPDATE).addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleUpdate();
			}
		});
		
		_tableControl.getButton(BUTTON_EDIT).addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleEdit();
			}
		});
		
		// Update is enabled only when a row is selected and the manager does not report that
		// deployment as a project deployment. An empty selection disables it.
		_tableControl.getTable().addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (_tableControl.getTable().getSelectionCount() > 0) {
					WGADeployment deployment = (WGADeployment) _tableControl.getTable().getSelection()[0].getData();
					if (WGADesignerPlugin.getDefault().getWGADeploymentManager().isProjectDeployment(deployment)) {
						_tableControl.getButton(BUTTON_UPDATE).setEnabled(false);
					} else {
						_tableControl.getButton(BUTTON_UPDATE).setEnabled(true);
					}
				} else {
					_tableControl.getButton(BUTTON_UPDATE).setEnabled(false);
				}
			}
		});
		
		return _container;
		
	}
	

	/**
	 * Asks for a symbolic name and a source, refuses a name the manager already has, then creates
	 * the deployment from a downloaded release or from a local file.
	 */
	private void handleAdd() {

		_addDialog = new WGADeploymentDialog(getShell());
		_addDialog.setTitle("Add wga deployment");
		_addDialog.open();
		if (_addDialog.getReturnCode() == Window.OK) {

			// The duplicate check runs before any download, so a clash shows an error and returns
			// without doing any work.
			if (WGADesignerPlugin.getDefault().getWGADeploymentManager().hasDeployment(_addDialog.getSymbolicName())) {
				WorkbenchUtils.showErrorDialog(getShell(), "WGA deployment already exists.", "A WGA deployment with name '" + _addDialog.getSymbolicName() + "' already exists.");
				return;
			}
		
			IRunnableWithProgress operation = null;
			if (_addDialog.isDownloadRequested()) {
				operation = new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) throws InvocationTargetException,
							InterruptedException {
						TemporaryFile tempFile = null;
						try {
							// The 100 units are split 90 for the download and 10 for installation,
							// so a finished download moves the bar to 90%.
							monitor.beginTask("Deploying wga", 100);
							IProgressMonitor dl = new SubProgressMonitor(monitor, 90);
							tempFile = WGADesignerPlugin.getDefault().downloadCurrentWGARelease(dl);
							// A cancel during the download skips installation. The finally block
							// still deletes the temporary file and calls done.
							if (monitor.isCanceled()) {
								return;
							}
							IProgressMonitor depInstall = new SubProgressMonitor(monitor, 10);
							WGADesignerPlugin.getDefault().getWGADeploymentManager().createDeployment(_addDialog.getSymbolicName(), tempFile.getFile(), depInstall);
						} catch (Exception e) {
							// Any failure is rethrown as InterruptedException carrying only the
							// message. dialog.run passes it on to the outer catch, where it is
							// logged.
							throw new InterruptedException(e.getMessage());
						} finally {
							if (tempFile != null) {
								tempFile.delete();
							}
							monitor.done();
						}
					}
				};
			} else {
				
				// The File is built on the UI thread from the dialog's location and made final so
				// the runnable can capture it.
				final File wgaWar = new File(_addDialog.getLocation());					
				operation = new IRunnableWithProgress() {

					public void run(IProgressMonitor monitor) throws InvocationTargetException,
							InterruptedException {
						
						try {
							WGADesignerPlugin.getDefault().getWGADeploymentManager().createDeployment(_addDialog.getSymbolicName(), wgaWar, monitor);
						} catch (Exception e) {
							throw new InterruptedException(e.getMessage());
						}
					}
					
				};					
			}
			
			// Run the deployment operation with a progress dialog
			try {
				ProgressMonitorDialog dialog = new ProgressMonitorDialog(getShell());
				// fork=true runs the operation off the UI thread and cancelable=true shows a
				// cancel button. The call returns only when the operation ends.
				dialog.run(true, true, operation);
				// This line is inside the try, so the table is reloaded only when the operation
				// did not throw.
				_model.refresh(WGADesignerPlugin.getDefault().getWGADeploymentManager().getDeployments());
			}
			catch (Exception e) {
				WGADesignerPlugin.getDefault().logError("Unable to create wga deployment.", e);
			}
		}

	}

	/**
	 * Removes the first selected deployment after the user confirms; without a selection it does
	 * nothing.
	 */
	private void handleRemove() {
		if (_tableControl.getTable().getSelectionCount() > 0) {
			_selectedDeployment = (WGADeployment) _tableControl.getTable().getSelection()[0].getData();
			boolean confirmed = MessageDialog.openConfirm(getShell(), "Remove wga deployment?", "Are you sure you want permanently remove the wga deployment '" + _selectedDeployment.toString() + "'? Depending WGA runtimes will stop working.");
			
			if (confirmed) {
				IRunnableWithProgress operation = new IRunnableWithProgress() {

					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						try {
							WGADesignerPlugin.getDefault().getWGADeploymentManager().removeDeployment(_selectedDeployment, monitor);
						} catch (Exception e) {
							throw new InterruptedException(e.getMessage());
						}
					}
					
				};
				try {
					ProgressMonitorDialog dialog = new ProgressMonitorDialog(getShell());
					// Failures end up in the catch below and are only logged, the same way as in
					// handleAdd.
					dialog.run(true, true, operation);
				}
				catch (Exception e) {
					WGADesignerPlugin.getDefault().logError("Unable to remove wga deployment.", e);
				}
				
				// The reload sits outside the try, so the table reflects the manager's state
				// whether or not removal succeeded.
				_model.refresh(WGADesignerPlugin.getDefault().getWGADeploymentManager().getDeployments());
				
			}
			
			
		}

	}
	
	/**
	 * Works like handleAdd, but it calls updateWGA on the selected deployment object instead of
	 * creating one through the manager.
	 */
	private void handleUpdate() {
		if (_tableControl.getTable().getSelectionCount() > 0) {
			_selectedDeployment = (WGADeployment) _tableControl.getTable().getSelection()[0].getData();
			_updateDialog = new WGADeploymentDialog(getShell(), _selectedDeployment);
			_updateDialog.setTitle("Update wga deployment");
			_updateDialog.open();
			if (_updateDialog.getReturnCode() == Window.OK) {

				IRunnableWithProgress operation = null;
				if (_updateDialog.isDownloadRequested()) {
					operation = new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor) throws InvocationTargetException,
								InterruptedException {
							TemporaryFile tempFile = null;
							try {
								monitor.beginTask("Deploying wga", 100);
								IProgressMonitor dl = new SubProgressMonitor(monitor, 90);
								tempFile = WGADesignerPlugin.getDefault().downloadCurrentWGARelease(dl);
								if (monitor.isCanceled()) {
									return;
								}
								IProgressMonitor depInstall = new SubProgressMonitor(monitor, 10);
								// Same 90/10 progress split and temp file cleanup as the add
								// download path, applied to the existing deployment.
								_selectedDeployment.updateWGA(tempFile.getFile(), depInstall);								
							} catch (Exception e) {
								throw new InterruptedException(e.getMessage());
							} finally {
								if (tempFile != null) {
									tempFile.delete();
								}
								monitor.done();
							}
						}
					};
				} else {
					
					final File wgaWar = new File(_updateDialog.getLocation());					
					operation = new IRunnableWithProgress() {

						public void run(IProgressMonitor monitor) throws InvocationTargetException,
								InterruptedException {
							
							try {
								_selectedDeployment.updateWGA(wgaWar, monitor);
							} catch (Exception e) {
								throw new InterruptedException(e.getMessage());
							}
						}
						
					};					
				}
				
				// Run the update operation with a progress dialog
				try {
					ProgressMonitorDialog dialog = new ProgressMonitorDialog(getShell());
					dialog.run(true, true, operation);
				}
				catch (Exception e) {
					WGADesignerPlugin.getDefault().logError("Unable to update wga deployment.", e);
				}
			}
			// Runs even when the dialog was cancelled or the update failed, so the table always
			// matches the manager afterwards.
			_model.refresh(WGADesignerPlugin.getDefault().getWGADeploymentManager().getDeployments());
		}
		
	}
	
	private void handleEdit() {
		if (_tableControl.getTable().getSelectionCount() > 0) {
			_selectedDeployment = (WGADeployment) _tableControl.getTable().getSelection()[0].getData();
			_editDialog = new WGAEditDeploymentDialog(getShell(), _selectedDeployment);
			_editDialog.setTitle("Edit wga deployment");
			_editDialog.open();
			// The edit dialog's return code is not checked; the table is reloaded in every case to
			// show whatever the dialog changed.
			_model.refresh(WGADesignerPlugin.getDefault().getWGADeploymentManager().getDeployments());
		}
		
	}
	

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.preference.IPreferencePage#performOk()
	 */
	public boolean performOk() {
		
		// Nothing to store here, because every change was already sent to the manager by the
		// button handlers.
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) {
	}

}
