/*
 * Builds the classpath of a WGA deployment from its WEB-INF lib, classes and isolated folders. For
 * deployments outside the workspace, jars are scanned with DirectoryLibrarySet and pick up "-src"
 * archives. For workspace deployments, known jars and the classes folder get default source paths
 * pointing at workspace projects. These defaults are written into the shared preference store only
 * when no entry exists yet, and the container later applies them. Dependencies are chosen from the
 * deployment's WGA version.
 */
package de.taldanix.eclipse.wgadesigner.classpath;

import de.taldanix.eclipse.utils.BeanMapPreferencesStore;
import de.taldanix.eclipse.wgadesigner.WGADesignerPlugin;
import de.taldanix.eclipse.wgadesigner.editors.helpers.WGADeployment;
import de.taldanix.wga.common.beans.csconfig.v1.Version;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;

public class WGADeploymentLibrarySet implements LibrarySet {

	private WGADeployment _deployment;
	
	/**
	 * Maps an exact jar file name to the workspace project path used as its default source
	 * attachment; the lookup is case-sensitive.
	 */
	private static final Map<String, IPath> jarToProjectSource = new HashMap<String, IPath>();
	
	static {
		jarToProjectSource.put("tmlscript.jar", new Path("/TMLScript/src"));
		jarToProjectSource.put("wgapi.jar", new Path("/WGAPI"));
		jarToProjectSource.put("wgapi_jdbc.jar", new Path("/WGAPI_JDBC")); 
		jarToProjectSource.put("wgaservicesclient.jar", new Path("/WGAServicesClient/src"));
		jarToProjectSource.put("wgutils.jar", new Path("/WGUtils"));
	}
	
	public WGADeploymentLibrarySet(WGADeployment deployment) {
		_deployment = deployment;
	}
	
	public IClasspathEntry[] getClasspathEntries() {
		
		List<IClasspathEntry> entries = new ArrayList<IClasspathEntry>();

		// Libraries from WEB-INF/lib, classes from WEB-INF/classes, isolated libraries from WEB-INF/isolated
		File lib = new File(_deployment.getDeployDir(), "WEB-INF/lib");
		File classes = new File(_deployment.getDeployDir(), "WEB-INF/classes");
		File isolated = new File(_deployment.getDeployDir(), "WEB-INF/isolated");
		
		// Non-workspace deployment -> Use DirectoryLibrarySet#retrieveClasspathEntries()
		if (!_deployment.isWorkspaceDeployment()) {
			entries.addAll(DirectoryLibrarySet.retrieveClasspathEntries(lib));
			// The classes folder is added with an empty source path and no source root, so it
			// carries no real attachment.
			entries.add(JavaCore.newLibraryEntry(new Path(classes.getAbsolutePath()), new Path(""), null));
			entries.addAll(DirectoryLibrarySet.retrieveClasspathEntries(isolated));
		}

		// Workspace deployment -> Use own retrieveClasspathEntries()
		else {
			entries.addAll(retrieveClasspathEntries(lib));
			
			BeanMapPreferencesStore<IPath, LibraryClasspathEntryInformation> store = WGADesignerPlugin.getDefault().getLibraryClasspathEntryInformationStore();
			store.load();
			// The default is seeded only when the path is absent, so a source path the user saved
			// earlier is not overwritten.
			if (!store.getBeans().containsKey(new Path(classes.getAbsolutePath()))) {
				LibraryClasspathEntryInformation info = new LibraryClasspathEntryInformation();
				info.setSourcePath(new Path("/WGAPublisher/JavaSource"));
				store.getBeans().put(new Path(classes.getAbsolutePath()), info);
				store.flush();
			}
			
			// No source is set here; WGALibrarySetContainer later merges in the stored info for
			// this path.
			entries.add(JavaCore.newLibraryEntry(new Path(classes.getAbsolutePath()), null, null));
			entries.addAll(retrieveClasspathEntries(isolated));
		}
		return entries.toArray(new IClasspathEntry[0]);
	}

	private List<IClasspathEntry> retrieveClasspathEntries(File location) {

		List<IClasspathEntry> entries = new ArrayList<IClasspathEntry>();

		File[] files = location.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.toLowerCase().endsWith(".jar");
			}
		});
		
		if (files != null) {
			// Set source paths for some of the standard libraries to the respective WGA project source
			BeanMapPreferencesStore<IPath, LibraryClasspathEntryInformation> store = WGADesignerPlugin.getDefault().getLibraryClasspathEntryInformationStore();
			store.load();
			Map<IPath, LibraryClasspathEntryInformation> info = store.getBeans();
			for(File file: files) {
				IClasspathEntry libEntry = JavaCore.newLibraryEntry(new Path(file.getAbsolutePath()), null, null);
				// For example, "wgapi.jar" maps to "/WGAPI", while a jar not in the map stays
				// without a default source.
				IPath sourcePath = jarToProjectSource.get(file.getName());
				if (sourcePath != null) {
					// The presence check and the put both use the absolute jar path, since the
					// entry's path is built from it.
					if (!info.containsKey(new Path(file.getAbsolutePath()))) {
						LibraryClasspathEntryInformation sourceEntryInfo = new LibraryClasspathEntryInformation();
						sourceEntryInfo.setSourcePath(sourcePath);
						store.getBeans().put(libEntry.getPath(), sourceEntryInfo);
					}
				} 
				entries.add(libEntry);
			}
			// Flushed once after the loop, so all seeded defaults are persisted together.
			store.flush();
		}
		
		return entries;
	}

	public String getId() {
		// For example, a deployment named "dev" gives the id "WGADeployment_dev".
		return "WGADeployment_" + _deployment.getName();
	}

	public String getName() {
		return "Deployment [" + _deployment.getName() + "]";
	}

	/**
	 * Checks run from the newest version down, so the first match wins. For example, version 4.2
	 * fails (5,0), matches (4,1) and gives j2ee14. Versions from 3.3 up to 4.0 give j2ee13. Older
	 * or unknown versions give null, meaning no dependencies.
	 */
	public String[] getDependencies() {
		Version version = _deployment.getWGAVersion();
		if (version != null) {
			if (version.isAtLeast(5, 0)) {
				return new String[] {"j2ee14"};
			} else if (version.isAtLeast(4, 1)) {
				return new String[] {"j2ee14"};
			} else if (version.isAtLeast(4, 0)) {
				return new String[] {"j2ee14"};
			} else if (version.isAtLeast(3, 3)) {
				return new String[] {"j2ee13"};
			}
		}
		
		return null;
	}

	

}
