/*
 * A dialog that rewrites the dirlink of one folder. createDialogArea prefills the target field
 * through WGARuntime.getDirlinkTarget, logging rather than failing if the dirlink cannot be read.
 * The field can be edited or filled from a directory chooser that opens at its current text.
 * validate accepts only an existing directory, and computeResponse writes it with
 * WGARuntime.writeDirlink, showing an error dialog if that throws.
 */
package de.taldanix.eclipse.wgadesigner.dialogs;

import de.taldanix.eclipse.utils.WorkbenchUtils;
import de.taldanix.eclipse.utils.ui.ValidatedDialog;
import de.taldanix.eclipse.wgadesigner.WGADesignerPlugin;
import de.taldanix.eclipse.wgadesigner.natures.WGARuntime;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Lets the user point a dirlink folder to another directory.
 */
public class ChangeDirlinkTargetDialog extends ValidatedDialog {

	private IFolder _folder;

	private Text _txtTarget;

	public ChangeDirlinkTargetDialog(Shell parent, IFolder folder) {
		super(parent);
		_folder = folder;
		setTitle("Change dirlink target");
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		Composite composite = (Composite) super.createDialogArea(parent);
		// Three columns: the info label spans all of them, then come the target label, the text
		// field and the Browse button.
		composite.setLayout(new GridLayout(3, false));

		Label lblInfo = new Label(composite, SWT.NONE);
		lblInfo.setText("Target directory of dirlink '" + _folder.getFullPath() + "':");
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		lblInfo.setLayoutData(gd);

		Label lblTarget = new Label(composite, SWT.NONE);
		lblTarget.setText("Target:");

		_txtTarget = new Text(composite, SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 350;
		_txtTarget.setLayoutData(gd);
		try {
			File target = WGARuntime.getDirlinkTarget(_folder);
			// With no target or a read error the field stays empty, and validate then asks for a
			// directory.
			if (target != null) {
				_txtTarget.setText(target.getPath());
			}
		}
		catch (IOException e) {
			WGADesignerPlugin.getDefault().logError("Unable to read dirlink of folder '" + _folder.getFullPath() + "'.", e);
		}
		// Registered after the prefill, so the setText above does not notify the dialog.
		_txtTarget.addModifyListener(this);

		Button btnBrowse = new Button(composite, SWT.PUSH);
		btnBrowse.setText("Browse...");
		btnBrowse.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(getShell());
				// The chooser opens at whatever the field currently holds.
				dialog.setFilterPath(_txtTarget.getText());
				String directory = dialog.open();
				if (directory != null) {
					_txtTarget.setText(directory);
				}
			}
		});

		return composite;
	}

	@Override
	public List<String> validate() {
		List<String> errors = new ArrayList<String>();
		// Trimmed here and again in computeResponse, so both see the same path.
		String target = _txtTarget.getText().trim();
		if (target.equals("")) {
			errors.add("Please enter the target directory.");
		}
		else if (!new File(target).isDirectory()) {
			errors.add("The directory '" + target + "' does not exist.");
		}
		return errors;
	}

	/**
	 * Writes the new target to the dirlink.
	 */
	@Override
	public void computeResponse() {
		try {
			WGARuntime.writeDirlink(_folder, new File(_txtTarget.getText().trim()));
		}
		catch (CoreException e) {
			// On failure the error is shown and computeResponse returns normally, leaving the old
			// dirlink in place.
			WorkbenchUtils.showErrorDialog(WGADesignerPlugin.getDefault(), getShell(), "Unable to change dirlink target",
					"Unable to change the target of dirlink '" + _folder.getFullPath() + "'.", e);
		}
	}

}
