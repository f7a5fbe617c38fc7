package de.taldanix.eclipse.wgadesigner.preferences;

import de.taldanix.eclipse.utils.BeanListStore;
import de.taldanix.eclipse.utils.WorkbenchUtils;
import de.taldanix.eclipse.utils.ui.EditableTableControl;
import de.taldanix.eclipse.wgadesigner.WGADesignerPlugin;
import de.taldanix.eclipse.wgadesigner.dialogs.AddRemoteServerDialog;
import de.taldanix.eclipse.wgadesigner.models.WGARemoteServer;
import de.taldanix.eclipse.wgadesigner.models.WGARemoteServersModel;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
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
 * Preference page for adding and removing remote WGA servers. Changes are kept in the plug-in's
 * remote server store.
 */

public class WGARemoteServers extends PreferencePage implements
		IWorkbenchPreferencePage {

	private Composite _container;

	private EditableTableControl<WGARemoteServer> _tableControl;

	private WGARemoteServersModel _model;

	private BeanListStore<WGARemoteServer> _store;

	/**
	 * Constructor
	 */
	public WGARemoteServers() {
		super();
		setDescription("Remote WGA servers. A server is added only when the admin login on it succeeds.");
		// There are no defaults to restore; the store is written on OK.
		noDefaultAndApplyButton();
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

		_tableControl = new EditableTableControl<WGARemoteServer>(_container, SWT.NONE);
		_tableControl.setLayoutData(new GridData(GridData.FILL_BOTH));

		String[] tableHeader = new String[] { "Name", "URL" };

		_store = WGADesignerPlugin.getDefault().getWGARemoteServerStore();
		// load() runs before getBeans() so the model is built from the store's current contents.
		_store.load();
		_model = new WGARemoteServersModel(_store.getBeans());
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

		return _container;
	}

	private void handleAdd() {

		AddRemoteServerDialog dialog = new AddRemoteServerDialog(getShell(), _model);
		dialog.setTitle("Add remote server");
		dialog.open();
		if (dialog.getReturnCode() == Window.OK) {

			final WGARemoteServer server = dialog.getRemoteServer();
			IRunnableWithProgress operation = new IRunnableWithProgress() {

				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					try {
						monitor.beginTask("Connecting to '" + server.getUrl() + "'", IProgressMonitor.UNKNOWN);
						server.connectToServer();
					} catch (Exception e) {
						throw new InvocationTargetException(e);
					} finally {
						monitor.done();
					}
				}

			};

			// The login runs outside the UI thread. The server goes into the model only when it
			// succeeded; the store is written only when performOk calls flush.
			try {
				ProgressMonitorDialog progress = new ProgressMonitorDialog(getShell());
				progress.run(true, false, operation);
				_model.add(server);
			} catch (InvocationTargetException e) {
				WorkbenchUtils.showErrorDialog(getShell(), "Unable to connect to remote server.", "Remote server '" + server.getName() + "' was not added: " + describe(e.getCause()));
			} catch (InterruptedException e) {
				// Not cancelable, so not reached.
			}
		}

	}

	/**
	 * connectToServer wraps what the login threw in ExecutionException and signals the expiry of its
	 * 10 seconds by TimeoutException.
	 */
	private String describe(Throwable e) {
		if (e instanceof ExecutionException && e.getCause() != null) {
			e = e.getCause();
		}
		if (e instanceof TimeoutException) {
			return "no answer within 10 seconds.";
		}
		return e.toString();
	}

	private void handleRemove() {

		if (_tableControl.getTable().getSelectionCount() > 0) {
			WGARemoteServer item = (WGARemoteServer) _tableControl.getTable()
					.getSelection()[0].getData();
			// Only the first selected row is removed.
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

		// Writes the current server list; the store tells its listeners (RuntimeView refreshes).
		// Cancel skips this.
		_store.flush();
		return true;
	}

}
