/*
 * Runs a wizard that creates a portlet with the listed modes in a chosen folder, then opens its
 * `mode-view.tml` in the TML editor and selects that file in the navigation view. `init` checks
 * the first selected element, or a selected file's parent, with `isValidPortletLocation`.
 * `addPages` uses that flag to decide whether a folder selection page comes before the portlet
 * page. `performFinish` takes the name, modes and target container from the portlet page.
 */
package de.taldanix.eclipse.editors.design.wizards;

import de.taldanix.eclipse.editors.Plugin;
import de.taldanix.eclipse.editors.ResourceIDs;
import de.taldanix.eclipse.utils.WorkbenchUtils;
import de.taldanix.eclipse.utils.ui.SingleStructuredSelection;
import de.taldanix.eclipse.utils.ui.ValidatedMultiPageWizard;
import de.taldanix.eclipse.utils.wga.WGADesignStructureHelper;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;

public class NewWGAPortlet extends ValidatedMultiPageWizard {

	/**
	 * Kept from `init` and handed to whichever page `addPages` builds.
	 */
	private IStructuredSelection _selection = null;

	private NewWGAPortletPage _page = null;

	private NewWGAPortletFolderSelectionPage _selectionPage = null;
	
	/**
	 * Name placed into the portlet page's name field when that page builds its controls; null
	 * leaves the field empty, so it has to be set before `createControl` runs.
	 */
	private String _defaultPortletName;

	private boolean _portletValidFolderSelected = false;

	public NewWGAPortlet() {
		super();
		setWindowTitle("New WGA Portlet");
	}

	public boolean performFinish() {
		
		// If no portlet page exists, nothing is created, yet the finish still returns true.
		if (this._page != null) {
			try {
				
				// The target container is cast to `IFolder` before being passed to
				// `createPortlet`.
				IFile view = WGADesignStructureHelper.createPortlet(_page.getModes(), _page.getPortletName(), (IFolder) _page.getTargetContainer());

				// `mode-view.tml` is looked up next to the returned file, in its parent folder.
				WorkbenchUtils.openEditor( Plugin.getDefault().getWorkbench(), 
						view.getParent().getFile(new Path("mode-view.tml")), 
						ResourceIDs.EDITOR_TML);
				
				
				WorkbenchUtils.setNavigationViewSelection( new SingleStructuredSelection(view.getParent().getFile(new Path("mode-view.tml"))));

			} catch (CoreException e) {
				// After logging, returning false keeps the wizard open.
				Plugin.getDefault().logError("Can not create portlet " + _page.getPortletName(), e);
				return false;
			}
		}
		return true;
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this._selection = selection;

		// Only the first selected element counts; other element types leave the flag false.
		if (_selection.getFirstElement() instanceof IContainer) {
			if (WGADesignStructureHelper.isValidPortletLocation((IContainer) _selection.getFirstElement())) {
				_portletValidFolderSelected = true;
			}
		} else if (_selection.getFirstElement() instanceof IFile) {
			if (WGADesignStructureHelper.isValidPortletLocation(((IFile) _selection.getFirstElement()).getParent())) {
				_portletValidFolderSelected = true;
			}

		}

	}

	@Override
	public void addPages() {

		if (!_portletValidFolderSelected) {
			this._selectionPage = new NewWGAPortletFolderSelectionPage("Create new WGA Portlet", "Please select the design folder where you want to create the new portlet.", _selection);
			addPage(_selectionPage);

			this._page = new NewWGAPortletPage("Create new WGA Portlet", "Please specify the portlet properties.");
			addPage(_page);
		}

		else {
			this._page = new NewWGAPortletPage("Create new WGA Portlet", "Please specify the portlet properties.", _selection);
			addPage(_page);
		}

	}

	public String getDefaultPortletName() {
		return _defaultPortletName;
	}

	public void setDefaultPortletName(String defaultPortletName) {
		_defaultPortletName = defaultPortletName;
	}


}
