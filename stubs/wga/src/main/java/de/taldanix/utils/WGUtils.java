// Stand-in for the WGA library's de.taldanix.utils.WGUtils (the server product's library is not
// available); only the members the plug-ins call.
package de.taldanix.utils;

import java.io.File;

public class WGUtils {

	/**
	 * Deletes a file, or a directory with everything below it.
	 */
	public static void delTree(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					delTree(child);
				}
			}
		}
		file.delete();
	}

}
