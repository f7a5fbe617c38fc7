/*
 * Runs as a project builder: build revalidates TML files that carry reference markers, then walks
 * the whole project and routes every container and file through validate. validate applies
 * shouldBeValidated as a filter, then doGenericValidation, and adds TML reference checks for files
 * with a tml extension. File validation opens the file through a new
 * WGADesignFileDocumentProvider, so the text is decoded with the design's encoding before the
 * marking handler inspects it. The public static methods can also be called on single resources.
 */
package de.taldanix.eclipse.editors.all;

import de.taldanix.eclipse.editors.Plugin;
import de.taldanix.eclipse.editors.ResourceIDs;
import de.taldanix.eclipse.editors.tml.markers.TMLFileValidator;
import de.taldanix.eclipse.utils.wga.WGADesignStructureHelper;
import de.taldanix.wga.model.VersionCompliance;

import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.IDocumentProvider;

/**
 * Builder that validates every resource of the project on each build: media key containers get
 * their name checked, and every file of a design (text files only; below the file containers only
 * label files) its characters against its encoding, TML files their references too. TML files
 * carrying reference-validator markers are revalidated first.
 */
public class WGADesignResourceValidator extends IncrementalProjectBuilder {
	

	public static void validate(final IFile resource) {
		
        if (shouldBeValidated(resource)) {
        	doGenericValidation(resource);
        	
            // The extension is compared ignoring case, so 'Main.TML' is also checked for
            // references.
            if (resource.getFileExtension().equalsIgnoreCase("tml")) {
            	TMLFileValidator.validateTMLFile(resource);
            }
        }

	}
	
	public static void validate(final IContainer container) {
        if (shouldBeValidated(container)) {
        	doGenericValidation(container);
        }
	}
	

	public static void doGenericValidation(final IFile resource) {
		
		try {
			IDocumentProvider fileDocumentProvider = new WGADesignFileDocumentProvider();
			
			FileEditorInput fileEditorInput = new FileEditorInput(resource);
			// connect has to come before getDocument. The finally block disconnects so the
			// provider releases the document even when marker creation fails.
			fileDocumentProvider.connect(fileEditorInput);
			try {
				VersionCompliance vc = WGADesignStructureHelper.getWGAVersionCompliance(resource);
				
				InvalidEncodingMarkingHandler handler = new InvalidEncodingMarkingHandler();
				handler.setWGAVersionCompliance(vc);
				handler.setDocumentProvider(fileDocumentProvider);
				handler.createMarkers(resource, fileDocumentProvider.getDocument(fileEditorInput));
			} finally {
				fileDocumentProvider.disconnect(fileEditorInput);
			}
		} catch (CoreException e) {
			Plugin.getDefault().logError("Unable to validate generic design file '" + resource.getLocation().toString() + "'.",e);
		}
	}
	
	public static void doGenericValidation(final IContainer container) {
		// Only media key containers are checked; other containers pass through here without
		// markers.
		if (WGADesignStructureHelper.isMediaKeyContainer(container)) {
        	InvalidMediaKeyMarkingHandler mkMarkingHandler = new InvalidMediaKeyMarkingHandler();
        	mkMarkingHandler.setWGAVersionCompliance(WGADesignStructureHelper.getWGAVersionCompliance(container));
			try {
				mkMarkingHandler.createMarkers(container);
			} catch (CoreException e) {
				Plugin.getDefault().logError("Unable to validate generic container '" + container.getLocation().toString() + "'.",e);
			}
		}
	}
	
	public static boolean shouldBeValidated(final IFile resource) {
		if (!WGADesignStructureHelper.isWGADesignResource(resource))
			return false;
	    	
	    // Inside the file container root, only properties files are kept. For example, a PNG below
	    // that root is skipped, while a .properties file there goes on to the content type check.
	    if (new WGADesignStructureHelper(resource).getFileContainerRoot().getLocation().isPrefixOf(resource.getLocation()) && !"properties".equalsIgnoreCase(resource.getFileExtension())) {
	    	return false;
	    }
	    	
	    	
	    try {
			IContentDescription cd = resource.getContentDescription();
			// Only text content types pass. A missing description, a missing content type or an
			// error while reading them all exclude the file.
			if (cd == null || cd.getContentType() == null || !cd.getContentType().isKindOf(Platform.getContentTypeManager().getContentType("org.eclipse.core.runtime.text")))
				return false;
		} catch (CoreException e1) {
			return false;
		}
			
		return true;
	}
	
	public static boolean shouldBeValidated(final IContainer container) {
		if (!WGADesignStructureHelper.isWGADesignResource(container))
			return false;
		
		if (WGADesignStructureHelper.isMediaKeyContainer(container))
			return true;
		
		return false;
	}
	
	
	/**
	 * kind and args are not consulted, so every type of build does the same walk over the whole
	 * project.
	 */
	protected IProject[] build(int kind, Map args, IProgressMonitor monitor) throws CoreException {
	
        IProject project = getProject();
        if (project != null && project.isAccessible()) {
        	
        	// A TML file holding such a marker is validated here, and again during the walk below
        	// if it passes shouldBeValidated.
        	IMarker[] refErrorMarkers = project.findMarkers(ResourceIDs.MARKER_TML_REFERENCES, false, IResource.DEPTH_INFINITE);
        	for (IMarker refErrorMarker : refErrorMarkers) {
        		if (refErrorMarker.getResource() != null && refErrorMarker.getResource() instanceof IFile)
        			TMLFileValidator.validateTMLFile((IFile)refErrorMarker.getResource());
        	}
        	
        	// Containers and files are validated. Returning true descends into a container's
        	// children, while returning false for files ends the visit at that resource.
        	project.accept(new IResourceVisitor() {

				public boolean visit(IResource resource) throws CoreException {
					if (resource instanceof IContainer) {
						validate((IContainer)resource);
						return true;
					}
					else {
						// Every resource that is not a container is treated as a file.
						validate((IFile)resource);
						return false;
					}
				}

			});
        }
        
        // Returning null asks for no deltas of other projects on the next build.
        return null;
	}
	
}
