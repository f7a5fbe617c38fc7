package de.taldanix.eclipse.editors.tml;

import org.eclipse.ui.editors.text.TextEditor;

/**
 * Text editor for TML modules (.tml). Its context menu has the id "#TMLEditorContext", which the
 * "create label" command is contributed to.
 */
public class TMLEditor extends TextEditor {

	public TMLEditor() {
		super();
		setEditorContextMenuId("#TMLEditorContext");
	}
}
