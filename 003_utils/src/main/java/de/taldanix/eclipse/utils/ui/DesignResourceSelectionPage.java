package de.taldanix.eclipse.utils.ui;

import de.taldanix.eclipse.utils.wga.ResourceFilter;
import de.taldanix.eclipse.utils.wga.WGADesignStructureHelper;

import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * Folder selection page for a resource of a design. It preselects the design folder named by
 * getPathNameUnderDesign() (e.g. "tml"), or the selected folder when that already lies below it.
 * The design is the one holding the workbench selection, otherwise the first design in the
 * workspace.
 */
public abstract class DesignResourceSelectionPage extends FolderSelectionPage {

	public DesignResourceSelectionPage(String pageTitle, String description, IStructuredSelection selection) {
		super(pageTitle, description, selection);
	}

	/**
	 * Name of the folder directly below the design root the new resource belongs in, e.g. "tml" or
	 * "scripts".
	 */
	protected abstract String getPathNameUnderDesign();

	@Override
	protected IStructuredSelection getPreSelection(IResource workspaceSelection) {

		IContainer selectedContainer = null;
		if (workspaceSelection instanceof IContainer) {
			selectedContainer = (IContainer) workspaceSelection;
		}
		else if (workspaceSelection != null) {
			selectedContainer = workspaceSelection.getParent();
		}

		IContainer design = WGADesignStructureHelper.findDesignRoot(selectedContainer);
		if (design == null) {
			List<IContainer> designs = WGADesignStructureHelper.retrieveDesignResources(new ResourceFilter() {
				public boolean accept(IResource resource) {
					return resource instanceof IContainer && WGADesignStructureHelper.isDesignFolder((IContainer) resource);
				}
			});
			if (designs.isEmpty()) {
				return null;
			}
			design = designs.get(0);
		}

		IFolder folder = design.getFolder(new Path(getPathNameUnderDesign()));
		// A selection inside the folder is kept, e.g. tml/html/portlets stays selected.
		if (selectedContainer != null && folder.getFullPath().isPrefixOf(selectedContainer.getFullPath())) {
			return new StructuredSelection(selectedContainer);
		}
		if (folder.exists()) {
			return new StructuredSelection(folder);
		}
		return new StructuredSelection(design);
	}
}
