/*
 * Enables this action only when the selection resolves to a project with the WGA runtime nature.
 * On run, it opens the external-design dialog for that project. selectionChanged stores the
 * resolved project in a field that run reads, so run depends on a prior selection event.
 */
package de.taldanix.eclipse.wgadesigner.actions;

import de.taldanix.eclipse.wgadesigner.dialogs.AddExternalDesignDialog;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionDelegate;

public class AddExternalDesign implements IActionDelegate {

    private IProject _selectedProject;

    @Override
    public void run(IAction action) {
        // The modal shell exists only to parent the dialog and is disposed once open returns,
        // whether or not a dialog was shown.
        Shell shell = new Shell(Display.getCurrent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        if (_selectedProject != null) {
            new AddExternalDesignDialog(shell, _selectedProject).open();
        }
        shell.dispose();
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        // Reset first, so a selection that matches none of the cases below leaves no project from
        // an earlier selection.
        action.setEnabled(false);
        _selectedProject = null;

        if (selection != null && selection instanceof IStructuredSelection) {
            Object element = ((IStructuredSelection) selection).getFirstElement();
            if (element instanceof IProject) {
                _selectedProject = (IProject) element;
            } else if (element instanceof IJavaProject) {
                _selectedProject = ((IJavaProject) element).getProject();
            } else if (element instanceof IContainer) {
                IContainer container = (IContainer) element;
                // Only folders directly under a project named designs or plugins, in any case,
                // qualify: /proj/Designs does, /proj/x/designs does not.
                if (container.getParent() instanceof IProject && (container.getName().equalsIgnoreCase("designs")
                        || container.getName().equalsIgnoreCase("plugins"))) {
                    _selectedProject = container.getProject();
                }
            }
        }

        // If the nature lookup throws, the action stays disabled.
        try {
            if (_selectedProject != null && _selectedProject.hasNature("de.taldanix.eclipse.ids.natures.WGARuntime")) {
                action.setEnabled(true);
            }
        } catch (CoreException ignored) {
        }
    }

}
