package de.taldanix.eclipse.editors.design;

import de.taldanix.eclipse.editors.Plugin;
import de.taldanix.eclipse.editors.design.pages.JobDefinitionsConfigurationPage;
import de.taldanix.eclipse.editors.design.pages.MappingsConfigurationPage;
import de.taldanix.eclipse.utils.WorkbenchUtils;
import de.taldanix.wga.model.ModelListener;
import de.taldanix.wga.model.ValidationError;
import de.taldanix.wga.model.WGADesignConfigurationModel;

import java.io.IOException;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.editor.FormEditor;

/**
 * Editor of a design's configuration: opened on the design's configuration file (the sync info
 * file, whose folder is taken as the design folder), it shows the mappings and the job
 * definitions of the design and writes them back to the file on save.
 */
public class WGADesignEditor extends FormEditor implements ModelListener {

	private IFile _file;

	private WGADesignConfigurationModel _model;

	private boolean _dirty;

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		if (!(input instanceof IFileEditorInput)) {
			throw new PartInitException("The design editor opens workspace files only.");
		}
		super.init(site, input);
		_file = ((IFileEditorInput) input).getFile();
		try {
			_model = new WGADesignConfigurationModel(_file.getParent().getLocation().toFile(), _file.getLocation().toFile());
		}
		catch (IOException e) {
			throw new PartInitException("Unable to read design configuration '" + _file.getFullPath() + "'.", e);
		}
		_model.addListener(this);
		setPartName(_file.getParent().getName());
	}

	@Override
	protected void addPages() {
		try {
			MappingsConfigurationPage mappingsPage = new MappingsConfigurationPage(this);
			mappingsPage.setModel(_model);
			addPage(mappingsPage);
			JobDefinitionsConfigurationPage jobDefinitionsPage = new JobDefinitionsConfigurationPage(this);
			jobDefinitionsPage.setModel(_model);
			addPage(jobDefinitionsPage);
		}
		catch (PartInitException e) {
			Plugin.getDefault().logError("Unable to add design editor pages.", e);
		}
	}

	/**
	 * Writes the configuration to its file.
	 */
	@Override
	public void doSave(IProgressMonitor monitor) {
		try {
			_model.saveChanges();
			_file.refreshLocal(IResource.DEPTH_ZERO, monitor);
			_dirty = false;
			editorDirtyStateChanged();
		}
		catch (IOException | CoreException e) {
			WorkbenchUtils.showErrorDialog(Plugin.getDefault(), getSite().getShell(), "Save failed", "Unable to save design configuration '" + _file.getFullPath() + "'.", e);
			monitor.setCanceled(true);
		}
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public boolean isDirty() {
		return _dirty || super.isDirty();
	}

	/**
	 * The pages report each edit as a model change: the editor becomes dirty.
	 */
	public void modelChanged() {
		_dirty = true;
		editorDirtyStateChanged();
	}

	public List<ValidationError> handleValidationErrors(List<ValidationError> validationErrors) {
		return validationErrors;
	}
}
