package de.taldanix.eclipse.editors.all;

import de.taldanix.eclipse.editors.ResourceIDs;
import de.taldanix.eclipse.utils.wga.WGADesignStructureHelper;
import de.taldanix.wga.model.VersionCompliance;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * Marks a media key container (e.g. a folder below a design's TML folder) whose name is no valid
 * media key, i.e. contains characters a design resource name must not contain. The marker is of
 * type ResourceIDs.MARKER_INVALID_CHARACTER and sits on the container.
 */
public class InvalidMediaKeyMarkingHandler {

	private VersionCompliance _wgaVersionCompliance;

	public InvalidMediaKeyMarkingHandler() {
	}

	/**
	 * The WGA version compliance of the container's design. It is kept only; no check depends on it
	 * yet.
	 */
	public void setWGAVersionCompliance(VersionCompliance wgaVersionCompliance) {
		_wgaVersionCompliance = wgaVersionCompliance;
	}

	/**
	 * Replaces the marker of the container (markers of its members are left alone).
	 */
	public void createMarkers(IContainer container) throws CoreException {

		container.deleteMarkers(ResourceIDs.MARKER_INVALID_CHARACTER, false, IResource.DEPTH_ZERO);

		String mediaKey = container.getName();
		if (!WGADesignStructureHelper.isValidModuleName(mediaKey)) {
			IMarker marker = container.createMarker(ResourceIDs.MARKER_INVALID_CHARACTER);
			marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
			marker.setAttribute(IMarker.MESSAGE, "Invalid media key '" + mediaKey + "': the folder name contains invalid characters.");
		}
	}

}
