package de.taldanix.eclipse.wgadesigner;

import java.io.File;

/**
 * Prepares the plug-in's resources: the bundle root (the plug-in is installed unpacked, so its
 * resources/ folder is read as files through FileLocator) and the plug-in's state location, which
 * init creates if missing. Nothing else is read through this class.
 */
public class ResourceManager {

	public void init(File bundleRoot, File stateDir) {
		if (!stateDir.exists()) {
			stateDir.mkdirs();
		}
	}

}
