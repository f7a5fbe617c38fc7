package de.taldanix.eclipse.utils;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the utils plug-in.
 */
public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "de.taldanix.eclipse.plugins.WGAEclipseUtils";

	private static Activator plugin;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * Logs an error to the Eclipse log.
	 *
	 * @param message the message
	 * @param e the cause, may be null
	 */
	public void logError(String message, Throwable e) {
		getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, message, e));
	}
}
