/*
 * Runs a wizard that creates an empty TML module file, writes metadata when needed, opens the file
 * in the TML editor and selects it in the navigation view. `init` looks at the first selected
 * element and records whether it is a valid TML location. For a container it checks the element
 * itself, and for a file it checks the file's parent. `addPages` reads that flag, so `init` has to
 * run first. Without a valid location, a folder selection page comes before the properties page,
 * and the properties page takes its folder from it when shown. Otherwise the properties page gets
 * the selection directly.
 */
package de.taldanix.eclipse.editors.design.wizards;

import de.taldanix.eclipse.editors.Plugin;
import de.taldanix.eclipse.editors.ResourceIDs;
import de.taldanix.eclipse.utils.WorkbenchUtils;
import de.taldanix.eclipse.utils.ui.SingleStructuredSelection;
import de.taldanix.eclipse.utils.ui.ValidatedMultiPageWizard;
import de.taldanix.eclipse.utils.ui.model.TMLFileMetadataModel;
import de.taldanix.eclipse.utils.wga.WGADesignStructureHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;

public class NewTMLModule extends ValidatedMultiPageWizard {



	
	/**
	 * Properties page: `performFinish` reads the target file and both flags from it.
	 */
	private NewTMLModulePage _tmlModulePage;
	
	private IStructuredSelection _selection;


	private NewTMLModuleFolderSelectionPage _tmlModuleSelectFolderPage;

	/**
	 * Written by `init` and read by `addPages`; false means the user must first pick a folder on a
	 * separate page.
	 */
	private boolean _tmlValidFolderSelected = false;

	public NewTMLModule() {
		super();
		setWindowTitle("New TML module");
	}
	
	
	@Override
	public boolean performFinish() {
		
		IFile tmlFile = null;
		
		try {
			// Returns the file stored by the page's last validation that passed all checks.
			tmlFile = _tmlModulePage.getTmlFile();
			boolean tmlFileDirectAccess = _tmlModulePage.getIsTmlFileDirectAccess();
			boolean tmlFileCachable = _tmlModulePage.getIsTmlFileCachable();

			// Creates the file with empty content; the true argument is the workspace "force" flag
			// for creation.
			tmlFile.create(new ByteArrayInputStream("".getBytes()), true, new NullProgressMonitor());
			
			
			// Metadata is saved only when at least one flag is set, so a module with both boxes
			// unchecked gets no metadata save.
			if ( tmlFileCachable || tmlFileDirectAccess) {
				TMLFileMetadataModel tmlFileMetaDataModel = new TMLFileMetadataModel(tmlFile);
				tmlFileMetaDataModel.setCachable(tmlFileCachable);
				tmlFileMetaDataModel.setDirectAccess(tmlFileDirectAccess);
				
				tmlFileMetaDataModel.saveChanges();
				
			}
			
			
			
			
			// The editor opens only after the file and any metadata are in place.
			WorkbenchUtils.openEditor(Plugin.getDefault().getWorkbench(), 
         		   			tmlFile, 
         		   			ResourceIDs.EDITOR_TML);
			
			// The navigation view selection is wrapped separately, so a failure here does not turn
			// a created module into a failed finish.
			try {
				WorkbenchUtils.setNavigationViewSelection(new SingleStructuredSelection(tmlFile));
			}
			catch (Exception e) {
				
			}
			
			
			
			// Returning true lets the wizard close; the false returns below keep it open after
			// logging.
			return true;
		} catch (CoreException e) {
			Plugin.getDefault().logError("Can not create TML module at " + tmlFile.getLocation(), e);
			return false;
		} catch (IOException e) {
			Plugin.getDefault().logError("Can not create  metadata for TML module " + tmlFile.getLocation(), e);
			return false;
		}
		
	}


	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		_selection = selection;
	
		// Only the first selected element is considered; an element that is neither a container
		// nor a file leaves the flag false.
		if (_selection.getFirstElement() instanceof IContainer) {
			if (WGADesignStructureHelper.isValidTMLLocation((IContainer) _selection.getFirstElement())) {
				_tmlValidFolderSelected = true;
			}
		}
		else if (_selection.getFirstElement() instanceof IFile) {
			if (WGADesignStructureHelper.isValidTMLLocation(((IFile) _selection.getFirstElement()).getParent())) {
				_tmlValidFolderSelected = true;
			}
		}

	}
	
	
	@Override
	public void addPages() {
	
		// Both pages share one title; only the second page's constructor differs by taking the
		// selection.
		if (!_tmlValidFolderSelected) {
			_tmlModuleSelectFolderPage = new NewTMLModuleFolderSelectionPage("Create new TML module", "Please select the design folder where you want to create the new TML module.", _selection);
			addPage(_tmlModuleSelectFolderPage);
			
			_tmlModulePage = new NewTMLModulePage("Create new TML module", "Please specify the properties for the new TML module.");
			addPage(_tmlModulePage);
		}
		else {
			_tmlModulePage = new NewTMLModulePage("Create new TML module", "Please specify the properties for the new TML module.", _selection);
			addPage(_tmlModulePage);
		}
		
	}

}
