/*
 * Wizard that creates a new script module file in a design. init inspects the workbench selection.
 * When it is a valid script folder, or a file inside one, only the properties page is shown,
 * starting from that selection; otherwise a folder selection page comes first. performFinish
 * creates the file that the properties page validated, either from a bundled template or with no
 * content. It then opens the file in the script editor for tmlscript and js files, or in the
 * default text editor otherwise. init must run before addPages, because addPages branches on the
 * flag init sets.
 */
package de.taldanix.eclipse.editors.design.wizards;

import de.taldanix.eclipse.editors.Plugin;
import de.taldanix.eclipse.editors.ResourceIDs;
import de.taldanix.eclipse.utils.WorkbenchUtils;
import de.taldanix.eclipse.utils.ui.ValidatedMultiPageWizard;
import de.taldanix.eclipse.utils.wga.WGADesignStructureHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PartInitException;

public class NewScriptModule extends ValidatedMultiPageWizard {

    /**
     * Set by init; tells addPages whether the folder selection page can be skipped.
     */
    private boolean _scriptValidFolderSelected = false;

    private IStructuredSelection _selection;

    private NewScriptModuleFolderSelectionPage _folderSelectionPage;

    private NewScriptModulePage _modulePage;

    /**
     * Standard constructor.
     */
    public NewScriptModule() {
        super();
        setWindowTitle("New script module");
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.wizard.Wizard#addPages()
     */
    public void addPages() {

        if (!_scriptValidFolderSelected) {
            _folderSelectionPage = new NewScriptModuleFolderSelectionPage("New script module", "Please select the design folder where you want to create the new script module", _selection);
            this.addPage(_folderSelectionPage);
            // Built without a selection; it takes its folder from the preceding selection page
            // when shown.
            _modulePage = new NewScriptModulePage("New script module", "Please specify the properties for the new script module.");
            this.addPage(_modulePage);
        }
        else {
            _modulePage = new NewScriptModulePage("New script module", "Please specify the properties for the new script module.", _selection);
            this.addPage(_modulePage);
        }

    }

    public boolean performFinish() {
        // Set by the page's validate only when neither a folder nor a file of that name exists
        // yet.
        IFile targetFile = _modulePage.getTargetFile();
        if (_modulePage.getCopyFromFile() != null) { // tmlscript option given, specified file has to be copied to new location
            try {
                // A template option was chosen: the new file's content is read from that plugin
                // resource path.
                targetFile.create(Plugin.getDefault().getResourceAsStream(_modulePage.getCopyFromFile()), true, new NullProgressMonitor());
            }
            catch (CoreException e) {
                Plugin.getDefault().logError("Unable to create file " + targetFile.getLocation(), e);
                // Failures are logged and return false, so the wizard stays open.
                return false;
            }
            catch (IOException e) {
                Plugin.getDefault().logError("Unable to cpoy from template in file " + targetFile.getLocation(), e);
                return false;
            }

        }
        else { // create an empty file
            try {
                // No template chosen: the file is created with no content.
                targetFile.create(new ByteArrayInputStream("".getBytes()), true, new NullProgressMonitor());
            }
            catch (CoreException e) {
                Plugin.getDefault().logError("Unable to create file " + targetFile.getLocation(), e);
                return false;
            }
        }
        try {
            // The editor is chosen by extension: "util.tmlscript" opens the script editor,
            // "style.css" the default text editor.
            if (targetFile.getFileExtension().equals("tmlscript") || targetFile.getFileExtension().equals("js")) {
                WorkbenchUtils.openEditor(Plugin.getDefault().getWorkbench(), targetFile, ResourceIDs.EDITOR_TMLSCRIPT);
            }
            else {
                WorkbenchUtils.openEditor(Plugin.getDefault().getWorkbench(), targetFile, "org.eclipse.ui.DefaultTextEditor");
            }
        }
        catch (PartInitException e) {
            // A failure to open an editor is only logged; the file stays created and finish still
            // succeeds.
            Plugin.getDefault().logWarning("Unable to open editor for file " + targetFile.getLocation(), e);
        }
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench,
     *      org.eclipse.jface.viewers.IStructuredSelection)
     */
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        _selection = selection;
        // Only the first selected element counts, and a selected file is judged by its parent
        // folder.
        if (selection.getFirstElement() instanceof IContainer) {
            if (WGADesignStructureHelper.isValidScriptLocation((IContainer) selection.getFirstElement())) {
                _scriptValidFolderSelected = true;
            }
        }
        else if (selection.getFirstElement() instanceof IFile) {
            if (WGADesignStructureHelper.isValidScriptLocation(((IFile) selection.getFirstElement()).getParent())) {
                _scriptValidFolderSelected = true;
            }
        }
    }

}
