package de.taldanix.eclipse.editors.tmlscript;

import de.taldanix.eclipse.editors.all.WGADesignFileDocumentProvider;

import org.eclipse.ui.editors.text.TextEditor;

/**
 * Text editor for TMLScript modules (.tmlscript, .js): "//" comments are coloured and the code
 * snippets are offered in content assist (see TMLScriptSourceViewerConfiguration).
 */
public class TMLScriptEditor extends TextEditor {

	public TMLScriptEditor() {
		super();
		// a provider of its own: it saves in the encoding of the one file it opened
		setDocumentProvider(new WGADesignFileDocumentProvider());
		setSourceViewerConfiguration(new TMLScriptSourceViewerConfiguration(getPreferenceStore()));
	}
}
