/*
 * A dialog that links a design folder from the workspace into a runtime project. It shows the
 * workspace tree, filtered by WGADesignViewerFilter for the runtime project, and a name field;
 * picking a design folder fills the name with its project's name. validate reports at most one
 * problem, checked in a fixed order. computeResponse writes a dirlink folder of that name into the
 * runtime's designs folder, pointing at the design's file-system location.
 */
package de.taldanix.eclipse.wgadesigner.dialogs;

import de.taldanix.eclipse.utils.WorkbenchUtils;
import de.taldanix.eclipse.utils.ui.ValidatedDialog;
import de.taldanix.eclipse.utils.wga.WGADesignStructureHelper;
import de.taldanix.eclipse.wgadesigner.WGADesignerPlugin;
import de.taldanix.eclipse.wgadesigner.editors.helpers.WGADesignViewerFilter;
import de.taldanix.eclipse.wgadesigner.natures.WGARuntime;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Adds a design of another workspace project to a WGA runtime: the runtime's designs folder gets a
 * dirlink folder, under a name of the user's choice, that points to the design.
 */
public class AddExternalDesignDialog extends ValidatedDialog {

	/**
	 * The runtime project; its DESIGNS_FOLDER receives the new dirlink and is searched for name
	 * clashes.
	 */
	private IProject _project;

	private TreeViewer _designTree;

	private Text _txtName;

	/**
	 * @param project the runtime project
	 */
	public AddExternalDesignDialog(Shell parent, IProject project) {
		super(parent);
		_project = project;
		setTitle("Add external design");
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		Composite composite = (Composite) super.createDialogArea(parent);
		// Two columns: the design label and the tree span both, then the name label and text field
		// sit side by side.
		composite.setLayout(new GridLayout(2, false));

		Label lblDesign = new Label(composite, SWT.NONE);
		lblDesign.setText("Design:");
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		lblDesign.setLayoutData(gd);

		// SWT.SINGLE makes getFirstElement the only selected element, which validate and
		// computeResponse rely on.
		_designTree = new TreeViewer(composite, SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		_designTree.setContentProvider(new WorkbenchContentProvider());
		_designTree.setLabelProvider(new WorkbenchLabelProvider());
		_designTree.addFilter(new WGADesignViewerFilter(_project));
		// With the workspace root as input, every project is offered, subject to the filter.
		_designTree.setInput(ResourcesPlugin.getWorkspace().getRoot());
		gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 2;
		gd.widthHint = 400;
		gd.heightHint = 250;
		_designTree.getTree().setLayoutData(gd);
		_designTree.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// The name defaults to the name of the project holding the chosen design.
				Object element = ((IStructuredSelection) event.getSelection()).getFirstElement();
				// Selecting something other than a design folder leaves the name unchanged but
				// still revalidates, so the error reappears.
				if (element instanceof IContainer && WGADesignStructureHelper.isDesignFolder((IContainer) element)) {
					// For example, choosing the design folder of project shop sets the name to
					// shop.
					_txtName.setText(((IContainer) element).getProject().getName());
				}
				performValidation();
			}
		});

		Label lblName = new Label(composite, SWT.NONE);
		lblName.setText("Name in runtime:");
		_txtName = new Text(composite, SWT.BORDER);
		_txtName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Every edit of the name notifies the dialog itself as its ModifyListener.
		_txtName.addModifyListener(this);

		return composite;
	}

	@Override
	public List<String> validate() {

		List<String> errors = new ArrayList<String>();
		Object element = ((IStructuredSelection) _designTree.getSelection()).getFirstElement();
		// validate and computeResponse both trim the name, so " shop " is checked and created as
		// shop.
		String name = _txtName.getText().trim();

		// The else-if chain stops at the first failing check, so the list holds at most one
		// message.
		if (!(element instanceof IContainer) || !WGADesignStructureHelper.isDesignFolder((IContainer) element)) {
			errors.add("Please select a design.");
		}
		else if (name.equals("")) {
			errors.add("Please enter the name of the design in the runtime.");
		}
		else if (!WorkbenchUtils.isValidResourceName(name)) {
			errors.add("'" + name + "' is no valid name.");
		}
		else if (_project.getFolder(WGARuntime.DESIGNS_FOLDER).getFolder(name).exists()) {
			errors.add("The runtime has a design named '" + name + "' already.");
		}
		return errors;
	}

	/**
	 * Creates the dirlink in the runtime's designs folder.
	 */
	@Override
	public void computeResponse() {

		// This cast holds only because validate has accepted the selection as a design container
		// before the dialog is confirmed.
		IContainer design = (IContainer) ((IStructuredSelection) _designTree.getSelection()).getFirstElement();
		IFolder dirlinkFolder = _project.getFolder(WGARuntime.DESIGNS_FOLDER).getFolder(_txtName.getText().trim());
		try {
			// The dirlink stores the design's local file-system path, not its workspace path.
			WGARuntime.writeDirlink(dirlinkFolder, design.getLocation().toFile());
		}
		catch (CoreException e) {
			// On failure the error is shown and computeResponse returns normally, so the dialog
			// closes without a dirlink.
			WorkbenchUtils.showErrorDialog(WGADesignerPlugin.getDefault(), getShell(), "Unable to add external design",
					"Unable to add design '" + design.getFullPath() + "' to runtime '" + _project.getName() + "'.", e);
		}
	}

}
