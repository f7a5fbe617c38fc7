package de.taldanix.eclipse.editors.all;

import de.taldanix.eclipse.editors.Plugin;
import de.taldanix.eclipse.utils.wga.WGADesignStructureHelper;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Keeps the metadata files of TML modules in step with their modules: when a module (a file with the
 * extension "tml") is moved or renamed its metadata file goes along, when it is deleted (or renamed
 * to something that is no TML module) its metadata file is deleted too. The metadata file of a
 * module is WGADesignStructureHelper.getMetadataFile.
 */
public class TMLMetadataFileMaintainer implements IResourceChangeListener {

	/**
	 * Only POST_CHANGE events are handled; the delta of a PRE_BUILD event repeats changes already
	 * reported by POST_CHANGE. The workspace is locked during the notification, so the metadata
	 * files are moved and deleted by a job afterwards.
	 */
	public void resourceChanged(IResourceChangeEvent event) {
		if (event.getType() != IResourceChangeEvent.POST_CHANGE || event.getDelta() == null) {
			return;
		}

		// Pairs of old module path and new module path (null when the module was deleted).
		final List<IPath[]> changes = new ArrayList<IPath[]>();
		try {
			event.getDelta().accept(new IResourceDeltaVisitor() {

				public boolean visit(IResourceDelta delta) throws CoreException {
					if (delta.getResource().getType() != IResource.FILE) {
						return true;
					}
					if (delta.getKind() == IResourceDelta.REMOVED && isTMLModule(delta.getFullPath())) {
						IPath movedTo = null;
						if ((delta.getFlags() & IResourceDelta.MOVED_TO) != 0) {
							movedTo = delta.getMovedToPath();
						}
						changes.add(new IPath[] { delta.getFullPath(), movedTo });
					}
					return false;
				}

			});
		}
		catch (CoreException e) {
			Plugin.getDefault().logError("Unable to process resource changes for TML metadata files.", e);
			return;
		}

		if (changes.isEmpty()) {
			return;
		}

		WorkspaceJob job = new WorkspaceJob("Updating TML metadata files") {

			@Override
			public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
				for (IPath[] change : changes) {
					updateMetadataFile(change[0], change[1], monitor);
				}
				return Status.OK_STATUS;
			}

		};
		job.setRule(ResourcesPlugin.getWorkspace().getRoot());
		job.setSystem(true);
		job.schedule();
	}

	/**
	 * Moves or deletes the metadata file of the module that was at oldModulePath. Nothing is done
	 * when that metadata file no longer exists (e.g. it was moved together with its folder) or when
	 * the target metadata file already exists.
	 */
	private void updateMetadataFile(IPath oldModulePath, IPath newModulePath, IProgressMonitor monitor) throws CoreException {
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IFile oldMetadataFile = WGADesignStructureHelper.getMetadataFile(root.getFile(oldModulePath));
		if (!oldMetadataFile.exists()) {
			return;
		}

		if (newModulePath != null && isTMLModule(newModulePath)) {
			IFile newMetadataFile = WGADesignStructureHelper.getMetadataFile(root.getFile(newModulePath));
			if (!newMetadataFile.exists() && newMetadataFile.getParent().exists()) {
				oldMetadataFile.move(newMetadataFile.getFullPath(), true, monitor);
			}
		}
		else {
			oldMetadataFile.delete(true, monitor);
		}
	}

	private static boolean isTMLModule(IPath path) {
		return "tml".equalsIgnoreCase(path.getFileExtension());
	}

}
