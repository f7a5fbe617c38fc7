package de.taldanix.eclipse.editors.helpers;

import de.taldanix.eclipse.editors.Plugin;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Replaces the text selected in the active editor, taken when the handler is created, by a label
 * tag: &lt;tml:label key="..."/&gt;, with file="..." before the key when a label file name is set.
 */
public class LabelTagReplaceHandler {

	private IDocument _document;

	private String _labelFileName;

	private ITextSelection _selection;

	public LabelTagReplaceHandler(IDocument document, String labelFileName) {
		_document = document;
		_labelFileName = labelFileName;
		ITextEditor editor = (ITextEditor) Plugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		_selection = (ITextSelection) editor.getSelectionProvider().getSelection();
	}

	/**
	 * The label file name without extension, e.g. "general"; "" leaves the file attribute out.
	 */
	public void setLabelFileName(String labelFileName) {
		_labelFileName = labelFileName;
	}

	/**
	 * Replaces the selection by the label tag of the given key, e.g.
	 * &lt;tml:label file="general" key="nav.home"/&gt;.
	 */
	public void replace(String labelKey) throws BadLocationException {
		StringBuffer tag = new StringBuffer("<tml:label");
		if (_labelFileName != null && !_labelFileName.equals("")) {
			tag.append(" file=\"").append(_labelFileName).append("\"");
		}
		tag.append(" key=\"").append(labelKey).append("\"/>");
		_document.replace(_selection.getOffset(), _selection.getLength(), tag.toString());
	}
}
