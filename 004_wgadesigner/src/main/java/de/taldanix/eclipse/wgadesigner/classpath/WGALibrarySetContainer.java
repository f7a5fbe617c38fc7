/*
 * JDT classpath container whose last path segment names a library set registered with the plugin.
 * It returns that set's entries. Any entry with stored information is rebuilt with the saved
 * source attachment and extra attributes. The stored information is reloaded on every call, so
 * edits saved through the initializer appear in the next result.
 */
package de.taldanix.eclipse.wgadesigner.classpath;

import de.taldanix.eclipse.utils.BeanMapPreferencesStore;
import de.taldanix.eclipse.wgadesigner.WGADesignerPlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IAccessRule;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;

public class WGALibrarySetContainer implements IClasspathContainer {

	public static final String ID = "de.taldanix.eclipse.ids.classpath.WGALibrarySet";
	
	private IPath _path;
	private LibrarySet _librarySet;
	
	public WGALibrarySetContainer(IPath path) {
		_path = path;
		String id = _path.lastSegment();
		// The lookup yields null when no set is registered under that segment. isValid reports
		// this case.
		_librarySet = WGADesignerPlugin.getDefault().getLibrarySets().get(id);
	}

	public IClasspathEntry[] getClasspathEntries() {
		
		List<IClasspathEntry> classpathEntries = new ArrayList<IClasspathEntry>();
		
		BeanMapPreferencesStore<IPath, LibraryClasspathEntryInformation> infoStore = WGADesignerPlugin.getDefault().getLibraryClasspathEntryInformationStore();
		infoStore.load();
		Map<IPath, LibraryClasspathEntryInformation> infos = infoStore.getBeans();
		
		for(IClasspathEntry libEntry: _librarySet.getClasspathEntries()) {
			LibraryClasspathEntryInformation info = infos.get(libEntry.getPath());
			if (info != null) {
				IPath sourcePath = info.getSourcePath();
				IPath sourcePrefix = new Path("/");
				// Stored info without a source path becomes an empty path with a null root, which
				// drops any source attachment.
				if (sourcePath == null) {
					sourcePath = new Path("");
					sourcePrefix = null;
				} 
				// No access rules are applied, and the entry is not exported.
				classpathEntries.add(JavaCore.newLibraryEntry(libEntry.getPath(), sourcePath, sourcePrefix, new IAccessRule[0], info.getAttributes(), false));
			} else {
				// Entries without stored info pass through unchanged, keeping for example the
				// "-src" attachments found by DirectoryLibrarySet.
				classpathEntries.add(libEntry);
			}
		}
		
		return classpathEntries.toArray(new IClasspathEntry[0]);
	}

	public String getDescription() {
		return "WGA Library Set (" + _librarySet.getName() + ")";
	}

	public int getKind() {
		return IClasspathContainer.K_APPLICATION;
	}

	public IPath getPath() {
		return _path;
	}

	public boolean isValid() {
		if (_librarySet != null) {
			return true;
		} else {
			return false;
		}
	}

}
