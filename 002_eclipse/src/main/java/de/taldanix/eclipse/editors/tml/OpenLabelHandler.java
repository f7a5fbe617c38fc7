/*
 * Finds the label tag under the caret of the active editor and opens its label file at the tag's
 * key. The caret's line is matched with TMLFileValidator.TAG. parseAttributes splits the matched
 * tag's attributes, and getLabelFile turns the file attribute (default "general") into the
 * properties file of the design's development language. Plugin.openLabelEditor then shows that
 * file.
 */
package de.taldanix.eclipse.editors.tml;

import de.taldanix.eclipse.editors.Plugin;
import de.taldanix.eclipse.editors.tml.markers.TMLFileValidator;
import de.taldanix.eclipse.utils.wga.WGADesignStructureHelper;

import java.util.Map;
import java.util.regex.Matcher;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * "Open label": opens the label file of the label tag at the caret of the active TML editor
 * (files/labels_&lt;development language&gt;/&lt;file, default general&gt;.properties) at its key.
 */
public class OpenLabelHandler extends AbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		ITextEditor editor = (ITextEditor) HandlerUtil.getActiveEditorChecked(event);
		IFile file = ((IFileEditorInput) editor.getEditorInput()).getFile();
		IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
		// Only the selection's offset is used, so with a range selected the caret counts as its
		// start.
		int caret = ((ITextSelection) editor.getSelectionProvider().getSelection()).getOffset();
		try {
			IRegion line = document.getLineInformationOfOffset(caret);
			// Only the caret's line is matched, so a tag broken over several lines is never found.
			Matcher tag = TMLFileValidator.TAG.matcher(document.get(line.getOffset(), line.getLength()));
			while (tag.find()) {
				// Match offsets are relative to the line, hence the added line offset. With the
				// line at 100 and a tag matched at 4 to 30, carets 104 to 130 hit, including the
				// caret right after ">". Include tags are skipped.
				if (tag.group(1).equalsIgnoreCase("label") && line.getOffset() + tag.start() <= caret && caret <= line.getOffset() + tag.end()) {
					Map<String, String> attributes = TMLFileValidator.parseAttributes(tag.group(2));
					String key = attributes.get("key");
					IFile labelFile = TMLFileValidator.getLabelFile(new WGADesignStructureHelper(file), attributes.get("file"));
					// Without a key nothing opens, but the first label tag under the caret still
					// ends the search.
					if (key != null) {
						Plugin.getDefault().openLabelEditor(labelFile, key);
					}
					return null;
				}
			}
		} catch (BadLocationException e) {
			throw new ExecutionException("Unable to read the label tag.", e);
		} catch (CoreException e) {
			throw new ExecutionException("Unable to find the label file.", e);
		}
		// No label tag under the caret, so the command does nothing.
		return null;
	}
}
