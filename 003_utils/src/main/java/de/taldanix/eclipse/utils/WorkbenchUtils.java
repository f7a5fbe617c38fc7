package de.taldanix.eclipse.utils;

import de.taldanix.eclipse.utils.ui.SingleStructuredSelection;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.wizards.IWizardDescriptor;

/**
 * Small helpers for the workbench: opening editors and wizards, selecting in navigation views,
 * error dialogs, project builders and resource names.
 */
public class WorkbenchUtils {

	/**
	 * Opens the file in the active page with its default editor.
	 */
	public static IEditorPart openEditor(IWorkbench workbench, IFile file) throws PartInitException {
		return IDE.openEditor(workbench.getActiveWorkbenchWindow().getActivePage(), file);
	}

	/**
	 * Opens the file in the active page with the editor of the given id.
	 */
	public static IEditorPart openEditor(IWorkbench workbench, IFile file, String editorId) throws PartInitException {
		return IDE.openEditor(workbench.getActiveWorkbenchWindow().getActivePage(), file, editorId);
	}

	/**
	 * Opens the new wizard of the given id in a wizard dialog, initialized with the selection.
	 *
	 * @throws CoreException if there is no such wizard or it cannot be created
	 */
	public static void openWizard(IWorkbench workbench, String wizardId, SingleStructuredSelection selection) throws CoreException {
		IWizardDescriptor descriptor = workbench.getNewWizardRegistry().findWizard(wizardId);
		if (descriptor == null) {
			throw new CoreException(new Status(IStatus.ERROR, Activator.PLUGIN_ID, "Wizard '" + wizardId + "' not found."));
		}
		IWorkbenchWizard wizard = descriptor.createWizard();
		wizard.init(workbench, selection);
		new WizardDialog(workbench.getActiveWorkbenchWindow().getShell(), wizard).open();
	}

	/**
	 * Selects and reveals the selection in every open navigation view (Project Explorer, Package
	 * Explorer, ...) of the active page.
	 */
	public static void setNavigationViewSelection(SingleStructuredSelection selection) {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		for (IViewReference reference : page.getViewReferences()) {
			IWorkbenchPart part = reference.getPart(false);
			if (part instanceof ISetSelectionTarget) {
				((ISetSelectionTarget) part).selectReveal(selection);
			}
		}
	}

	/**
	 * Shows an error message.
	 */
	public static void showErrorDialog(Shell shell, String title, String message) {
		MessageDialog.openError(shell, title, message);
	}

	/**
	 * Logs the exception to the plug-in's log and shows it in an error dialog; the message is the
	 * exception's.
	 */
	public static void showErrorDialog(AbstractUIPlugin plugin, Shell shell, String title, Throwable e) {
		showErrorDialog(plugin, shell, title, null, e);
	}

	/**
	 * Logs the exception to the plug-in's log and shows the message and the exception in an error
	 * dialog.
	 */
	public static void showErrorDialog(AbstractUIPlugin plugin, Shell shell, String title, String message, Throwable e) {
		String reason = e.getMessage() != null ? e.getMessage() : e.toString();
		IStatus status = new Status(IStatus.ERROR, plugin.getBundle().getSymbolicName(), reason, e);
		plugin.getLog().log(status);
		ErrorDialog.openError(shell, title, message, status);
	}

	/**
	 * Adds the builder to the project's build spec unless it is there already.
	 */
	public static void addBuilder(IProject project, String builderId) throws CoreException {
		if (hasBuilder(project, builderId)) {
			return;
		}
		IProjectDescription description = project.getDescription();
		ICommand[] commands = description.getBuildSpec();
		ICommand command = description.newCommand();
		command.setBuilderName(builderId);
		ICommand[] newCommands = new ICommand[commands.length + 1];
		System.arraycopy(commands, 0, newCommands, 0, commands.length);
		newCommands[commands.length] = command;
		description.setBuildSpec(newCommands);
		project.setDescription(description, null);
	}

	/**
	 * Whether the builder is in the project's build spec.
	 */
	public static boolean hasBuilder(IProject project, String builderId) throws CoreException {
		for (ICommand command : project.getDescription().getBuildSpec()) {
			if (builderId.equals(command.getBuilderName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A resource name here consists of letters, digits, '_', '-' and '.' only.
	 */
	public static boolean isValidResourceName(String name) {
		return name.matches("[A-Za-z0-9_.\\-]+");
	}
}
