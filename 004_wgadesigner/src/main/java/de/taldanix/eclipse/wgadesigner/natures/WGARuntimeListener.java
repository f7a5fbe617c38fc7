package de.taldanix.eclipse.wgadesigner.natures;

import de.taldanix.wga.config.WGAConfiguration;

/**
 * Listener of a WGA runtime, told on the display thread when the runtime's WGA configuration file
 * changed in the workspace.
 */
public interface WGARuntimeListener {

    /**
     * @param config the configuration as it is now, null if it is gone or cannot be read
     */
    public void wgaConfigurationChanged(WGAConfiguration config);

}
