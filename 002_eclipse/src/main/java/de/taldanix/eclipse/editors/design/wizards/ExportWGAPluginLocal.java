/*
 * Exports a design as a plugin file into a local directory chosen on a single settings page.
 * createPages picks the pages from the shared model: with a plugin configuration it adds the
 * settings page, otherwise it adds a cancel-only page. innerPerformFinish reads the directory,
 * file-name style and build from that page, asks before replacing an existing file, exports,
 * resyncs the design container and reports the result in a dialog.
 */
package de.taldanix.eclipse.editors.design.wizards;

import de.taldanix.eclipse.editors.Plugin;
import de.taldanix.eclipse.utils.WorkbenchUtils;
import de.taldanix.eclipse.utils.ui.CancelWizardPage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizardPage;

/**
 * Exports the design as a WGA plugin file to a directory on the local filesystem.
 */
public class ExportWGAPluginLocal extends ExportWGADesignWizardBase {

    /**
     * Null when createPages took the no-configuration branch; innerPerformFinish reads it.
     */
    protected ExportWGAPluginLocalPage _exportAsPluginAsFilePage;

    public ExportWGAPluginLocal() {
        super();
        setWindowTitle("Export WGA Plugin");
        setNeedsProgressMonitor(true);
    }

    protected boolean innerPerformFinish() {
        if (_exportAsPluginAsFilePage.isPageComplete()) {
            // The model derives the target file from the chosen directory and the short or fully
            // qualified choice.
            File pluginExportFile = _model.getPluginExportFile(new File(_exportAsPluginAsFilePage.getExportLocation()), _exportAsPluginAsFilePage.isShortFileName());
            
            if (pluginExportFile.exists()) {
                // Declining the overwrite returns false, which keeps the wizard open without
                // exporting.
                if (!MessageDialog.openConfirm(getShell(), "Overwrite?", "The plugin file '" + pluginExportFile + "' already exists. Overwrite?")) {
                    return false;
                }
            }
            try {
                _model.exportPlugin(pluginExportFile, _exportAsPluginAsFilePage.getBuild(), false, false);
                // Resyncs the design container with the filesystem to full depth once the export
                // has run.
                _designContainer.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
                MessageDialog.openInformation(getShell(), "Export finished.","Plugin has been exported to '" + pluginExportFile.getAbsolutePath() + "'.");
                return true;

            }
            catch (Exception e) {
                // Any exception from the export or the refresh is shown to the user and keeps the
                // wizard open.
                WorkbenchUtils.showErrorDialog(Plugin.getDefault(), getShell(), "Export plugin failed", "Unable to export plugin to file '" + pluginExportFile.getAbsolutePath() + "'", e);
                return false;
            }
        }
        else {
            return false;
        }
    }

    protected List<IWizardPage> createPages() {
        List<IWizardPage> pages = new ArrayList<IWizardPage>();

        if (_model.hasPluginConfig()) {
            _exportAsPluginAsFilePage = new ExportWGAPluginLocalPage(_designContainer);
            _exportAsPluginAsFilePage.setModel(_model);
            pages.add(_exportAsPluginAsFilePage);
        }
        else {
            pages.add(new CancelWizardPage("No plugin configuration found.", "This design has no plugin configuration yet. You can create a plugin config within the design editor."));
            // Sets the base wizard's open-design-editor flag alongside the cancel-only page.
            setOpenDesignEditor(true);
        }

        return pages;

    }

}
