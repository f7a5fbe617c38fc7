package de.taldanix.eclipse.utils;

import java.io.IOException;

/**
 * Thrown by {@link ProgressMonitorInputStream} when the user cancels its progress monitor.
 */
public class InputStreamCanceledException extends IOException {

	private static final long serialVersionUID = 1L;

	public InputStreamCanceledException(String message) {
		super(message);
	}

}
