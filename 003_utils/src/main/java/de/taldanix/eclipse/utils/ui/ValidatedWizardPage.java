/*
 * Wizard page base that turns the subclass's list of IStatus results into the page message and
 * completeness. Text modifications revalidate and the first status is shown. Only a passing
 * validation calls computeResponse and marks the page complete. show is an empty hook that
 * ValidatedMultiPageWizard calls when this page is looked up as next.
 */
package de.taldanix.eclipse.utils.ui;

import de.taldanix.eclipse.utils.Activator;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

public abstract class ValidatedWizardPage extends WizardPage implements ModifyListener
{

	protected ValidatedWizardPage(String pageName)
	{
		super(pageName);
	}
	
	public ValidatedWizardPage(String pageName, String title, ImageDescriptor titleImage)
	{
		super(pageName, title, titleImage);
	}

	public void modifyText(ModifyEvent evt)
	{
		performValidation();
	}
	

	public abstract List<IStatus> validate();
	public abstract void computeResponse();
	
	

	protected void performValidation()
	{
		List<IStatus> errors = validate();
		// A null list and an empty list both count as valid.
		if(errors != null && !errors.isEmpty())
		{
			applyToStatusLine(errors.get(0));
			setPageComplete(false);
		}
		else
		{
			applyToStatusLine(new Status(IStatus.OK, Activator.PLUGIN_ID, ""));
			computeResponse();
			setPageComplete(true);
		}
	}

	public void show() {
	}
	
	/**
	 * OK, WARNING and INFO show a plain message of that type, and any other severity becomes the
	 * error message. A status with an exception is logged and gets a log pointer appended. An
	 * empty message counts as none, so the OK status from performValidation clears the message
	 * area.
	 */
	private void applyToStatusLine(IStatus status) {

		String message = status.getMessage(); 
		if (status.getException() != null) {
			Activator.getDefault().logError(message, status.getException());
			message += " See error log for details.";
		}
		
        if (message.length() == 0) message = null;
        switch (status.getSeverity()) {
            case IStatus.OK:
                setErrorMessage(null);
                setMessage(message);
                break;
            case IStatus.WARNING:
                setErrorMessage(null);
                setMessage(message, WARNING);
                break;
            case IStatus.INFO:
                setErrorMessage(null);
                setMessage(message, INFORMATION);
                break;
            default:
                setErrorMessage(message);
                setMessage(null);
                break;
        }
	}

}
