package de.taldanix.eclipse.wgadesigner.editors.helpers;

import de.taldanix.eclipse.wgadesigner.WGADesignerPlugin;
import de.taldanix.utils.WGUtils;
import de.taldanix.wga.common.beans.csconfig.v1.Version;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * A WGA deployment: the directory baseDir (its name is the deployment's symbolic name) holding the
 * unpacked WGA web application in baseDir/wga. The deployment keeps no state besides the files, so
 * every WGADeployment object for the same directory behaves the same.
 */
public class WGADeployment {

	/**
	 * Version file of a WGA distribution, with the keys PROP_VERSION ("major.minor.maintenance")
	 * and PROP_BUILD (a number, optional).
	 */
	public static final String WGABUILD_PROPERTIES = "WEB-INF/wgabuild.properties";

	public static final String PROP_VERSION = "version";

	public static final String PROP_BUILD = "build";

	/**
	 * Folder of the deployed application that receives the default plugins.
	 */
	public static final String DEFAULT_PLUGINS_DIR = "WEB-INF/default-plugins";

	private static final String WEBCONTENT = "WebContent";

	private File _baseDir;

	public WGADeployment(File baseDir) {
		_baseDir = baseDir;
	}

	public String getName() {
		return _baseDir.getName();
	}

	public File getBaseDir() {
		return _baseDir;
	}

	/**
	 * The unpacked web application.
	 */
	public File getDeployDir() {
		return new File(_baseDir, "wga");
	}

	/**
	 * True once a web application (WEB-INF/web.xml) has been deployed.
	 */
	public boolean isDeployed() {
		return new File(getDeployDir(), "WEB-INF/web.xml").exists();
	}

	/**
	 * True if the deployment is built from a workspace project of the same name.
	 */
	public boolean isWorkspaceDeployment() {
		return WGADesignerPlugin.getDefault().getWGADeploymentManager().isProjectDeployment(this);
	}

	/**
	 * The version from the deployed WEB-INF/wgabuild.properties, null if missing or unreadable.
	 */
	public Version getWGAVersion() {
		File buildProperties = new File(getDeployDir(), WGABUILD_PROPERTIES);
		if (!buildProperties.exists()) {
			return null;
		}
		try (InputStream in = new FileInputStream(buildProperties)) {
			return determineWGAVersion(in);
		}
		catch (Exception e) {
			WGADesignerPlugin.getDefault().logWarning("Unable to read WGA version of deployment '" + getName() + "'.", e);
			return null;
		}
	}

	public String getWGAVersionString() {
		Version version = getWGAVersion();
		return version != null ? version.toString() : "unknown";
	}

	/**
	 * Reads the version from the content of a wgabuild.properties file.
	 */
	public static Version determineWGAVersion(InputStream in) throws IOException {
		Properties props = new Properties();
		props.load(in);
		String version = props.getProperty(PROP_VERSION);
		if (version == null) {
			throw new IOException("WGA build information holds no property '" + PROP_VERSION + "'.");
		}
		String[] parts = version.trim().split("\\.");
		int[] numbers = new int[3];
		for (int i = 0; i < numbers.length && i < parts.length; i++) {
			numbers[i] = Integer.parseInt(parts[i]);
		}
		int build = Integer.parseInt(props.getProperty(PROP_BUILD, "0").trim());
		return new Version(numbers[0], numbers[1], numbers[2], build);
	}

	/**
	 * Replaces the deployed application with the content of a WGA war (or zip) file or of a
	 * directory.
	 */
	public void updateWGA(File wgaSource, IProgressMonitor monitor) throws IOException {
		File deployDir = getDeployDir();
		try {
			monitor.beginTask("Deploying WGA to '" + getName() + "'", IProgressMonitor.UNKNOWN);
			WGUtils.delTree(deployDir);
			deployDir.mkdirs();
			if (wgaSource.isDirectory()) {
				copyTree(wgaSource, deployDir, monitor);
			}
			else {
				unzip(wgaSource, deployDir, monitor);
			}
		}
		finally {
			monitor.done();
		}
	}

	/**
	 * Replaces the deployed application with the project's WebContent folder.
	 */
	public void updateWGA(IProject project, IProgressMonitor monitor) throws IOException {
		updateWGA(project.getFolder(WEBCONTENT).getLocation().toFile(), monitor);
	}

	/**
	 * Applies the changes below the project's WebContent folder to the deployed application:
	 * added and changed files are copied, removed files and folders deleted.
	 */
	public void updateWGA(IResourceDelta delta, IProgressMonitor monitor) throws CoreException {
		final File deployDir = getDeployDir();
		try {
			monitor.beginTask("Updating WGA deployment '" + getName() + "'", IProgressMonitor.UNKNOWN);
			delta.accept(new IResourceDeltaVisitor() {

				public boolean visit(IResourceDelta delta) throws CoreException {
					IPath path = delta.getResource().getProjectRelativePath();
					if (path.segmentCount() == 0) {
						return true;
					}
					if (!path.segment(0).equals(WEBCONTENT)) {
						return false;
					}
					if (path.segmentCount() == 1) {
						return true;
					}
					File target = new File(deployDir, path.removeFirstSegments(1).toOSString());
					IResource resource = delta.getResource();
					try {
						switch (delta.getKind()) {
						case IResourceDelta.REMOVED:
							WGUtils.delTree(target);
							return false;
						case IResourceDelta.ADDED:
						case IResourceDelta.CHANGED:
							if (resource.getType() == IResource.FILE) {
								if (delta.getKind() == IResourceDelta.ADDED || (delta.getFlags() & IResourceDelta.CONTENT) != 0) {
									target.getParentFile().mkdirs();
									Files.copy(resource.getLocation().toFile().toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
								}
							}
							else {
								target.mkdirs();
							}
							return true;
						default:
							return true;
						}
					}
					catch (IOException e) {
						throw new CoreException(new Status(IStatus.ERROR, WGADesignerPlugin.PLUGIN_ID, "Unable to update '" + target + "'.", e));
					}
				}

			});
		}
		finally {
			monitor.done();
		}
	}

	/**
	 * Copies a default plugin file into the deployed application's DEFAULT_PLUGINS_DIR.
	 */
	public void addDefaultPlugin(File plugin) throws IOException {
		File pluginsDir = new File(getDeployDir(), DEFAULT_PLUGINS_DIR);
		pluginsDir.mkdirs();
		Files.copy(plugin.toPath(), new File(pluginsDir, plugin.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * The symbolic name, as shown in messages.
	 */
	@Override
	public String toString() {
		return getName();
	}

	private void copyTree(File source, File target, IProgressMonitor monitor) throws IOException {
		target.mkdirs();
		File[] children = source.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			File childTarget = new File(target, child.getName());
			if (child.isDirectory()) {
				copyTree(child, childTarget, monitor);
			}
			else {
				Files.copy(child.toPath(), childTarget.toPath(), StandardCopyOption.REPLACE_EXISTING);
				monitor.worked(1);
			}
		}
	}

	private void unzip(File zip, File target, IProgressMonitor monitor) throws IOException {
		try (ZipFile zipFile = new ZipFile(zip)) {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File file = new File(target, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
				}
				else {
					file.getParentFile().mkdirs();
					try (InputStream in = zipFile.getInputStream(entry)) {
						Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
					}
					monitor.worked(1);
				}
			}
		}
	}

}
