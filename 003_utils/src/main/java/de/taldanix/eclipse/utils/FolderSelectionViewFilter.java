package de.taldanix.eclipse.utils;

import de.taldanix.eclipse.utils.wga.ResourceFilter;
import de.taldanix.eclipse.utils.wga.WGADesignStructureHelper;

import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * The filter of the workspace tree of a FolderSelectionPage: it shows the given folder of each
 * design in the workspace and every folder below it, plus the containers above it so the tree can
 * be expanded down to it.
 */
public abstract class FolderSelectionViewFilter extends ViewerFilter {

	private String _folderUnderDesign;

	private List<IContainer> _designs;

	/**
	 * @param folderUnderDesign the folder of a design new resources go into, e.g. "tml"
	 */
	protected FolderSelectionViewFilter(String folderUnderDesign) {
		_folderUnderDesign = folderUnderDesign;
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
			IPath folderPath = design.getFolder(new Path(_folderUnderDesign)).getFullPath();
			// Passes /p/design (above) as well as /p/design/tml and /p/design/tml/a (below).
			if (path.isPrefixOf(folderPath) || folderPath.isPrefixOf(path)) {
				return true;
			}
		}
		return false;
	}
}
