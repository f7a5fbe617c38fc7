/*
 * Binds WGA library set containers to Java projects and lets JDT edit them. Initialization builds
 * a container from the path and sets it only when its library set exists. Updates copy each
 * suggested entry's source path and attributes into the shared store, then initialize again so the
 * container rereads them.
 */
package de.taldanix.eclipse.wgadesigner.classpath;

import de.taldanix.eclipse.utils.BeanMapPreferencesStore;
import de.taldanix.eclipse.wgadesigner.WGADesignerPlugin;

import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.ClasspathContainerInitializer;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

public class WGALibrarySetContainerInitializer extends ClasspathContainerInitializer {

	@Override
	public void initialize(IPath containerPath, IJavaProject project) throws CoreException {
		try {
			WGALibrarySetContainer container = new WGALibrarySetContainer(containerPath);
			if (container.isValid()) {
				JavaCore.setClasspathContainer(containerPath, new IJavaProject[] { project }, new IClasspathContainer[] { container }, null);
			} else {
				WGADesignerPlugin.getDefault().logError("Unable to initialize classpath container '" + containerPath + "' for project '" + project + "'. Container is invalid.");
				// A one-element array holding null leaves the project with no resolved container
				// for this path.
				JavaCore.setClasspathContainer(containerPath, new IJavaProject[] { project }, new IClasspathContainer[1], null);
			}
		} catch (Throwable t) {
			WGADesignerPlugin.getDefault().logError("Unable to initialize classpath container '" + containerPath + "' for project '" + project + "'.", t);
			// Only CoreExceptions reach the caller; other throwables are logged and swallowed, so
			// classpath resolution keeps going.
			if (t instanceof CoreException) {
				throw (CoreException) t;
			}
		}
	}
	
	@Override
	public boolean canUpdateClasspathContainer(IPath containerPath, IJavaProject project) {
    	// Always allows the user to edit source attachments and attributes of these entries.
    	return true;
    }

	@Override
	public void requestClasspathContainerUpdate(IPath containerPath, IJavaProject project, IClasspathContainer containerSuggestion) throws CoreException {
		try {
	    	// Save source paths and extra attributes of this update
			BeanMapPreferencesStore<IPath, LibraryClasspathEntryInformation> infoStore = WGADesignerPlugin.getDefault().getLibraryClasspathEntryInformationStore();
			infoStore.load();
			Map<IPath, LibraryClasspathEntryInformation> infos = infoStore.getBeans();
			// Each suggested entry overwrites the stored values, including a null source path,
			// which the container turns into no attachment.
			for(IClasspathEntry libEntry: containerSuggestion.getClasspathEntries()) {
				LibraryClasspathEntryInformation info = infos.get(libEntry.getPath());
				if (info == null) {
					info = new LibraryClasspathEntryInformation();
					infos.put(libEntry.getPath(), info);
				}
				info.setSourcePath(libEntry.getSourceAttachmentPath());
				info.setAttributes(libEntry.getExtraAttributes());
			}
			infoStore.flush();
	    	
	    	// Reinitialize library set to incorporate updated values
	        initialize(containerPath, project);
		} catch (Throwable t) {
			WGADesignerPlugin.getDefault().logError("Unable to update classpath container '" + containerPath + "' for project '" + project + "'.", t);
			if (t instanceof CoreException) {
				throw (CoreException) t;
			}
		}
    }
	
	@Override
	public IClasspathContainer getFailureContainer(IPath containerPath, IJavaProject project) {
		WGADesignerPlugin.getDefault().logInfo("Failure container requested for '" + project +"' path '" + containerPath +"'.");
		// Null means no substitute container is offered when initialization fails.
		return null;
	}
	
	
}
