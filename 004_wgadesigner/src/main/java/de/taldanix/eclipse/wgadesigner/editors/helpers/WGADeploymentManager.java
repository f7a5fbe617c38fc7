/*
 * Keeps WGA deployments, each a subdirectory under one base directory, in step with workspace
 * projects and with the plugin's library sets. init must run first. It sets the base directory and
 * creates or refreshes a deployment for each accessible project that has
 * WebContent/WEB-INF/web.xml. It then registers a library set per deployment and subscribes to
 * workspace changes. Deployments are never cached, so each lookup rescans the base directory. Each
 * create or remove updates the library-set map and notifies listeners. Deleting a publisher
 * project schedules removal of its same-named deployment, and a pre-build change adds the
 * deployments builder to publisher projects.
 */
package de.taldanix.eclipse.wgadesigner.editors.helpers;

import de.taldanix.eclipse.utils.WorkbenchUtils;
import de.taldanix.eclipse.wgadesigner.WGADesignerPlugin;
import de.taldanix.eclipse.wgadesigner.classpath.WGADeploymentLibrarySet;
import de.taldanix.utils.WGUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipException;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.VFS;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class WGADeploymentManager implements IResourceChangeListener {

	/**
	 * Root of all deployment directories; only init sets it, so every method that touches the file
	 * system needs init to have run first.
	 */
	private File _baseDir;

	public static final String DEFAULT_DEPLOYMENT_NAME = "default";

	public static final String DEFAULT_DEPLOYMENT_PREFIX = "wga";

	/**
	 * Notified after each create or remove; as a HashSet it registers a listener added twice only
	 * once and gives no call order.
	 */
	private Set<WGADeploymentsListener> _listeners = new HashSet<WGADeploymentsListener>();

	/**
	 * Projects are handled before library sets so that deployments just created from projects also
	 * get a set in the second loop.
	 */
	public void init(File baseDir) throws ZipException, IOException {

		// Check and create basedir
		_baseDir = baseDir;
		if (!_baseDir.exists()) {
			_baseDir.mkdirs();
		}

		// Create deployments from existing projects
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			// A deployment with the project's name gets its WGA refreshed from the project;
			// otherwise a new one is built from the project's WebContent folder.
			if (project.isAccessible() && isWGAPublisherProject(project)) {
				WGADeployment deployment = getDeployment(project.getName());
				if (deployment != null) {
					deployment.updateWGA(project, new NullProgressMonitor());
				}
				else {
					this.createDeployment(project, new NullProgressMonitor());
				}
			}
		}

		// Create library sets for existing deployments
		for (WGADeployment deployment : this.getDeployments()) {
			WGADeploymentLibrarySet set = new WGADeploymentLibrarySet(deployment);
			WGADesignerPlugin.getDefault().getLibrarySets().put(set.getId(), set);
		}

		// Add resource listener
		ResourcesPlugin.getWorkspace().addResourceChangeListener(this, IResourceChangeEvent.PRE_DELETE | IResourceChangeEvent.PRE_BUILD);

	}

	/**
	 * The default deployment is rebuilt with overwrite when it is absent or when the version in
	 * the zip's WEB-INF/wgabuild.properties differs from the deployed one; if the versions are
	 * equal it is left as is.
	 */
	public void createOrUpdateDefaultDeployment(File wgaZip, IProgressMonitor monitor) throws FileSystemException, IOException, ZipException {

		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}

		// Create new deployment if there was one but another version
		FileObject wgaBuildProperties = VFS.getManager().resolveFile(
				"zip:" + wgaZip.toURI() + "!/WEB-INF/wgabuild.properties");
		WGADeployment existingDefaultDeployment = getDeployment(WGADeploymentManager.DEFAULT_DEPLOYMENT_NAME);
		if (existingDefaultDeployment != null) {
			InputStream in = null;
			try {
				in = wgaBuildProperties.getURL().openStream();
				if(!WGADeployment.determineWGAVersion(in).equals(existingDefaultDeployment.getWGAVersion())) { 
					this.createDeployment(WGADeploymentManager.DEFAULT_DEPLOYMENT_NAME, wgaZip, monitor, true);
				}
			}
			finally {
				if (in != null)
					try {
						in.close();
					}
					catch (IOException e) {
					}
			}
		}
		else {
			this.createDeployment(WGADeploymentManager.DEFAULT_DEPLOYMENT_NAME, wgaZip, monitor, true);
			
		}
		// Releases the zip file system opened by VFS; this is reached only if nothing above threw.
		VFS.getManager().closeFileSystem(wgaBuildProperties.getFileSystem());
		
		// Install default plugins
		for (File defaultPlugin : WGADesignerPlugin.getDefault().getWgaDefaultPluginsDir().listFiles(new FilenameFilter() {

			public boolean accept(File dir, String name) {
				return name.endsWith(".wgaplugin");
			}
		})) {
			this.getDefaultDeployment().addDefaultPlugin(defaultPlugin);
		}

	}

	public void resourceChanged(IResourceChangeEvent event) {

		// For PRE_DELETE the event's resource is the project about to be deleted.
		if (event.getType() == IResourceChangeEvent.PRE_DELETE) {

			IProject project = (IProject) event.getResource();
			if (this.isWGAPublisherProject(project)) {

				final WGADeployment deployment = this.getDeployment(project.getName());
				// A publisher project whose name matches no deployment directory is ignored.
				if (deployment == null) {
					return;
				}

				// Deletion runs as a background job, so the directory tree is not removed inside
				// the change notification.
				Job removeDeployment = new Job("Removing WGA Deployment '" + deployment.getName() + "'.") {

					@Override
					protected IStatus run(IProgressMonitor monitor) {

						WGADeploymentManager.this.removeDeployment(deployment, monitor);
						return Status.OK_STATUS;

					}

				};
				removeDeployment.setPriority(Job.SHORT);
				removeDeployment.schedule();

			}

		}
		else if (event.getType() == IResourceChangeEvent.PRE_BUILD) {
			// Children of the workspace-root delta are projects, which is why the cast below
			// holds.
			for (IResourceDelta kid : event.getDelta().getAffectedChildren()) {

				IProject project = (IProject) kid.getResource();
				if (this.isWGAPublisherProject(project)) {
					try {
						// A failure for one project is logged and the loop goes on with the next.
						WorkbenchUtils.addBuilder(project, "de.taldanix.eclipse.ids.builders.WGADeploymentsBuilder");
					}
					catch (Exception e) {
						WGADesignerPlugin.getDefault().getLog().log(
								new Status(IStatus.ERROR, WGADesignerPlugin.PLUGIN_ID,
										"Unable to add wga deployment builder to project '" + project.getName() + "'.", e));
					}
				}

			}
		}

	}

	/**
	 * True when a workspace project named like the deployment exists as a publisher project, so
	 * the deployment mirrors a project rather than a zip.
	 */
	public boolean isProjectDeployment(WGADeployment deployment) {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(deployment.getName());

		if (project == null || !isWGAPublisherProject(project)) {
			return false;
		}
		return true;
	}

	/**
	 * A publisher project needs all three of WebContent, WebContent/WEB-INF and WEB-INF/web.xml to
	 * exist.
	 */
	private boolean isWGAPublisherProject(IProject project) {
		IFolder webContentFolder = project.getFolder("WebContent");
		if (webContentFolder.exists()) {
			IFolder webInfFolder = webContentFolder.getFolder("WEB-INF");
			if (webInfFolder.exists() && webInfFolder.exists(new Path("web.xml"))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Searches a fresh scan in order and returns a new object on each call, or null when no
	 * directory has that name.
	 */
	public WGADeployment getDeployment(String name) {
		for (WGADeployment deployment : this.getDeployments()) {
			if (deployment.getName().equals(name)) {
				return deployment;
			}
		}
		return null;
	}

	public WGADeployment getDefaultDeployment() {
		return getDeployment(getDefaultDeploymentName());
	}

	public boolean hasDeployment(String name) {
		return getDeployment(name) != null;
	}

	/**
	 * Never overwrites, so an already deployed directory is reused unchanged.
	 */
	public WGADeployment createDeployment(String name, File wgaSource, IProgressMonitor monitor) throws ZipException, IOException {
		return createDeployment(name, wgaSource, monitor, false);
	}

	/**
	 * With overwrite true updateWGA always runs from the source; with false it runs only if the
	 * directory holds no deployment yet. The library set is put under its id, which replaces any
	 * earlier one with that id.
	 */
	public WGADeployment createDeployment(String name, File wgaSource, IProgressMonitor monitor, boolean overwrite) throws ZipException,
			IOException {

		File baseDir = new File(_baseDir, name);
		if (!baseDir.exists()) {
			baseDir.mkdir();
		}
		WGADeployment deployment = new WGADeployment(baseDir);

		if (overwrite || !deployment.isDeployed()) {
			deployment.updateWGA(wgaSource, monitor);
		}

		WGADeploymentLibrarySet set = new WGADeploymentLibrarySet(deployment);
		WGADesignerPlugin.getDefault().getLibrarySets().put(set.getId(), set);

		fireDeploymentsChanged();

		return deployment;
	}

	/**
	 * Like the File variant, but the source is the project's WebContent folder on disk, and an
	 * existing deployed directory is never overwritten.
	 */
	public WGADeployment createDeployment(IProject wgaSource, IProgressMonitor monitor) throws ZipException, IOException {

		File baseDir = new File(_baseDir, wgaSource.getName());
		if (!baseDir.exists()) {
			baseDir.mkdir();
		}

		WGADeployment deployment = new WGADeployment(baseDir);
		if (!deployment.isDeployed()) {
			deployment.updateWGA(wgaSource.getFolder("WebContent").getLocation().toFile(), monitor);
		}

		WGADeploymentLibrarySet set = new WGADeploymentLibrarySet(deployment);
		WGADesignerPlugin.getDefault().getLibrarySets().put(set.getId(), set);

		fireDeploymentsChanged();

		return deployment;
	}

	/**
	 * Each visible subdirectory counts as a deployment, whether or not it holds a deployed WGA.
	 */
	public List<WGADeployment> getDeployments() {

		List<WGADeployment> deployments = new ArrayList<WGADeployment>();
		for (File subDir : _baseDir.listFiles()) {
			if (subDir.isDirectory() && !subDir.isHidden()) {
				deployments.add(new WGADeployment(subDir));
			}
		}
		return deployments;

	}

	/**
	 * Deletes the tree first, then removes the library set under the id that a fresh set for the
	 * same deployment yields; done() runs even if deletion throws.
	 */
	public void removeDeployment(WGADeployment deployment, IProgressMonitor monitor) {

		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}

		try {

			monitor.beginTask("Removing wga deployment '" + deployment.getBaseDir().getAbsolutePath() + "'.", 1);

			WGUtils.delTree(deployment.getBaseDir());
			WGADeploymentLibrarySet set = new WGADeploymentLibrarySet(deployment);
			WGADesignerPlugin.getDefault().getLibrarySets().remove(set.getId());

			fireDeploymentsChanged();

			monitor.worked(1);

		}
		finally {
			monitor.done();
		}

	}

	public String getDefaultDeploymentName() {
		return DEFAULT_DEPLOYMENT_NAME;
	}

	public void addListener(WGADeploymentsListener listener) {
		_listeners.add(listener);
	}

	public void removeListener(WGADeploymentsListener listener) {
		_listeners.remove(listener);
	}

	/**
	 * Each listener is called in its own try, so one failure is logged and the rest are still
	 * notified.
	 */
	private void fireDeploymentsChanged() {
		for (WGADeploymentsListener listener : _listeners) {
			try {
				listener.deploymentsChanged();
			}
			catch (Exception e) {
				WGADesignerPlugin.getDefault().logError(
						"Unable to notify WGADeploymentListener '" + listener.getClass().getName() + "'.", e);
			}
		}
	}

}
