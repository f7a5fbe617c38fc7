/*
 * Holds the saved source attachment path and extra classpath attributes for one library. Instances
 * live in the plugin's preference-backed bean map, keyed by library path.
 */
package de.taldanix.eclipse.wgadesigner.classpath;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathAttribute;

public class LibraryClasspathEntryInformation {

	private IPath _sourcePath;
	private IClasspathAttribute[] _attributes;

	public IPath getSourcePath() {
	
		return _sourcePath;
	}

	
	public void setSourcePath(IPath sourcePath) {
	
		this._sourcePath = sourcePath;
	}


	/**
	 * Never returns null, so the result can go straight into JavaCore.newLibraryEntry when no
	 * attributes were stored.
	 */
	public IClasspathAttribute[] getAttributes() {
		if (_attributes == null) {
			return new IClasspathAttribute[0];
		}
		return _attributes;
	}


	public void setAttributes(IClasspathAttribute[] attributes) {
		_attributes = attributes;
	}
	
}
