/*
 * Sets default preference values. Both export locations default to the user's home directory, or
 * an empty string if that property is missing. The code snippet store defaults to an if snippet
 * and a try-catch snippet. Everything goes through Plugin.getDefault, so the shared instance must
 * already be set.
 */
package de.taldanix.eclipse.editors;

import de.taldanix.eclipse.editors.models.Snippet;
import de.taldanix.eclipse.editors.tmlscript.snippets.IFSnippet;
import de.taldanix.eclipse.editors.tmlscript.snippets.TryCatchSnippet;

import java.util.Arrays;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

public class PreferenceInitializer extends AbstractPreferenceInitializer {

	public PreferenceInitializer() {
		super();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
	 */
	public void initializeDefaultPreferences() {
		Plugin.getDefault().getPreferenceStore().setDefault(Preferences.PLUGIN_EXPORT_LOCATION, System.getProperty("user.home", ""));
		Plugin.getDefault().getPreferenceStore().setDefault(Preferences.DESIGN_EXPORT_LOCATION, System.getProperty("user.home", ""));
		// the code snippets offered by the TMLScript editor
		Plugin.getDefault().getCodeSnippetStore().setDefault(Arrays.<Snippet>asList(new IFSnippet(), new TryCatchSnippet()));
	}

}
