package de.taldanix.eclipse.editors.tml;

import de.taldanix.eclipse.dialogs.LabelingDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * "Create label": opens the LabelingDialog for the text selected in the active TML editor. The
 * dialog writes the label and replaces the selection by its label tag.
 */
public class CreateLabelHandler extends AbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		ITextEditor editor = (ITextEditor) HandlerUtil.getActiveEditorChecked(event);
		ITextSelection selection = (ITextSelection) editor.getSelectionProvider().getSelection();
		IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());

		new LabelingDialog(HandlerUtil.getActiveShellChecked(event), selection, document).open();
		return null;
	}
}
