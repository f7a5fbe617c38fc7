package de.taldanix.eclipse.editors.tmlscript;

import org.eclipse.ui.editors.text.TextEditor;

/**
 * Text editor for TMLScript modules (.tmlscript, .js): "//" comments are coloured and the code
 * snippets are offered in content assist (see TMLScriptSourceViewerConfiguration).
 */
public class TMLScriptEditor extends TextEditor {

	public TMLScriptEditor() {
		super();
		setSourceViewerConfiguration(new TMLScriptSourceViewerConfiguration(getPreferenceStore()));
	}
}
