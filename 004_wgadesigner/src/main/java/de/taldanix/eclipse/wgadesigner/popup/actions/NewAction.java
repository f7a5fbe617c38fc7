/*
 * Shows a fixed information dialog whenever this object contribution action is run. The selection
 * and active-part callbacks are left empty, so the action keeps no state between calls.
 */
package de.taldanix.eclipse.wgadesigner.popup.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class NewAction implements IObjectActionDelegate {

	/**
	 * Constructor for NewAction.
	 */
	public NewAction() {
		super();
	}

	/**
	 * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

	/**
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {
		// A throwaway Shell parents the blocking dialog and is disposed once the dialog returns,
		// so no window is left behind.
		Shell shell = new Shell();
		MessageDialog.openInformation(
			shell,
			"WGA Designer",
			"New Action was executed.");
		shell.dispose();
	}

	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}

}
