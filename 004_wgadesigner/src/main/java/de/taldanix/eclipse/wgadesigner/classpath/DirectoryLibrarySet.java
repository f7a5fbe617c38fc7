/*
 * Provides a library set built from every ".jar" file in one directory. Each jar becomes a library
 * entry, with a source attachment when a matching "-src" archive sits beside it. The static entry
 * scan is also reused by the deployment library set.
 */
package de.taldanix.eclipse.wgadesigner.classpath;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;

public class DirectoryLibrarySet implements LibrarySet {

	private String _id;
	private String _name;
	private File _location;

	public DirectoryLibrarySet(String id) {
		_id = id;
	}
	
	public String getName() {
		return _name;
	}

	public void setName(String name) {
		this._name = name;
	}

	public File getLocation() {
		return _location;
	}

	public void setLocation(File location) {
		this._location = location;
	}
	
	public String getId() {
		return _id;
	}

	public IClasspathEntry[] getClasspathEntries() {
		List<IClasspathEntry> entries = retrieveClasspathEntries(getLocation());
		return entries.toArray(new IClasspathEntry[0]);
	}
	
	/**
	 * Static so callers can scan any directory without a set instance. The result is empty, not
	 * null, when nothing is found.
	 */
	public static final List<IClasspathEntry> retrieveClasspathEntries(File location) {
		
		List<IClasspathEntry> entries = new ArrayList<IClasspathEntry>();

		// listFiles returns null when the location is not a readable directory, which the null
		// check below turns into an empty list.
		File[] files = location.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.toLowerCase().endsWith(".jar");
			}
		});
		
		if (files != null) {
			for (File file : files) {
				String[] nameSegs = file.getName().split("[.]");
				// Look for a sources archive "<name>-src.<extension>" beside the library
				String extension = nameSegs[nameSegs.length - 1];
				// For example, "/libs/foo.jar" gives the extension "jar" and looks for
				// "/libs/foo-src.jar". Without that file, the source path stays null.
				File sourcesFile = new File(file.getAbsolutePath().replace("." + extension, "-src." + extension));
				Path sourcesPath = null;
				if (sourcesFile.exists()) {
					sourcesPath = new Path(sourcesFile.getAbsolutePath());
				}
				// Source root "/" means the sources start at the top of the attached archive.
				entries.add(JavaCore.newLibraryEntry(new Path(file.getAbsolutePath()), sourcesPath, new Path("/")));
			}
		}
		
		return entries;
		
	}

	/**
	 * Null signals that this set declares no dependencies.
	 */
	public String[] getDependencies() {
		return null;
	}

}
