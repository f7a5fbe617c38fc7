/*
 * Collects a module name and the direct access and caching flags for a new TML module, and
 * resolves the file to create. The target container comes from the selection passed to the
 * constructor or, when a folder selection page comes first, from that page in `show`. `validate`
 * checks the name and, when every check passes, stores `<name>.tml` under the container in
 * `_tmlFile`, which the wizard reads in `performFinish`. `createControl` must run before
 * `validate`, `show` or the flag getters, because they all read its widgets.
 */
package de.taldanix.eclipse.editors.design.wizards;

import de.taldanix.eclipse.editors.Plugin;
import de.taldanix.eclipse.utils.ui.FolderSelectionPage;
import de.taldanix.eclipse.utils.ui.ValidatedWizardPage;
import de.taldanix.eclipse.utils.wga.WGADesignStructureHelper;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class NewTMLModulePage extends ValidatedWizardPage {

	/**
	 * Preceding folder page, found in `show`; stays null when this page is not preceded by a
	 * `FolderSelectionPage`.
	 */
	private FolderSelectionPage _selectionPage;

	private Text _moduleName;

	private Text _txtTargetLocation;

	/**
	 * Null until the selection constructor or `show` sets it; `validate` dereferences it once the
	 * name passes the syntax checks.
	 */
	private IContainer _selectedContainer;
	
	private Button _chkDirectAccess;
	
	private Button _chkCachable;

	/**
	 * Set only by a validation that passes every check and not cleared by a later failing one, so
	 * it holds the last accepted file.
	 */
	private IFile _tmlFile;

	public NewTMLModulePage(String pageName, String title) {
		super(pageName);
		setTitle(pageName);
		setPageComplete(false);
		setDescription(title);
	}

	/**
	 * A selected container is used as is and a selected file contributes its parent; any other
	 * element leaves the container null.
	 */
	public NewTMLModulePage(String pageName, String title, IStructuredSelection selection) {
		super(pageName);
		setTitle(pageName);
		setPageComplete(false);
		setDescription(title);

		if ((selection != null) && (selection.getFirstElement() instanceof IResource)) {
			IResource selResource = (IResource) selection.getFirstElement();

			if (selResource instanceof IContainer)
				_selectedContainer = (IContainer) selection.getFirstElement();

			if (selResource instanceof IFile)
				_selectedContainer = ((IFile) selection.getFirstElement()).getParent();

		}
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		container.setLayout(layout);

		Label label = new Label(container, SWT.NULL);
		label.setText("Module Name: ");

		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		_moduleName = new Text(container, SWT.BORDER);
		_moduleName.setLayoutData(gd);
		// Every edit to the name notifies this page through its `ModifyListener` role.
		_moduleName.addModifyListener(this);

		label = new Label(container, SWT.NULL);
		label.setText("Target location: ");

		_txtTargetLocation = new Text(container, SWT.READ_ONLY);

		// Reads the display from the wizard's container shell, so the page must already belong to
		// a wizard with a container.
		Display currentDisplay = getWizard().getContainer().getShell().getDisplay();

		_txtTargetLocation.setBackground(currentDisplay.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));

		_txtTargetLocation.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Without a preselected container the field stays empty until `show` fills it.
		if (_selectedContainer != null)
			_txtTargetLocation.setText(_selectedContainer.getFullPath().toString());

		label = new Label(container, SWT.NULL);
		label.setText("DirectAccess:");
		_chkDirectAccess = new Button(container, SWT.CHECK);
		_chkDirectAccess.setText("enabled");
		_chkDirectAccess.setData("directAccess");
		
		label = new Label(container, SWT.NULL);
		label.setText("Caching:");
		_chkCachable = new Button(container, SWT.CHECK);
		_chkCachable.setText("enabled");
		_chkCachable.setData("browser cachable");
		
		
		
		setControl(container);
	}

	@Override
	public void computeResponse() {

	}

	public List<IStatus> validate() {
		
		List<IStatus> retVal = new ArrayList<IStatus>();
		
		
		// The checks run in order (empty name, invalid characters, then name clashes), and each
		// run reports at most one error.
		if (_moduleName.getText().equals("")) {
			retVal.add(new Status(IStatus.ERROR, Plugin.PLUGIN_ID, "Please specify a name for the module."));
		} else if (!WGADesignStructureHelper.isValidModuleName(_moduleName.getText())) {
			retVal.add(new Status(IStatus.ERROR, Plugin.PLUGIN_ID, "Invalid chars in module name."));
		} else {
			
			// For the name "header" this checks for a folder "header" and a file "header.tml" in
			// the container; if either exists, creation is blocked.
			IFolder folder = _selectedContainer.getFolder(new Path(_moduleName.getText()));
			IFile file = _selectedContainer.getFile(new Path(_moduleName.getText() + ".tml"));

			if (folder.exists()) {
				retVal.add(new Status(IStatus.ERROR, Plugin.PLUGIN_ID, "There is already a folder named \"" + _moduleName.getText() + "\" below " + "\"" + _selectedContainer.getName() + "\"."));
			} else if (file.exists()) {
				retVal.add(new Status(IStatus.ERROR, Plugin.PLUGIN_ID, "There is already a file named \"" + _moduleName.getText() + "\" below " + "\"" + _selectedContainer.getName() + "\"."));
			} else {
				// Reached only when all checks pass; this is where the file for `performFinish` is
				// fixed.
				_tmlFile = file;
			}
		}
		return retVal;
	}

	public IFile getTmlFile() {
		return _tmlFile;
	}

	/**
	 * Both flag getters read the checkbox state directly, so they need the controls from
	 * `createControl`.
	 */
	public boolean getIsTmlFileDirectAccess() {
		return _chkDirectAccess.getSelection();
	}

	public boolean getIsTmlFileCachable() { 
		return _chkCachable.getSelection();
	}
	
	@Override
	public void show() {

		// The page before this one decides the container; if its selected resource is not a
		// container, the earlier container is kept.
		IWizardPage firstPage = getWizard().getPreviousPage(this);

		if (firstPage instanceof FolderSelectionPage)
			_selectionPage = (FolderSelectionPage) firstPage;

		if (_selectionPage.getSelectedResource() instanceof IContainer)
			_selectedContainer = ((IContainer) _selectionPage.getSelectedResource());

		// Refreshes the read-only path so it shows the container chosen on the previous page.
		_txtTargetLocation.setText(_selectedContainer.getFullPath().toString());
		
		
		
		 
		// Validation runs again because the container may have changed since the last check.
		performValidation();
	}
}
