package de.taldanix.eclipse.utils;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Reports the bytes read from the wrapped stream to a progress monitor, one work unit per byte.
 * The task is begun on creation and done on close. Reading after the monitor was cancelled throws
 * {@link InputStreamCanceledException}.
 */
public class ProgressMonitorInputStream extends FilterInputStream {

	private IProgressMonitor _monitor;

	private String _taskName;

	/**
	 * @param size the expected number of bytes, or a value below 1 if unknown
	 */
	public ProgressMonitorInputStream(IProgressMonitor monitor, String taskName, long size, InputStream in) {
		super(in);
		_monitor = monitor;
		_taskName = taskName;
		_monitor.beginTask(taskName, size > 0 && size <= Integer.MAX_VALUE ? (int) size : IProgressMonitor.UNKNOWN);
	}

	@Override
	public int read() throws IOException {
		checkCanceled();
		int b = super.read();
		if (b != -1) {
			_monitor.worked(1);
		}
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		checkCanceled();
		int count = super.read(b, off, len);
		if (count > 0) {
			_monitor.worked(count);
		}
		return count;
	}

	@Override
	public void close() throws IOException {
		try {
			super.close();
		}
		finally {
			_monitor.done();
		}
	}

	private void checkCanceled() throws InputStreamCanceledException {
		if (_monitor.isCanceled()) {
			throw new InputStreamCanceledException("'" + _taskName + "' has been canceled.");
		}
	}

}
