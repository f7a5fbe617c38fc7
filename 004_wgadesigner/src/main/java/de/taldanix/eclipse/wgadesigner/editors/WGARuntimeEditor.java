/*
 * Form editor opened on a WGA runtime project's configuration file, showing one status page bound
 * to a model of that runtime. init rejects inputs that are not workspace files and projects that
 * are not open runtimes, before calling super.init. It then builds the model and names the editor
 * after the runtime. addPages, which runs after init, hands that model to the page. Saving does
 * nothing and Save As is disabled.
 */
package de.taldanix.eclipse.wgadesigner.editors;

import de.taldanix.eclipse.wgadesigner.WGADesignerPlugin;
import de.taldanix.eclipse.wgadesigner.models.WGARuntimeConfigurationModel;
import de.taldanix.eclipse.wgadesigner.natures.WGARuntime;
import de.taldanix.eclipse.wgadesigner.pages.WGARuntimeStatusPage;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.editor.FormEditor;

/**
 * Editor of a WGA runtime, opened on the runtime's configuration file. It shows the status page:
 * start, stop and restart of the runtime and its web applications.
 */
public class WGARuntimeEditor extends FormEditor {

    /**
     * Editor id, passed by WGARuntime.openEditor when opening the runtime's configuration file.
     */
    public static final String ID = "de.taldanix.eclipse.ids.editors.WGARuntimeEditor";

    private WGARuntimeConfigurationModel _model;

    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {

        if (!(input instanceof IFileEditorInput)) {
            throw new PartInitException("The WGA runtime editor edits the configuration file of a runtime project only.");
        }
        // Looked up by project name; null means the project is not an open runtime project.
        WGARuntime runtime = WGADesignerPlugin.getRuntime(((IFileEditorInput) input).getFile().getProject().getName());
        if (runtime == null) {
            throw new PartInitException("Project '" + ((IFileEditorInput) input).getFile().getProject().getName() + "' is no open WGA runtime project.");
        }

        super.init(site, input);
        // Must be set here because addPages, called after init, passes it to the status page.
        _model = new WGARuntimeConfigurationModel(runtime);
        setPartName(runtime.getName());

    }

    @Override
    protected void addPages() {

        WGARuntimeStatusPage statusPage = new WGARuntimeStatusPage(this);
        statusPage.setModel(_model);
        try {
            addPage(statusPage);
        }
        catch (PartInitException e) {
            // A failure is only logged, leaving the editor open without its page.
            WGADesignerPlugin.getDefault().logError("Unable to add status page to WGA runtime editor.", e);
        }

    }

    /**
     * The pages change nothing that needs saving.
     */
    @Override
    public void doSave(IProgressMonitor monitor) {
    }

    @Override
    public void doSaveAs() {
    }

    @Override
    public boolean isSaveAsAllowed() {
        // Save As is never offered, matching the empty doSaveAs.
        return false;
    }

}
