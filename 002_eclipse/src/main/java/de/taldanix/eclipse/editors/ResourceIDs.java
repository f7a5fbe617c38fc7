package de.taldanix.eclipse.editors;

/**
 * Fixed string identifiers for editors, editor pages, wizards, builders, markers, a preference
 * page and a button. Lookups compare the whole string exactly, so renaming one breaks every lookup
 * and every stored marker that uses the old value. Unlike the others,
 * EDITORPAGE_WGA_DESIGN_MAPPINGS has the prefix "de.taldanix.eclipse.wgadesigner", not
 * "de.taldanix.eclipse.ids".
 */
public interface ResourceIDs {
    public static final String EDITOR_TML = "de.taldanix.eclipse.ids.editors.TMLEditor";
    public static final String EDITOR_WGA_DESIGN = "de.taldanix.eclipse.ids.editors.WGADesignEditor";
    public static final String EDITOR_TMLSCRIPT = "de.taldanix.eclipse.ids.editors.TMLScriptEditor";
    
    public static final String EDITORPAGE_WGA_DESIGN_MAPPINGS = "de.taldanix.eclipse.wgadesigner.pages.MappingsConfigurationPage";
    public static final String EDITORPAGE_WGA_DESIGN_PLUGINCONFIGURATION = "de.taldanix.eclipse.ids.editors.WGADesignEditor.pages.PluginConfigurationPage";
    
    public static final String WIZARD_EXPORT_WGA_PLUGIN_LOCAL = "de.taldanix.eclipse.ids.wizards.ExportWGAPluginLocal";
    public static final String WIZARD_EXPORT_WGA_DESIGN_LOCAL = "de.taldanix.eclipse.ids.wizards.ExportWGADesignLocal";
    public static final String WIZARD_NEW_WGA_PORTLET = "de.taldanix.eclipse.ids.wizards.NewWGAPortlet";
    
    public static final String BUILDER_WGA_DESIGNRESOURCE_VALIDATOR = "de.taldanix.eclipse.ids.builders.WGADesignResourceValidator";
    public static final String BUILDER_TMLFILE_VALIDATOR = "de.taldanix.eclipse.ids.builders.TMLFileValidator";
    
    public static final String MARKER_TML_REFERENCES = "de.taldanix.eclipse.ids.markers.tml.ReferenceValidator";
    public static final String PREFERENCES_PAGE_CODE_SNIPPETS = "de.taldanix.eclipse.ids.preferences.CodeSnippets";
    public static final String BUTTON_IN_DESIGNPLUGIN_EDITOR = "de.taldanix.eclipse.ids.buttons.ButtonInDesinPluginEditor";
    public static final String MARKER_TML_LABEL = "de.taldanix.eclipse.ids.markers.tml.MissingLabel";
    public static final String MARKER_INVALID_CHARACTER = "de.taldanix.eclipse.ids.markers.encoding.InvalidCharacter";
    public static final String MARKER_TML_DESIGNDB_REFERENCE = "de.taldanix.eclipse.ids.markers.tml.DesignDBReference";
    
}
