/*
 * Folder selection page for a new portlet. It uses the same TML module filter and the "tml" path
 * under the design. `validate` accepts the first selected tree item only if
 * `isValidPortletLocation` holds for it. A missing selection is reported as no design folder.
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

public class NewWGAPortletFolderSelectionPage extends DesignResourceSelectionPage {

	public NewWGAPortletFolderSelectionPage(String pageName, String title,
			IStructuredSelection currentSelection) {
		super(pageName, title, currentSelection);
		setTitle(pageName);
	}

	@Override
	public List<IStatus> validate() {
		List<IStatus> retVal = new ArrayList<IStatus>();

		// Only the first selected item is checked, and its data is cast to `IContainer`; the error
		// list stays empty when that item is a valid portlet location.
		if (getTreeViewer().getTree().getSelectionCount() > 0) {
			if (!WGADesignStructureHelper.isValidPortletLocation((IContainer) getTreeViewer().getTree().getSelection()[0].getData())) {
				retVal.add(new Status(IStatus.ERROR, Plugin.PLUGIN_ID, "You cannot create a portlet here. Please select a folder below the tml folder."));
			}
		} else {
			retVal.add(new Status(IStatus.ERROR, Plugin.PLUGIN_ID, "There is no designfolder in workspace."));

		}
		return retVal;
	}

	@Override
	protected FolderSelectionViewFilter getFilter() {
		// The portlet tree reuses the TML module filter, so it shows the same folders as the TML
		// module wizard.
		return new TMLModulFolderSelectionViewFilter();
	}

	@Override
	protected String getPathNameUnderDesign() {
		return "tml";
	}

}
