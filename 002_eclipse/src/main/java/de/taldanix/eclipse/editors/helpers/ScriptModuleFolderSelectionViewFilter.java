package de.taldanix.eclipse.editors.helpers;

import de.taldanix.eclipse.utils.FolderSelectionViewFilter;
import de.taldanix.eclipse.utils.wga.ResourceFilter;
import de.taldanix.eclipse.utils.wga.WGADesignStructureHelper;

import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.Viewer;

/**
 * Shows the folders a new script module may be created in: the "scripts" folder of each design in the
 * workspace and every folder below it, plus the containers above it so the tree can be expanded
 * down to it.
 */
public class ScriptModuleFolderSelectionViewFilter extends FolderSelectionViewFilter {

	private List<IContainer> _designs;

	public ScriptModuleFolderSelectionViewFilter() {
		// The designs are collected once, when the filter is created.
		_designs = WGADesignStructureHelper.retrieveDesignResources(new ResourceFilter() {
			public boolean accept(IResource resource) {
				return resource instanceof IContainer && WGADesignStructureHelper.isDesignFolder((IContainer) resource);
			}
		});
	}

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (!(element instanceof IContainer)) {
			return false;
		}
		IPath path = ((IContainer) element).getFullPath();
		for (IContainer design : _designs) {
			IPath folderPath = design.getFolder(new Path("scripts")).getFullPath();
			// Passes /p/design (above) as well as /p/design/scripts and /p/design/scripts/a (below).
			if (path.isPrefixOf(folderPath) || folderPath.isPrefixOf(path)) {
				return true;
			}
		}
		return false;
	}
}
