package de.taldanix.eclipse.editors.tml;

import de.taldanix.eclipse.editors.all.WGADesignFileDocumentProvider;

import org.eclipse.ui.editors.text.TextEditor;

/**
 * Text editor for TML modules (.tml). Its context menu has the id "#TMLEditorContext", which the
 * "create label" command is contributed to.
 */
public class TMLEditor extends TextEditor {

	public TMLEditor() {
		super();
		// a provider of its own: it saves in the encoding of the one file it opened
		setDocumentProvider(new WGADesignFileDocumentProvider());
		setEditorContextMenuId("#TMLEditorContext");
	}
}
