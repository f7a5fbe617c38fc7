/*
 * A dialog whose name field and zip location field, filled by hand or through the Browse file
 * chooser, produce a DesignTemplate. validate needs a non-blank name and a path that names an
 * existing regular file; the extension itself is not checked. computeResponse keeps the trimmed
 * name and the location exactly as typed.
 */
package de.taldanix.eclipse.wgadesigner.dialogs;

import de.taldanix.eclipse.utils.ui.ValidatedDialog;
import de.taldanix.eclipse.wgadesigner.models.DesignTemplate;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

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
 * Asks for a name and a template zip file on disk and makes a design template of them.
 */
public class AddTemplateDialog extends ValidatedDialog {

	private Text _txtName;

	private Text _txtLocation;

	private DesignTemplate _template;

	public AddTemplateDialog(Shell parent) {
		super(parent);
		setHelpAvailable(false);
		setTitle("Add design template");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = new Composite(parent, SWT.NONE);
		area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Three columns: the name field spans two, and the location row holds its label, the text
		// field and the Browse button.
		area.setLayout(new GridLayout(3, false));

		Label label = new Label(area, SWT.NONE);
		label.setText("Template name:");
		_txtName = new Text(area, SWT.BORDER);
		_txtName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		label = new Label(area, SWT.NONE);
		label.setText("Template file (zip):");
		_txtLocation = new Text(area, SWT.BORDER);
		GridData locationData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		locationData.widthHint = 300;
		_txtLocation.setLayoutData(locationData);
		Button browse = new Button(area, SWT.PUSH);
		browse.setText("Browse...");
		browse.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
				// Zip files are offered first, with all files as the second filter.
				dialog.setFilterExtensions(new String[] { "*.zip", "*.*" });
				String file = dialog.open();
				// open returns null on cancel, so the previous location is kept.
				if (file != null) {
					_txtLocation.setText(file);
				}
			}
		});

		// The listeners are registered once both fields exist; the Browse button's setText also
		// passes through them.
		_txtName.addModifyListener(this);
		_txtLocation.addModifyListener(this);

		return area;
	}

	@Override
	public List<String> validate() {
		List<String> errors = new ArrayList<String>();
		if (_txtName.getText().trim().equals("")) {
			errors.add("Please enter a template name.");
		}
		// An empty field yields new File(""), which is not a file, so it is refused too; relative
		// paths resolve against the process working directory.
		if (!new File(_txtLocation.getText()).isFile()) {
			errors.add("Please choose an existing template file.");
		}
		return errors;
	}

	@Override
	public void computeResponse() {
		// Only the name is trimmed; the location is used as checked by validate.
		_template = new DesignTemplate(_txtName.getText().trim(), _txtLocation.getText());
	}

	/**
	 * The new template; null until the dialog was confirmed.
	 */
	public DesignTemplate getTemplate() {
		return _template;
	}

}
