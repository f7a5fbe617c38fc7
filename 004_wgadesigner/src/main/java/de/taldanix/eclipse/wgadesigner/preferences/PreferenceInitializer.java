/*
 * Registers default preference values when the platform asks for them. Design template defaults go
 * to the plug-in's design template store. Debugging flags, heap and permgen sizes in MB, and the
 * JMX and Tomcat ports go to the plug-in preference store under the keys from PreferenceConstants.
 * getDefaultTemplates is public and builds a new list on every call, so other pages can check
 * whether a template is one of the built-in ones.
 */
package de.taldanix.eclipse.wgadesigner.preferences;

import de.taldanix.eclipse.wgadesigner.WGADesignerPlugin;
import de.taldanix.eclipse.wgadesigner.models.DesignTemplate;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Class used to initialize default preference values.
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences
	 * ()
	 */
	public void initializeDefaultPreferences() {

		normalizeDesignTemplates();
		
		// setDefault on the template store and on the preference store only sets fallback values,
		// so values the user has already saved keep precedence.
		createDefaultDesignTemplates();

		IPreferenceStore store = WGADesignerPlugin.getDefault()
				.getPreferenceStore();
		store.setDefault(PreferenceConstants.JAVA_DEBUG, false);
		store.setDefault(PreferenceConstants.TMLSCRIPT_DEBUG, false);
		// Heap and permgen sizes are in MB, as the PreferenceConstants comments state: the heap
		// defaults to 128 to 256 MB and permgen to 64 to 128 MB.
		store.setDefault(PreferenceConstants.JAVA_MIN_HEAP_SIZE, 128);
		store.setDefault(PreferenceConstants.JAVA_MAX_HEAP_SIZE, 256);
		store.setDefault(PreferenceConstants.JAVA_MIN_PERMGEN_SIZE, 64);
		store.setDefault(PreferenceConstants.JAVA_MAX_PERMGEN_SIZE, 128);
		store.setDefault(PreferenceConstants.JMX_PORT, 1557);
		
		store.setDefault(PreferenceConstants.TOMCAT_SERVER_PORT, 8005);
		store.setDefault(PreferenceConstants.TOMCAT_HTTP_PORT, 8080);
		store.setDefault(PreferenceConstants.TOMCAT_REDIRECT_PORT, 8443);
		
		
		
	}

	private void normalizeDesignTemplates() {
	}
	
	/**
	 * Returns three templates in a fixed order: empty, website-sample and application-sample. Each
	 * pairs a name with a zip path under resources/templates. The list is new on each call, so
	 * callers may change it.
	 */
	public static List<DesignTemplate> getDefaultTemplates() {
		
		List<DesignTemplate> templates = new ArrayList<DesignTemplate>();
		
		DesignTemplate emptyTemplate = new DesignTemplate("empty",
				"resources/templates/empty.zip");
		templates.add(emptyTemplate);

		DesignTemplate webSampleTemplate = new DesignTemplate(
				"website-sample", "resources/templates/cms-sample.zip");
		templates.add(webSampleTemplate);

		DesignTemplate appTemplate = new DesignTemplate("application-sample",
				"resources/templates/app-sample.zip");
		templates.add(appTemplate);

		return templates;
		
	}
	
	@SuppressWarnings("unchecked")
	private void createDefaultDesignTemplates() {

		// The built-in list becomes the store's default bean list, which the templates page
		// restores in performDefaults.
		WGADesignerPlugin.getDefault().getDesignTemplateStore().setDefault(getDefaultTemplates());		
	}
}
