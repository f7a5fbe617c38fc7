/*
 * Status dialog driven by the list that the subclass's validate returns. Each text modification
 * revalidates, the first message becomes an error status, and an empty list restores the OK
 * status.
 */
package de.taldanix.eclipse.utils.ui;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Shell;

import de.taldanix.eclipse.utils.Activator;

public abstract class ValidatedDialog extends StatusDialog implements ModifyListener {

	public ValidatedDialog(Shell parent) {
		super(parent);
	}

	
	public abstract List<String> validate();
	public abstract void computeResponse();
	

	public void modifyText(ModifyEvent evt) {
		performValidation();
	}


	protected boolean performValidation() {
		List<String> errors = validate();
		// validate must return a list, empty when the input is valid.
		if(!errors.isEmpty()) {
			updateStatus(new Status(IStatus.ERROR, Activator.PLUGIN_ID, errors.get(0)));
			return false;
		} else {
			updateStatus(Status.OK_STATUS);
			return true;
		}
	}


	@Override
	protected void okPressed() {
		if(performValidation()) {
			computeResponse();
			super.okPressed();
		}
	}

	

}
