/*
 * Wizard page that lets the user pick the design folder for a new script module from a tree
 * narrowed by a script-module filter. validate returns a single error status when nothing is
 * selected or the selected folder is not a valid script location, and an empty list otherwise.
 */
package de.taldanix.eclipse.editors.design.wizards;

import de.taldanix.eclipse.editors.Plugin;
import de.taldanix.eclipse.editors.helpers.ScriptModuleFolderSelectionViewFilter;
import de.taldanix.eclipse.utils.FolderSelectionViewFilter;
import de.taldanix.eclipse.utils.ui.DesignResourceSelectionPage;
import de.taldanix.eclipse.utils.wga.WGADesignStructureHelper;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.IStructuredSelection;

public class NewScriptModuleFolderSelectionPage extends DesignResourceSelectionPage {

    public NewScriptModuleFolderSelectionPage(String name, String description, IStructuredSelection selection) {
        super(name, description, selection);
        setTitle(name);
    }

    public List<IStatus> validate() {
        List<IStatus> status = new ArrayList<IStatus>();
        // A zero selection count is reported as the workspace having no design folder.
        if (getTreeViewer().getTree().getSelectionCount() <= 0) {
            status.add(new Status(IStatus.ERROR, Plugin.PLUGIN_ID, "There is no designfolder in workspace."));
        }
        else if (!WGADesignStructureHelper.isValidScriptLocation((IContainer) getTreeViewer().getTree().getSelection()[0].getData())) {
            status.add(new Status(IStatus.ERROR, Plugin.PLUGIN_ID, "You cannot create a script module here. Please select a folder below the scripts folder."));
        }
        return status;
    }

    protected FolderSelectionViewFilter getFilter() {
        return new ScriptModuleFolderSelectionViewFilter();
    }

    @Override
    protected String getPathNameUnderDesign() {
        // Path name handed to the base page for locating the relevant folder under a design.
        return "scripts";
    }

}
