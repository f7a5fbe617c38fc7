package de.taldanix.eclipse.editors;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

public class PreferenceInitializer extends AbstractPreferenceInitializer {

	public PreferenceInitializer() {
		super();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
	 */
	public void initializeDefaultPreferences() {
		// This depends on Plugin.getDefault() already being set by init. Both export locations
		// default to user.home, or to "" when that property is absent.
		Plugin.getDefault().getPreferenceStore().setDefault(Preferences.PLUGIN_EXPORT_LOCATION, System.getProperty("user.home", ""));
		Plugin.getDefault().getPreferenceStore().setDefault(Preferences.DESIGN_EXPORT_LOCATION, System.getProperty("user.home", ""));
	}

}
