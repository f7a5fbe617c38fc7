/*
 * Wizard page for choosing the folder of a new TML module in a tree, filtered by
 * `TMLModulFolderSelectionViewFilter` and tied to the "tml" path under the design. `validate`
 * returns an error unless the first selected tree item is a valid TML location. An empty list
 * means the choice is accepted.
 */
package de.taldanix.eclipse.editors.design.wizards;

import de.taldanix.eclipse.editors.Plugin;
import de.taldanix.eclipse.editors.helpers.TMLModulFolderSelectionViewFilter;
import de.taldanix.eclipse.utils.FolderSelectionViewFilter;
import de.taldanix.eclipse.utils.ui.DesignResourceSelectionPage;
import de.taldanix.eclipse.utils.wga.WGADesignStructureHelper;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.IStructuredSelection;

public class NewTMLModuleFolderSelectionPage extends DesignResourceSelectionPage {

	public NewTMLModuleFolderSelectionPage(String pageName, String title,
			IStructuredSelection currentSelection) {
		super(pageName, title, currentSelection);
		setTitle(pageName);
	}

	@Override
	protected FolderSelectionViewFilter getFilter() {
		// A new filter instance is returned on each call.
		return new TMLModulFolderSelectionViewFilter();

	}

	@Override
	protected String getPathNameUnderDesign() {
		return "tml";
	}

	@Override
	public List<IStatus> validate() {
		List<IStatus> retVal = new ArrayList<IStatus>();
		
			
		// With no tree selection the "no design folder" error is returned; otherwise only the
		// first selected item is checked, and its data is cast to `IContainer`.
		if (getTreeViewer().getTree().getSelectionCount() > 0) {
			if (!WGADesignStructureHelper.isValidTMLLocation((IContainer) getTreeViewer().getTree().getSelection()[0].getData())) {
				retVal.add(new Status(IStatus.ERROR, Plugin.PLUGIN_ID, "You cannot create a TML module here. Please select a folder below the tml folder."));
			}
		} else {
			retVal.add(new Status(IStatus.ERROR, Plugin.PLUGIN_ID, "There is no designfolder in workspace."));

		}
		
		
		
		return retVal;
	}
	
	
	

}
