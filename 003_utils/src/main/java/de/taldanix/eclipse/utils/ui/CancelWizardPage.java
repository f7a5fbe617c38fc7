package de.taldanix.eclipse.utils.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.jface.wizard.WizardPage;

/**
 * Wizard page telling why the wizard cannot go on. It is never complete, so the wizard can only be
 * cancelled.
 */
public class CancelWizardPage extends WizardPage {

	private String _message;

	public CancelWizardPage(String title, String message) {
		super(title);
		setTitle(title);
		_message = message;
		setPageComplete(false);
	}

	public void createControl(Composite parent) {
		Composite content = new Composite(parent, SWT.NONE);
		content.setLayout(new GridLayout());
		Label lblMessage = new Label(content, SWT.WRAP);
		lblMessage.setText(_message);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.widthHint = 400;
		lblMessage.setLayoutData(gridData);
		setControl(content);
	}
}
