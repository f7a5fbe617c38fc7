package de.taldanix.eclipse.editors.design.wizards;

import de.taldanix.eclipse.editors.Plugin;
import de.taldanix.eclipse.editors.ResourceIDs;
import de.taldanix.eclipse.utils.ui.CancelWizardPage;
import de.taldanix.eclipse.utils.wga.WGADesignStructureHelper;
import de.taldanix.wga.model.WGADesignConfigurationModel;

import java.io.IOException;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;

/**
 * Base of the wizards exporting a design. init finds the design of the selected resource and
 * reads its configuration; the subclass gives the pages and does the export on finish.
 */
public abstract class ExportWGADesignWizardBase extends Wizard implements IExportWizard {

	protected IContainer _designContainer;

	protected WGADesignConfigurationModel _model;

	private IWorkbench _workbench;

	private IFile _syncInfo;

	private boolean _openDesignEditor;

	/**
	 * Takes the design folder containing the first selected resource (or being it) and reads its
	 * configuration. Without one, the wizard only shows a cancel page.
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		_workbench = workbench;
		IResource resource = Adapters.adapt(selection.getFirstElement(), IResource.class);
		IContainer container = WGADesignStructureHelper.findDesignRoot(resource);
		if (container != null) {
			_designContainer = container;
			_syncInfo = new WGADesignStructureHelper(container).getSyncInfo();
			try {
				_model = new WGADesignConfigurationModel(_designContainer.getLocation().toFile(), _syncInfo.getLocation().toFile());
			}
			catch (IOException e) {
				Plugin.getDefault().logError("Unable to read design configuration '" + _syncInfo.getFullPath() + "'.", e);
			}
		}
	}

	@Override
	public void addPages() {
		if (_model == null) {
			addPage(new CancelWizardPage("No design found.", "Please select a WGA design or a resource within it. A design whose configuration cannot be read is reported in the error log."));
			return;
		}
		for (IWizardPage page : createPages()) {
			addPage(page);
		}
	}

	@Override
	public boolean performFinish() {
		boolean finished = innerPerformFinish();
		if (finished) {
			openDesignEditorIfRequested();
		}
		return finished;
	}

	@Override
	public boolean performCancel() {
		openDesignEditorIfRequested();
		return true;
	}

	/**
	 * @param openDesignEditor true to open the design editor when the wizard closes
	 */
	protected void setOpenDesignEditor(boolean openDesignEditor) {
		_openDesignEditor = openDesignEditor;
	}

	/**
	 * @return the pages of the wizard, called when a design was found
	 */
	protected abstract List<IWizardPage> createPages();

	/**
	 * @return true if the export was done and the wizard may close
	 */
	protected abstract boolean innerPerformFinish();

	private void openDesignEditorIfRequested() {
		if (_openDesignEditor) {
			try {
				IDE.openEditor(_workbench.getActiveWorkbenchWindow().getActivePage(), _syncInfo, ResourceIDs.EDITOR_WGA_DESIGN);
			}
			catch (PartInitException e) {
				Plugin.getDefault().logError("Unable to open design editor for '" + _syncInfo.getFullPath() + "'.", e);
			}
		}
	}
}
