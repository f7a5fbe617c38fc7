package de.taldanix.eclipse.wgadesigner.models;

import de.taldanix.eclipse.wgadesigner.natures.WGARuntime;
import de.taldanix.wga.model.Model;

import java.io.IOException;

/**
 * Model of the runtime editor: the runtime it shows. The status page reads the runtime's state and
 * its WGA configuration itself, so the model holds no data of its own.
 */
public class WGARuntimeConfigurationModel extends Model {

	private WGARuntime _wgaRuntime;

	public WGARuntimeConfigurationModel(WGARuntime wgaRuntime) {
		_wgaRuntime = wgaRuntime;
	}

	public WGARuntime getWgaRuntime() {
		return _wgaRuntime;
	}

	/**
	 * Nothing to read again: the page reads the configuration on each refresh.
	 */
	public void reload() throws IOException {
	}

}
