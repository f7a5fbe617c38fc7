package de.taldanix.eclipse.editors.all;

import de.taldanix.eclipse.editors.Plugin;
import de.taldanix.eclipse.editors.ResourceIDs;
import de.taldanix.eclipse.editors.tml.markers.TMLFileValidator;
import de.taldanix.wga.model.VersionCompliance;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.editors.text.IStorageDocumentProvider;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.IDocumentProvider;

/**
 * Marks the characters of a design file that its encoding cannot hold: bytes that were no
 * character of the encoding when the file was read, and characters WGADesignFileDocumentProvider
 * would refuse to save. Each run of such characters gets one marker
 * of type ResourceIDs.MARKER_INVALID_CHARACTER with line and character positions. The encoding is
 * the one the document provider chose for the file.
 */
public class InvalidEncodingMarkingHandler {

	private IDocumentProvider _documentProvider;

	private VersionCompliance _wgaVersionCompliance;

	public InvalidEncodingMarkingHandler() {
	}

	/**
	 * The provider the document was loaded with; its encoding for the file is checked against.
	 */
	public void setDocumentProvider(IDocumentProvider documentProvider) {
		_documentProvider = documentProvider;
	}

	/**
	 * The WGA version compliance of the file's design. It is kept only; no check depends on it yet.
	 */
	public void setWGAVersionCompliance(VersionCompliance wgaVersionCompliance) {
		_wgaVersionCompliance = wgaVersionCompliance;
	}

	/**
	 * Replaces the invalid character markers of the file by markers for the current document. If no
	 * encoding is known for the file or the encoding is not supported, the error is logged and the
	 * file keeps no such markers.
	 */
	public void createMarkers(IFile file, IDocument document) throws CoreException {

		file.deleteMarkers(ResourceIDs.MARKER_INVALID_CHARACTER, false, IResource.DEPTH_ZERO);

		String encoding = getEncoding(file);
		if (encoding == null) {
			Plugin.getDefault().logError("Unable to check characters of '" + file.getFullPath() + "': no encoding determined.");
			return;
		}
		CharsetEncoder encoder;
		try {
			encoder = Charset.forName(encoding).newEncoder();
		}
		catch (UnsupportedCharsetException | IllegalCharsetNameException e) {
			Plugin.getDefault().logError("Unable to check characters of '" + file.getFullPath() + "': unsupported encoding '" + encoding + "'.", e);
			return;
		}

		String content = document.get();
		int runStart = -1;
		int offset = 0;
		while (offset < content.length()) {
			// A surrogate pair is one character and is checked as a whole.
			int length = Character.charCount(content.codePointAt(offset));
			// U+FFFD stands for bytes that were no character of the encoding when the file was read.
			boolean invalid = content.charAt(offset) == '\uFFFD' || !encoder.canEncode(content.substring(offset, offset + length));
			if (invalid && runStart == -1) {
				runStart = offset;
			}
			else if (!invalid && runStart != -1) {
				createMarker(file, document, content, runStart, offset, encoding);
				runStart = -1;
			}
			offset += length;
		}
		if (runStart != -1) {
			createMarker(file, document, content, runStart, content.length(), encoding);
		}
	}

	/**
	 * The encoding the document provider reports for the file. WGADesignFileDocumentProvider
	 * reports the one encoding it chose for the file it opened.
	 */
	private String getEncoding(IFile file) {
		if (_documentProvider instanceof IStorageDocumentProvider) {
			IStorageDocumentProvider storageProvider = (IStorageDocumentProvider) _documentProvider;
			String encoding = storageProvider.getEncoding(new FileEditorInput(file));
			if (encoding == null) {
				encoding = storageProvider.getDefaultEncoding();
			}
			return encoding;
		}
		return null;
	}

	private void createMarker(IFile file, IDocument document, String content, int start, int end, String encoding) throws CoreException {
		TMLFileValidator.createMarker(file, document, ResourceIDs.MARKER_INVALID_CHARACTER, IMarker.SEVERITY_ERROR, start, end,
				"Character(s) '" + content.substring(start, end) + "' cannot be saved in the encoding '" + encoding + "' of this file.");
	}

}
