/*
 * Properties page for a new script module. The user enters a module name; the page shows the
 * target folder, the script type derived from that folder and, for tmlscript folders, a group of
 * template choices. The folder comes from the selection given to the constructor or, when a folder
 * selection page comes first, from that page in show. validate checks the name against the folder
 * and stores the file to create, which the wizard reads via getTargetFile; getCopyFromFile maps
 * the chosen template option to a resource path.
 */
package de.taldanix.eclipse.editors.design.wizards;

import de.taldanix.eclipse.editors.Plugin;
import de.taldanix.eclipse.utils.ui.FolderSelectionPage;
import de.taldanix.eclipse.utils.ui.ValidatedWizardPage;
import de.taldanix.eclipse.utils.wga.WGADesignStructureHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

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
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class NewScriptModulePage extends ValidatedWizardPage {

    /**
     * Folder for the new module; null until a selection or show supplies it.
     */
    private IContainer _selectedContainer;

    private FolderSelectionPage _selectionPage;

    private Text _moduleName;

    private Text _txtTargetLocation;

    private Text _txtScriptType;

    /**
     * Written only by validate when the name is free, so it holds the last accepted target.
     */
    private IFile _scriptFile;

    private Group _tmlscriptOptionsGrp;

    /**
     * One radio button per template option; getCopyFromFile scans them.
     */
    private List<Button> _scriptOptionsButtons = new ArrayList<Button>();

    public static ArrayList<String> _scriptTypes = new ArrayList<String>();

    /**
     * Maps each template option label to a resource path; the blank option maps to null, so the
     * wizard creates an empty file.
     */
    public static Map<String, String> _defaultTMLScripts = new HashMap<String, String>();

    private static String DEFAULT_HDB_LISTENER = "create hdblistener";

    private static String DEFAULT_MASTER_ACTION = "create master action";

    private static String EMPTY = "new file(blank)";

    static {
        _scriptTypes.add("css");
        _scriptTypes.add("js");
        _scriptTypes.add("tmlscript");
        _scriptTypes.add("vbs");
        _scriptTypes.add("xml");
        _defaultTMLScripts.put(EMPTY, null);
        _defaultTMLScripts.put(DEFAULT_HDB_LISTENER, "/resources/templates/defaultHDBListener.tmlscript");
        _defaultTMLScripts.put(DEFAULT_MASTER_ACTION, "/resources/templates/defaultMasterAction.tmlscript");
    }

    public NewScriptModulePage(String pageName, String description) {
        super(pageName);
        setTitle(pageName);
        setPageComplete(false);
        setDescription(description);
    }
    
    public NewScriptModulePage(String pageName, String description, IStructuredSelection selection) {
        super(pageName);
        setTitle(pageName);
        setPageComplete(false);
        setDescription(description);
        // A selected folder is used directly and a selected file contributes its parent; any other
        // selection leaves the folder null.
        if (selection != null && selection.getFirstElement() instanceof IResource) {
        	IResource res = (IResource) selection.getFirstElement();
        	if (res instanceof IContainer) {
        		_selectedContainer = (IContainer) selection.getFirstElement();
        	}
        	if (res instanceof IFile) {
        		_selectedContainer = ((IFile) selection.getFirstElement()).getParent();
        	}
        }
    }
    

    public void show() {
        // When a folder selection page precedes this one, its current selection replaces the
        // folder each time show runs.
        IWizardPage previousPage = getWizard().getPreviousPage(this);
        if (previousPage instanceof FolderSelectionPage) {
            _selectionPage = (FolderSelectionPage) previousPage;
        }
        // A selected resource that is not a container keeps the previous folder.
        if (_selectionPage.getSelectedResource() instanceof IContainer) {
            _selectedContainer = (IContainer) _selectionPage.getSelectedResource();
        }
        if (_selectedContainer != null) {
            _txtScriptType.setText(WGADesignStructureHelper.getScriptTypeOf(_selectedContainer));
        }
        // The template group is shown only when the folder's script type is tmlscript.
        if (WGADesignStructureHelper.getScriptTypeOf(_selectedContainer).equals("tmlscript")) {
            _tmlscriptOptionsGrp.setVisible(true);
        }
        else {
            _tmlscriptOptionsGrp.setVisible(false);
        }
        _txtTargetLocation.setText(_selectedContainer.getFullPath().toString());
        // Revalidates, because the folder that validate checks against may have changed.
        performValidation();
    }

    @Override
    public void computeResponse() {

    }

    public List<IStatus> validate() {
        List<IStatus> status = new ArrayList<IStatus>();

        // Only an empty name is caught here; other names go to isValidModuleName.
        if (_moduleName.getText().equals(""))
            status.add(new Status(IStatus.ERROR, Plugin.PLUGIN_ID, "No name given."));
        else {
            if (!WGADesignStructureHelper.isValidModuleName(_moduleName.getText())) {
                status.add(new Status(IStatus.ERROR, Plugin.PLUGIN_ID, "Invalid chars in modulename."));
            }
            else {
                // Both a folder and a file of that name block creation: name "util" in a tmlscript
                // folder checks folder "util" and file "util.tmlscript".
                IFolder folder = _selectedContainer.getFolder(new Path(_moduleName.getText()));
                IFile file = _selectedContainer.getFile(new Path(_moduleName.getText() + "." + _txtScriptType.getText()));
                if (folder.exists()) {
                    status.add(new Status(IStatus.ERROR, Plugin.PLUGIN_ID, "There is already a folder named \"" + _moduleName.getText() + "\" below \"" + _selectedContainer.getName() + "\"."));
                }
                else if (file.exists()) {
                    status.add(new Status(IStatus.ERROR, Plugin.PLUGIN_ID, "There is already a file named \"" + _moduleName.getText() + "\" below \"" + _selectedContainer.getName() + "\"."));
                }
                else {
                    // The file is stored only when both checks pass.
                    _scriptFile = file;
                }
            }
        }
        return status;
    }

    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NULL);
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;

        container.setLayout(layout);

        GridData gridData = new GridData(GridData.FILL_HORIZONTAL | SWT.LEFT);

        Display display = getWizard().getContainer().getShell().getDisplay();
        Label label = new Label(container, SWT.NULL);
        label.setText("Module name: ");

        _moduleName = new Text(container, SWT.BORDER);
        // The page itself listens for edits to the module name.
        _moduleName.addModifyListener(this);
        _moduleName.setLayoutData(gridData);

        label = new Label(container, SWT.NULL);
        label.setText("Target location: ");

        _txtTargetLocation = new Text(container, SWT.READ_ONLY);
        _txtTargetLocation.setBackground(display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
        GridData gridData2 = new GridData(GridData.FILL_HORIZONTAL);
        _txtTargetLocation.setLayoutData(gridData2);
        // If a selection already supplied the folder, its path is shown now; otherwise show fills
        // it.
        if (_selectedContainer != null) {
            _txtTargetLocation.setText(_selectedContainer.getFullPath().toString());
        }

        label = new Label(container, SWT.NULL);
        label.setText("Script type: ");

        _txtScriptType = new Text(container, SWT.READ_ONLY);
        _txtScriptType.setBackground(display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));

        _tmlscriptOptionsGrp = new Group(container, SWT.None);
        _tmlscriptOptionsGrp.setText("tmlscript options:");
        GridLayout grpLayout = new GridLayout();
        grpLayout.numColumns = 1;
        _tmlscriptOptionsGrp.setLayout(grpLayout);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 3;
        _tmlscriptOptionsGrp.setLayoutData(gridData);

        // Buttons follow HashMap key order, which need not match the insertion order in the static
        // block; the blank option is preselected.
        Iterator iterator = _defaultTMLScripts.keySet().iterator();
        while (iterator.hasNext()) {
            String option = (String) iterator.next();
            Button optionButton = new Button(_tmlscriptOptionsGrp, SWT.RADIO);
            optionButton.setText(option);
            if (option.equals(EMPTY)) {
                optionButton.setSelection(true);
            }
            _scriptOptionsButtons.add(optionButton);
        }

        // Without a folder the group keeps its default visibility until show runs.
        if (_selectedContainer != null) {
            _txtScriptType.setText(WGADesignStructureHelper.getScriptTypeOf(_selectedContainer));
            if (WGADesignStructureHelper.getScriptTypeOf(_selectedContainer).equals("tmlscript")) {
                _tmlscriptOptionsGrp.setVisible(true);
            }
            else {
                _tmlscriptOptionsGrp.setVisible(false);
            }
        }

        setControl(container);
    }

    public IFile getTargetFile() {
        return _scriptFile;
    }

    public String getCopyFromFile() {
        // Returns the path of the first selected radio: "create master action" gives
        // "/resources/templates/defaultMasterAction.tmlscript" and the blank option gives null.
        // The group's visibility is not checked, so the preselected blank option is what normally
        // applies to other script types.
        Iterator<Button> iterator = _scriptOptionsButtons.iterator();
        while (iterator.hasNext()) {
            Button optionButton = iterator.next();
            if (optionButton.getSelection()) {
                return _defaultTMLScripts.get(optionButton.getText());
            }
        }
        // if nothing is selected, return null
        return null;
    }

}
