/*
 * Key names used in the plug-in's preference store; the export locations get defaults in
 * PreferenceInitializer, and CODE_SNIPPETS holds the stored snippet list.
 */
package de.taldanix.eclipse.editors;

public interface Preferences {

    public static final String PLUGIN_EXPORT_LOCATION = "pluginExportLocation";
    public static final String DESIGN_EXPORT_LOCATION = "designExportLocation";
    public static final String PLUGIN_EXPORT_TYPE = "pluginExportType";
    public static final String CODE_SNIPPETS = "codeSnippets";
    public static final String LAST_SELECTED_LABELFILE = "lastSelectedLabelFile";
    public static final String LAST_SELECTED_LABELCHECKPREFIX = "lastSelectedLabelCheckPrefix";
    public static final String LAST_SELECTED_LABELPREFIX = "lastSelectedLabelprefix";

}
