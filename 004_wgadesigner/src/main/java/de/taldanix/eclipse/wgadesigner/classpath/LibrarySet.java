/*
 * Contract for an identified, named group of classpath entries that may declare dependency ids.
 */
package de.taldanix.eclipse.wgadesigner.classpath;

import org.eclipse.jdt.core.IClasspathEntry;

public interface LibrarySet {

	public String getId();
	
	public String getName();
	
	public IClasspathEntry[] getClasspathEntries();
	
	public String[] getDependencies();
	
}
