/*
 * Enables an action when the selection is a dirlink folder, or a file whose parent folder is one.
 * On run, it opens a dialog for changing that folder's target. selectionChanged records the folder
 * in a field that run consumes. If no folder was ever recorded, run only logs an error and shows
 * nothing.
 */
package de.taldanix.eclipse.wgadesigner.actions;

import de.taldanix.eclipse.editors.Plugin;
import de.taldanix.eclipse.utils.wga.WGADesignStructureHelper;
import de.taldanix.eclipse.wgadesigner.dialogs.ChangeDirlinkTargetDialog;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class ChangeDirlinkTarget implements IViewActionDelegate {

    private IFolder _selectedFolder;

    @Override
    public void init(IViewPart view) {
    }

    @Override
    public void run(IAction action) {
        // The modal shell only parents the dialog and is disposed on both paths.
        Shell shell = new Shell(Display.getCurrent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        if (_selectedFolder != null) {
            new ChangeDirlinkTargetDialog(shell, _selectedFolder).open();
        } else {
            Plugin.getDefault().logError("Can not open ChangeDirlinkTargetDialog. No Dirlinkfolder selected.");
        }
        shell.dispose();
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        // Start disabled; only one of the two dirlink checks below turns the action back on.
        action.setEnabled(false);
        if (selection != null && selection instanceof IStructuredSelection) {
            Object element = ((IStructuredSelection) selection).getFirstElement();
            if (element instanceof IFolder) {
                IFolder folder = (IFolder) element;
                if (WGADesignStructureHelper.isDirlinkFolder(folder)) {
                    _selectedFolder = folder;
                    action.setEnabled(true);
                }
            }
            // For a file, only its immediate parent is tested, never further ancestors, and only
            // when that parent is a folder rather than a project.
            if (element instanceof IFile) {
                IFile file = (IFile) element;
                if (file.getParent() instanceof IFolder) {
                    IFolder folder = (IFolder) file.getParent();
                    if (WGADesignStructureHelper.isDirlinkFolder(folder)) {
                        _selectedFolder = folder;
                        action.setEnabled(true);
                    }
                }
            }
        }
    }

}
