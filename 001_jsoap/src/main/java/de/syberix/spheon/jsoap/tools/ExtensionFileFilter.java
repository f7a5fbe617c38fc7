/*
 * Swing file chooser filter that always accepts directories and accepts files by the text after
 * their last dot, or every file while no extension is registered.
 */
package de.syberix.spheon.jsoap.tools;

import java.io.File;

import javax.swing.filechooser.FileFilter;

class ExtensionFileFilter extends FileFilter {
	private String desc = "*.*";
	private java.util.HashSet extensions = new java.util.HashSet();
	
	public ExtensionFileFilter() {
	}
	
	public void addExtension(String extension) {
		extensions.add(extension);
	}
	
	public boolean accept(File f) {
		if (f.isDirectory())
			return true;
		if (!extensions.isEmpty()) {
			int extIdx = f.getName().lastIndexOf( "." );
			if( extIdx < 0 ) return(false);
			// Matched without the dot and with exact case; "lib.tar.gz" yields "gz".
			String ext = f.getName().substring(extIdx+1 );
			if( extensions.contains( ext ) )
				return(true);
			else
				return(false);
		}
		return true;
	}
	
	public String getDescription() {
		return desc;
	}
	
	public void setDescription(String desc) {
		this.desc = desc;
	}
}
