/*
 * Asks for the name of a new portlet mode and rejects names that are empty or already in the given
 * modes model. The dialog registers itself as the text field's modify listener, so edits feed into
 * the checks of its ValidatedDialog base. validate returns a list of error messages, which is
 * empty when the name is acceptable. computeResponse copies the field text into _mode, and getMode
 * returns it.
 */
package de.taldanix.eclipse.dialogs;

import de.taldanix.eclipse.editors.models.WGAPortletModesModel;
import de.taldanix.eclipse.utils.ui.ValidatedDialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AddPortletModeDialog extends ValidatedDialog {

	/**
	 * Stays null until computeResponse runs, so getMode returns null before then.
	 */
	private String _mode;
	private Text _text;
	private WGAPortletModesModel _model;

	public AddPortletModeDialog(Shell parentShell, WGAPortletModesModel model) {
		super(parentShell);
		setHelpAvailable(false);
		_model = model;
		
	}

	@Override
	public void computeResponse() {
		_mode = _text.getText();

	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = new Composite(parent, SWT.NONE);
		area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		area.setLayout(new GridLayout(2, false));
		
		Label label = new Label(area, SWT.NONE);
		label.setText("Mode name:");
		
		_text = new Text(area, SWT.BORDER);
		_text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        _text.addModifyListener(this);
		
		return area;
		
	}

	@Override
	public List<String> validate() {
		List<String> errors = new ArrayList<String>();
		
		if (_text.getText().equals("")){
			errors.add("Please type a Modename.");
		} else {
			// The typed text is looked up as is, without trimming, in the model's bean collection.
			if (_model.getBeans().contains(_text.getText())){
				errors.add("Mode \"" + _text.getText() + "\" already exists.");
			}
		}
		
		return errors;
	}

	public String getMode() {
		return _mode;
	}

}
