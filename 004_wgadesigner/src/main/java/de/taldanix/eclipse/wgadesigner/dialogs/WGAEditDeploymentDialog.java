/*
 * Lets the user change a deployment's symbolic name and shows its WGA version and deploy directory
 * as read-only labels. validate accepts the unchanged name at once and otherwise applies its
 * checks in order, reporting only the first one that fails. When OK ends the dialog with a
 * different trimmed name, okPressed calls rename. rename creates a deployment of the new name from
 * the old deploy directory and then removes the old deployment, inside a progress dialog. A
 * failure in either step is shown in an error dialog.
 */
package de.taldanix.eclipse.wgadesigner.dialogs;

import de.taldanix.eclipse.utils.WorkbenchUtils;
import de.taldanix.eclipse.utils.ui.ValidatedDialog;
import de.taldanix.eclipse.wgadesigner.WGADesignerPlugin;
import de.taldanix.eclipse.wgadesigner.editors.helpers.WGADeployment;
import de.taldanix.eclipse.wgadesigner.editors.helpers.WGADeploymentManager;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Edits the symbolic name of a deployment (its source is changed by "update", see
 * WGADeploymentDialog). On OK with a new name the deployed files are copied to a deployment of the
 * new name and the old deployment is removed, both through the deployment manager, so library sets
 * and listeners follow. Deployments of workspace projects keep their project's name.
 */
public class WGAEditDeploymentDialog extends ValidatedDialog {

	/**
	 * Required: createDialogArea calls getName on it right away, so null would fail there.
	 */
	private WGADeployment _deployment;

	private Text _txtName;

	private String _name;

	public WGAEditDeploymentDialog(Shell parent, WGADeployment deployment) {
		super(parent);
		setHelpAvailable(false);
		_deployment = deployment;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = new Composite(parent, SWT.NONE);
		area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Two columns: each label is followed by its value, either the name field or a plain
		// label.
		area.setLayout(new GridLayout(2, false));

		Label label = new Label(area, SWT.NONE);
		label.setText("Symbolic name:");
		_txtName = new Text(area, SWT.BORDER);
		_txtName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		_txtName.setText(_deployment.getName());

		label = new Label(area, SWT.NONE);
		label.setText("WGA Version:");
		label = new Label(area, SWT.NONE);
		label.setText(_deployment.getWGAVersionString());

		label = new Label(area, SWT.NONE);
		label.setText("Location:");
		label = new Label(area, SWT.NONE);
		// The deploy directory is baseDir/wga, not the base directory whose name is the symbolic
		// name.
		label.setText(_deployment.getDeployDir().getAbsolutePath());

		_txtName.addModifyListener(this);

		return area;
	}

	@Override
	public List<String> validate() {
		List<String> errors = new ArrayList<String>();
		String name = _txtName.getText().trim();
		// Keeping the current name is always valid, even for a project deployment, and makes
		// okPressed skip the rename.
		if (name.equals(_deployment.getName())) {
			return errors;
		}
		WGADeploymentManager manager = WGADesignerPlugin.getDefault().getWGADeploymentManager();
		if (name.equals("")) {
			errors.add("Please enter a symbolic name.");
		}
		else if (!ResourcesPlugin.getWorkspace().validateName(name, IResource.FOLDER).isOK()) {
			errors.add("'" + name + "' is not a valid symbolic name.");
		}
		else if (manager.hasDeployment(name)) {
			errors.add("A WGA deployment with name '" + name + "' already exists.");
		}
		else if (manager.isProjectDeployment(_deployment)) {
			errors.add("The deployment of a workspace project is named after the project.");
		}
		return errors;
	}

	@Override
	public void computeResponse() {
		_name = _txtName.getText().trim();
	}

	@Override
	protected void okPressed() {
		super.okPressed();
		// Compares the trimmed name from computeResponse, so " foo " against "foo" leads to no
		// rename.
		if (getReturnCode() == OK && !_name.equals(_deployment.getName())) {
			rename();
		}
	}

	private void rename() {
		IRunnableWithProgress operation = new IRunnableWithProgress() {

			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				// Two units of work, one for each manager call split off below.
				SubMonitor progress = SubMonitor.convert(monitor, "Renaming wga deployment '" + _deployment.getName() + "'", 2);
				try {
					WGADeploymentManager manager = WGADesignerPlugin.getDefault().getWGADeploymentManager();
					// Create comes before remove, so if copying to the new name throws, the old
					// deployment is never removed.
					manager.createDeployment(_name, _deployment.getDeployDir(), progress.split(1));
					manager.removeDeployment(_deployment, progress.split(1));
				}
				catch (Exception e) {
					// Wrapped because run may throw only these two types; the dialog's run
					// rethrows it to the caller below.
					throw new InvocationTargetException(e);
				}
			}

		};
		try {
			// fork true runs the operation off the UI thread; cancelable false shows no cancel
			// button.
			new ProgressMonitorDialog(getParentShell()).run(true, false, operation);
		}
		catch (InvocationTargetException e) {
			// Unwraps the manager's exception; a cause that is not an Exception, such as an Error,
			// is reported through the wrapper instead.
			Exception cause = e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
			WorkbenchUtils.showErrorDialog(WGADesignerPlugin.getDefault(), getParentShell(), "Rename failed.",
					"Unable to rename wga deployment '" + _deployment.getName() + "' to '" + _name + "'.", cause);
		}
		catch (InterruptedException e) {
			// The operation cannot be canceled.
		}
	}

}
