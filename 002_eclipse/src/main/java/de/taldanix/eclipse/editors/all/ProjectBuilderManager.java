package de.taldanix.eclipse.editors.all;

import de.taldanix.eclipse.editors.Plugin;
import de.taldanix.eclipse.editors.ResourceIDs;
import de.taldanix.eclipse.utils.WorkbenchUtils;
import de.taldanix.eclipse.utils.wga.WGADesignStructureHelper;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.core.resources.IResourceProxyVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

/**
 * Adds the design resource validator builder (ResourceIDs.BUILDER_WGA_DESIGNRESOURCE_VALIDATOR) to
 * every design project, i.e. every open project that is or contains a design folder: once for the
 * whole workspace at plug-in start and then, on each PRE_BUILD event, for the projects that changed.
 */
public class ProjectBuilderManager implements IResourceChangeListener {

	/**
	 * Adds the builder to all design projects of the workspace. Called once by Plugin.init.
	 */
	public void performPluginStartup() {
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			addBuilder(project);
		}
	}

	/**
	 * Only PRE_BUILD events are handled: during POST_CHANGE the workspace is locked and a project
	 * description cannot be changed. The builder is added before the build, so the build that
	 * follows already runs it.
	 */
	public void resourceChanged(IResourceChangeEvent event) {
		if (event.getType() != IResourceChangeEvent.PRE_BUILD || event.getDelta() == null) {
			return;
		}

		// Children of the root delta are projects.
		for (IResourceDelta kid : event.getDelta().getAffectedChildren()) {
			if (kid.getResource() instanceof IProject) {
				addBuilder((IProject) kid.getResource());
			}
		}
	}

	/**
	 * Adds the builder if the project is an open design project that does not have it yet. A failure
	 * is logged, so the other projects are still handled.
	 */
	private void addBuilder(IProject project) {
		if (!project.isAccessible()) {
			return;
		}
		try {
			if (!WorkbenchUtils.hasBuilder(project, ResourceIDs.BUILDER_WGA_DESIGNRESOURCE_VALIDATOR) && isDesignProject(project)) {
				WorkbenchUtils.addBuilder(project, ResourceIDs.BUILDER_WGA_DESIGNRESOURCE_VALIDATOR);
			}
		}
		catch (CoreException e) {
			Plugin.getDefault().logError("Unable to add design resource validator to project '" + project.getName() + "'.", e);
		}
	}

	/**
	 * True when the project itself or one of its folders (at any depth) is a design folder. Folders
	 * below a design folder are not looked at.
	 */
	private boolean isDesignProject(IProject project) throws CoreException {
		final boolean[] found = new boolean[] { false };
		project.accept(new IResourceProxyVisitor() {

			public boolean visit(IResourceProxy proxy) throws CoreException {
				if (found[0] || proxy.getType() == IResource.FILE) {
					return false;
				}
				if (WGADesignStructureHelper.isDesignFolder((IContainer) proxy.requestResource())) {
					found[0] = true;
					return false;
				}
				return true;
			}

		}, IResource.NONE);
		return found[0];
	}

}
