/*
 * Collects a portlet name and a list of mode names for a new portlet, and exposes the target
 * container to the wizard. The container comes from the selection constructor or, when a
 * `FolderSelectionPage` comes first, from that page in `show`. `createControl` builds the name
 * field, preset from the wizard's default name, plus a read-only target path and an editable modes
 * table backed by `WGAPortletModesModel`. The add and remove buttons change that model, which
 * `getModes` returns. `createControl` casts `getWizard()` to `NewWGAPortlet`, so this page only
 * works inside that wizard.
 */
package de.taldanix.eclipse.editors.design.wizards;

import de.taldanix.eclipse.dialogs.AddPortletModeDialog;
import de.taldanix.eclipse.editors.Plugin;
import de.taldanix.eclipse.editors.models.WGAPortletModesModel;
import de.taldanix.eclipse.utils.ui.EditableTableControl;
import de.taldanix.eclipse.utils.ui.FolderSelectionPage;
import de.taldanix.eclipse.utils.ui.ValidatedWizardPage;
import de.taldanix.eclipse.utils.wga.WGADesignStructureHelper;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class NewWGAPortletPage extends ValidatedWizardPage {

	private Text _txtPortletName;

	private Text _txtTargetLocation;

	/**
	 * Table that displays and edits the mode names held in `_model`.
	 */
	private EditableTableControl<String> _tableModes;

	private WGAPortletModesModel _model;

	private FolderSelectionPage _selectionPage;

	/**
	 * Becomes true only at the end of `createControl`, telling callers that the widgets exist.
	 */
	private boolean _created = false;
	/**
	 * Null until the selection constructor or `show` sets it; `validate` dereferences it once the
	 * name passes the syntax checks.
	 */
	private IContainer _selectedContainer;

	public boolean isCreated() {
		return _created;
	}

	public NewWGAPortletPage(String pageName, String title) {
		super(pageName);
		setTitle(pageName);
		setPageComplete(false);
		setDescription(title);
	}

	public NewWGAPortletPage(String pageName, String title, IStructuredSelection selection) {
		super(pageName);
		setTitle(pageName);
		setPageComplete(false);
		setDescription(title);

		// A selected container is used as is and a selected file contributes its parent; any other
		// element leaves the container null.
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
		layout.verticalSpacing = 9;
		container.setLayout(layout);

		// Needs the wizard's container shell, so the page must already belong to a wizard.
		Display currentDisplay = getWizard().getContainer().getShell().getDisplay();

		Label label = new Label(container, SWT.NULL);
		label.setText("Portlet name:");

		GridData gd = new GridData(GridData.FILL_HORIZONTAL | SWT.LEFT);
		_txtPortletName = new Text(container, SWT.BORDER);
		_txtPortletName.setLayoutData(gd);
		_txtPortletName.addModifyListener(this);

		// Vorbelegung des Portletnamens

		String portletName = ((NewWGAPortlet) getWizard()).getDefaultPortletName();

		// Setting the preset text fires the `ModifyListener` registered above.
		if (portletName != null)
			_txtPortletName.setText(portletName);

		label = new Label(container, SWT.NULL);
		label.setText("Target location: ");

		_txtTargetLocation = new Text(container, SWT.READ_ONLY);

		_txtTargetLocation.setBackground(currentDisplay.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));

		GridData gd2 = new GridData(GridData.FILL_HORIZONTAL);
		_txtTargetLocation.setLayoutData(gd2);
		if (_selectedContainer != null)
			_txtTargetLocation.setText(_selectedContainer.getFullPath().toString());

		GridData gdTable = new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
		gdTable.horizontalSpan = 2;

		_tableModes = new EditableTableControl<String>(container, SWT.NONE);
		_tableModes.setLayoutData(gdTable);
		String[] columnHeaders = new String[] { "Mode Name" };
		// The model starts with an empty list, so the portlet has no modes until the user adds
		// some.
		_model = new WGAPortletModesModel(new ArrayList<String>());
		_tableModes.init(columnHeaders, _model);

		// The buttons are looked up by the keys "BUTTON_ADD" and "BUTTON_REMOVE" in the table
		// control.
		_tableModes.getButton("BUTTON_ADD").addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(final SelectionEvent event) {
				handleAdd();
			}
		});
		_tableModes.getButton("BUTTON_REMOVE").addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(final SelectionEvent event) {
				handleRemove();
			}
		});

		_tableModes.getTable().addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(final SelectionEvent event) {

				// Remove is disabled when the first selected row is the "view" mode and when
				// nothing is selected, so "view" cannot be deleted through the button.
				if (_tableModes.getTable().getSelectionCount() > 0) {

					String mode = (String) _tableModes.getTable().getSelection()[0].getData();

					if (mode.equals("view"))
						_tableModes.getButton("BUTTON_REMOVE").setEnabled(false);
					else
						_tableModes.getButton("BUTTON_REMOVE").setEnabled(true);
				} else {
					_tableModes.getButton("BUTTON_REMOVE").setEnabled(false);
				}

			}
		});

		setControl(container);

		_created = true;

	}

	/**
	 * Checks run in order (empty name, invalid characters, then clashes with an existing folder or
	 * file) and each run reports at most one error.
	 */
	public List<IStatus> validate() {

		List<IStatus> retVal = new ArrayList<IStatus>();

		if (_txtPortletName.getText().equals(""))
			retVal.add(new Status(IStatus.ERROR, Plugin.PLUGIN_ID, "Please specify a name for the portlet"));
		else {

			if (!WGADesignStructureHelper.isValidModuleName(_txtPortletName.getText())) {
				retVal.add(new Status(IStatus.ERROR, Plugin.PLUGIN_ID, "Invalid chars in portlet name."));
			} else {

				IContainer folder = _selectedContainer.getFolder(new Path(_txtPortletName.getText()));
				// Unlike the TML module page, the file is looked up under the bare name, with no
				// extension.
				IFile file = _selectedContainer.getFile(new Path(_txtPortletName.getText()));

				// Tracing the cases: folder and file both absent gives no error; folder absent but
				// file present gives the file error; folder present, or a null folder, gives the
				// folder error.
				if (folder != null && !folder.exists()) {
					if (file == null || file.exists()) {
						retVal.add(new Status(IStatus.ERROR, Plugin.PLUGIN_ID, "There is already a file named \"" + _txtPortletName.getText() + "\" below " + "\"" + _selectedContainer.getName() + "\"."));
					}
				} else {
					retVal.add(new Status(IStatus.ERROR, Plugin.PLUGIN_ID, "There is already a folder named \"" + _txtPortletName.getText() + "\" below " + "\"" + _selectedContainer.getName() + "\"."));
				}
			}

		}
		return retVal;
	}

	private void dialogChanged() {
		performValidation();

	}

	private void handleAdd() {

		// The dialog receives the model; only an OK return adds its mode, and any other return
		// code leaves the model unchanged.
		AddPortletModeDialog dlg = new AddPortletModeDialog(getShell(), _model);
		dlg.open();

		if (dlg.getReturnCode() == AddPortletModeDialog.OK) {
			_model.add(dlg.getMode());
		}

	}

	private void handleRemove() {
		// Only the first selected row is removed; with nothing selected the model stays as it is.
		if (_tableModes.getTable().getSelectionCount() > 0) {
			String mode = (String) _tableModes.getTable().getSelection()[0].getData();
			_model.remove(mode);
		}
	}

	public String getPortletName() {
		return _txtPortletName.getText();
	}

	public IContainer getTargetContainer() {
		return _selectedContainer;
	}

	/**
	 * The wizard passes this list to `createPortlet` as the portlet's modes.
	 */
	public List<String> getModes() {
		return _model.getBeans();
	}

	public void computeResponse() {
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

		// Refreshes the read-only path, then validates again, because the container may have
		// changed.
		_txtTargetLocation.setText(_selectedContainer.getFullPath().toString());

		performValidation();
	}

}
