/*
 * Viewer filter that shows only containers which are, or lead down to, design folders in
 * accessible projects other than the given one. The design folders are collected once in the
 * constructor. Workspace changes made later show only in a newly built filter.
 */
package de.taldanix.eclipse.wgadesigner.editors.helpers;

import de.taldanix.eclipse.utils.wga.ResourceFilter;
import de.taldanix.eclipse.utils.wga.WGADesignStructureHelper;

import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class WGADesignViewerFilter extends ViewerFilter {

	private IProject _selectedProject = null;

	private List<IContainer> _designResources;

	public WGADesignViewerFilter(IProject project) {

		_selectedProject = project;

		_designResources = WGADesignStructureHelper.retrieveDesignResources(new ResourceFilter() {

			// Keeps a resource only if it is a container in an accessible project other than the
			// selected one and counts as a design folder; resources with no project are rejected.
			public boolean accept(IResource resource) {
				IProject project = resource.getProject();
				if (project != null) {
					if (!project.isAccessible())
						return false;
					if (project.equals(_selectedProject))
						return false;
					if (!(resource instanceof IContainer))
						return false;
					if (!WGADesignStructureHelper.isDesignFolder((IContainer) resource))
						return false;
					return true;
				}
				else {
					return false;
				}

			}
		});

	}

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {

		if (element instanceof IContainer) {

			IContainer designFolder = (IContainer) element;
			// Shown if the element's location equals a design folder's or is a prefix of it; for
			// example /ws/p is kept for a design at /ws/p/design. Non-containers are always
			// hidden.
			for (IContainer design : this._designResources) {
				if (design.getLocation().equals(designFolder.getLocation())
						|| designFolder.getLocation().isPrefixOf(design.getLocation())) {
					return true;
				}
			}

		}
		return false;
	}

}
