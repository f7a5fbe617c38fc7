/*
 * Reports every design resource as valid for its content type without reading the stream or the
 * reader, and sets the charset property of the description to null in both variants.
 */
package de.taldanix.eclipse.editors.all;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.ITextContentDescriber;

public class WGADesignResourceContentTypeDescriber implements ITextContentDescriber {

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.content.IContentDescriber#describe(java.io.InputStream,
	 * org.eclipse.core.runtime.content.IContentDescription)
	 */
	public int describe(InputStream contents, IContentDescription description) throws IOException {
		if (description != null) {
			description.setProperty(IContentDescription.CHARSET, null);
		}
		return ITextContentDescriber.VALID;
	}

	public int describe(Reader contents, IContentDescription description) throws IOException {
		if (description != null) {
			description.setProperty(IContentDescription.CHARSET, null);
		}
		return ITextContentDescriber.VALID;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.content.IContentDescriber#getSupportedOptions()
	 */
	public QualifiedName[] getSupportedOptions() {
		// Declaring the charset option makes the charset property part of what describe handles,
		// and both describe methods then leave it null.
		return new QualifiedName[]{IContentDescription.CHARSET};
	}
}
