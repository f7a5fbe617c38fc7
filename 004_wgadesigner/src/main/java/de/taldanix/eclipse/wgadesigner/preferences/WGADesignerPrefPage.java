package de.taldanix.eclipse.wgadesigner.preferences;

import de.taldanix.eclipse.wgadesigner.WGADesignerPlugin;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * This class represents a preference page that is contributed to the Preferences dialog. By
 * subclassing <samp>FieldEditorPreferencePage</samp>, we can use the field support built into JFace that allows
 * us to create a page that is small and knows how to save, restore and apply itself.
 * <p>
 * This page is used to modify preferences only. They are stored in the preference store that belongs to
 * the main plug-in class. That way, preferences can be accessed directly via the preference store.
 */

public class WGADesignerPrefPage extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage {

	/**
	 * Constructor
	 */
	public WGADesignerPrefPage() {
		// GRID lays out each field editor as a label and a control in columns.
		super(GRID);
		// Shares the plug-in store, so these fields edit the same keys whose defaults
		// PreferenceInitializer sets. An unset key shows its default, for example 8080 for the
		// HTTP port.
		setPreferenceStore(WGADesignerPlugin.getDefault().getPreferenceStore());
		setDescription("This page allows the configuration of global runtime settings.");
	}

	/**
	 * Creates the field editors. Field editors are abstractions of the common GUI blocks needed to
	 * manipulate various types of preferences. Each field editor knows how to save and restore itself.
	 */
	protected void createFieldEditors() {
		
		// IntegerFieldEditor accepts only whole numbers, from 0 upward by default. Ports are
		// entered as plain numbers, and the heap and permgen fields below are in MB, so 256 means
		// 256 MB.
		addField(new IntegerFieldEditor(PreferenceConstants.TOMCAT_SERVER_PORT,
				"Tomcat server port:", getFieldEditorParent()));
		addField(new IntegerFieldEditor(PreferenceConstants.TOMCAT_HTTP_PORT,
				"Tomcat HTTP port:", getFieldEditorParent()));
		addField(new IntegerFieldEditor(PreferenceConstants.TOMCAT_REDIRECT_PORT,
				"Tomcat redirect port:", getFieldEditorParent()));
		// The DEFAULT style shows a checkbox with its label. The value is stored as a boolean
		// under the key.
		addField(new BooleanFieldEditor(PreferenceConstants.TMLSCRIPT_DEBUG,
				"enable TML-Script debugger", BooleanFieldEditor.DEFAULT, getFieldEditorParent()));
		addField(new BooleanFieldEditor(PreferenceConstants.JAVA_DEBUG,
				"enable Java debugging", BooleanFieldEditor.DEFAULT, getFieldEditorParent()));
		addField(new IntegerFieldEditor(PreferenceConstants.JAVA_MIN_HEAP_SIZE,
				"Minimum Java heap size (in MB):", getFieldEditorParent()));
		addField(new IntegerFieldEditor(PreferenceConstants.JAVA_MAX_HEAP_SIZE,
				"Maximum Java heap size (in MB):", getFieldEditorParent()));
		addField(new IntegerFieldEditor(PreferenceConstants.JAVA_MIN_PERMGEN_SIZE,
				"Minimum Java permgen size (in MB):", getFieldEditorParent()));
		addField(new IntegerFieldEditor(PreferenceConstants.JAVA_MAX_PERMGEN_SIZE,
				"Maximum Java permgen size (in MB):", getFieldEditorParent()));
		addField(new IntegerFieldEditor(PreferenceConstants.JMX_PORT,
				"Java Management Extensions port:", getFieldEditorParent()));
		
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) {
	}

}
