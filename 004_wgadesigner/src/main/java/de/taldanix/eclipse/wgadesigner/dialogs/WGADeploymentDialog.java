/*
 * Collects where a WGA deployment gets its web application from: a download of the current release
 * or a local war file. For a new deployment it also collects and checks a symbolic name.
 * createDialogArea lays out the name field, two radio buttons and a location field with a browse
 * button. validate checks the name only when no deployment was passed in, and checks the war file
 * only while the local option is selected. computeResponse copies the widget values into fields,
 * so the getters still answer after the widgets are gone.
 */
package de.taldanix.eclipse.wgadesigner.dialogs;

import de.taldanix.eclipse.utils.ui.ValidatedDialog;
import de.taldanix.eclipse.wgadesigner.WGADesignerPlugin;
import de.taldanix.eclipse.wgadesigner.editors.helpers.WGADeployment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks for the source of a WGA deployment: a download of the current release or a local war file.
 * Created without a deployment it also asks for the symbolic name of a new deployment; with a
 * deployment (update) the name is shown but fixed.
 */
public class WGADeploymentDialog extends ValidatedDialog {

	/**
	 * Null when a new deployment is being created, which is when the name is editable and
	 * validated.
	 */
	private WGADeployment _deployment;

	private Text _txtName;

	private Button _btnDownload;

	private Button _btnLocal;

	private Text _txtLocation;

	private Button _btnBrowse;

	private String _symbolicName;

	private String _location;

	/**
	 * Copied from the download radio button, so exactly one of download or local file is chosen.
	 */
	private boolean _downloadRequested;

	public WGADeploymentDialog(Shell parent) {
		this(parent, null);
	}

	/**
	 * A null deployment means a new deployment; a non-null one means an update with its name
	 * fixed.
	 */
	public WGADeploymentDialog(Shell parent, WGADeployment deployment) {
		super(parent);
		setHelpAvailable(false);
		_deployment = deployment;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = new Composite(parent, SWT.NONE);
		area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Three columns: a label or radio button, the text field, and the browse button; the name
		// field spans two columns and the download radio button spans all three.
		area.setLayout(new GridLayout(3, false));

		Label label = new Label(area, SWT.NONE);
		label.setText("Symbolic name:");
		_txtName = new Text(area, SWT.BORDER);
		_txtName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		// For an update the name comes from the deployment and the field is disabled; validate
		// then skips the name checks.
		if (_deployment != null) {
			_txtName.setText(_deployment.getName());
			_txtName.setEnabled(false);
		}

		_btnDownload = new Button(area, SWT.RADIO);
		_btnDownload.setText("Download current OpenWGA release from '" + WGADesignerPlugin.getDefault().getWGADownloadURL() + "'");
		_btnDownload.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		// Download is preselected, so the location widgets start disabled by the call to
		// updateLocationEnablement below.
		_btnDownload.setSelection(true);

		_btnLocal = new Button(area, SWT.RADIO);
		_btnLocal.setText("WGA war file:");
		_txtLocation = new Text(area, SWT.BORDER);
		GridData locationData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		locationData.widthHint = 300;
		_txtLocation.setLayoutData(locationData);
		_btnBrowse = new Button(area, SWT.PUSH);
		_btnBrowse.setText("Browse...");
		_btnBrowse.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
				// The war filter comes first, so it is the one initially applied; "*.*" allows
				// other archives.
				dialog.setFilterExtensions(new String[] { "*.war", "*.*" });
				String file = dialog.open();
				// open returns null on cancel, leaving the field as it was; setText fires the
				// modify listener added below and so revalidates.
				if (file != null) {
					_txtLocation.setText(file);
				}
			}
		});
		// SWT sends a selection event to a radio button both when it gets and when it loses the
		// selection, so this one listener also covers switching back to download.
		_btnLocal.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateLocationEnablement();
				performValidation();
			}
		});
		updateLocationEnablement();

		// Listeners are added last, so validation only sees complete widgets.
		_txtName.addModifyListener(this);
		_txtLocation.addModifyListener(this);

		return area;
	}

	private void updateLocationEnablement() {
		_txtLocation.setEnabled(_btnLocal.getSelection());
		_btnBrowse.setEnabled(_btnLocal.getSelection());
	}

	@Override
	public List<String> validate() {
		List<String> errors = new ArrayList<String>();
		if (_deployment == null) {
			String name = _txtName.getText().trim();
			if (name.equals("")) {
				errors.add("Please enter a symbolic name.");
			}
			// The name becomes a directory name.
			else if (!ResourcesPlugin.getWorkspace().validateName(name, IResource.FOLDER).isOK()) {
				errors.add("'" + name + "' is not a valid symbolic name.");
			}
		}
		// The file must exist as a regular file; an empty field gives new File("").isFile() ==
		// false and so reports this error.
		if (_btnLocal.getSelection() && !new File(_txtLocation.getText()).isFile()) {
			errors.add("Please choose an existing WGA war file.");
		}
		return errors;
	}

	@Override
	public void computeResponse() {
		// For an update this is the deployment's own name, because the disabled field was filled
		// from it.
		_symbolicName = _txtName.getText().trim();
		_downloadRequested = _btnDownload.getSelection();
		// Stored even when a download is requested; getLocation says when it applies.
		_location = _txtLocation.getText();
	}

	/**
	 * The symbolic name entered, or the name of the updated deployment.
	 */
	public String getSymbolicName() {
		return _symbolicName;
	}

	/**
	 * Path of the chosen war file; only meaningful when no download is requested.
	 */
	public String getLocation() {
		return _location;
	}

	public boolean isDownloadRequested() {
		return _downloadRequested;
	}

}
