// Stand-in for the WGA library's de.taldanix.utils.TemporaryFile (the server product's library is not
// available); only the members the plug-ins call.
package de.taldanix.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * A copy of a stream in a file of the given name, inside a new folder of its own below the given
 * directory, so equal names never clash. The stream is read to its end and closed. The file and
 * its folder stay until delete().
 */
public class TemporaryFile {

	private File _file;

	public TemporaryFile(String name, InputStream in, File dir) throws IOException {
		File folder = Files.createTempDirectory(dir.toPath(), "tmp").toFile();
		_file = new File(folder, name);
		try {
			Files.copy(in, _file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		catch (IOException e) {
			delete();
			throw e;
		}
		finally {
			in.close();
		}
	}

	public File getFile() {
		return _file;
	}

	/**
	 * Deletes the file and its folder.
	 */
	public void delete() {
		_file.delete();
		_file.getParentFile().delete();
	}

}
