package de.taldanix.eclipse.editors.helpers;

import org.eclipse.jface.text.rules.ICharacterScanner;

/**
 * Passes reads and unreads on to the wrapped scanner and counts them, so that reset() can return
 * the scanner to where it was when the wrapper was created.
 */
public class CharacterScannerWrapper implements ICharacterScanner {

	private ICharacterScanner _scanner;

	/**
	 * Reads minus unreads since the wrapper was created.
	 */
	private int _readCount = 0;

	public CharacterScannerWrapper(ICharacterScanner scanner) {
		_scanner = scanner;
	}

	public char[][] getLegalLineDelimiters() {
		return _scanner.getLegalLineDelimiters();
	}

	public int getColumn() {
		return _scanner.getColumn();
	}

	public int read() {
		_readCount++;
		return _scanner.read();
	}

	public void unread() {
		_readCount--;
		_scanner.unread();
	}

	/**
	 * Undoes every read and unread done through the wrapper.
	 */
	public void reset() {
		while (_readCount > 0) {
			unread();
		}
		while (_readCount < 0) {
			read();
		}
	}
}
