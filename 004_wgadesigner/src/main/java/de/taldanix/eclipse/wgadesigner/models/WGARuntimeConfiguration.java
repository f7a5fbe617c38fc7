package de.taldanix.eclipse.wgadesigner.models;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The designer's settings of a WGA runtime, kept in the runtime project's configuration file
 * (WGARuntime.CONFIG_FILE) as properties: the WGA distribution (the name of a deployment) the
 * runtime runs.
 */
public class WGARuntimeConfiguration {

	private static final String PROP_WGA_DISTRIBUTION = "wgaDistribution";

	private String _wgaDistribution;

	public String getWgaDistribution() {
		return _wgaDistribution;
	}

	public void setWgaDistribution(String wgaDistribution) {
		_wgaDistribution = wgaDistribution;
	}

	public void load(InputStream in) throws IOException {
		Properties props = new Properties();
		props.load(in);
		_wgaDistribution = props.getProperty(PROP_WGA_DISTRIBUTION);
	}

	public void store(OutputStream out) throws IOException {
		Properties props = new Properties();
		// An unset distribution is left out rather than stored empty.
		if (_wgaDistribution != null) {
			props.setProperty(PROP_WGA_DISTRIBUTION, _wgaDistribution);
		}
		props.store(out, "WGA runtime configuration");
	}

}
