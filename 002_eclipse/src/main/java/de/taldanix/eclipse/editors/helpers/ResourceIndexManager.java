package de.taldanix.eclipse.editors.helpers;

import de.taldanix.eclipse.editors.Plugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.core.resources.IResourceProxyVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Index of the TML files of the workspace. The index is kept in a directory of its own (the plug-in
 * creates <state>/resourceManager for it) as the file INDEX_FILE, one workspace path per line.
 */
public class ResourceIndexManager {

	public static final String INDEX_FILE = "tmlfiles.index";

	private File _indexDir;

	/**
	 * @param indexDir the directory the index is written to, must exist
	 */
	public ResourceIndexManager(File indexDir) {
		_indexDir = indexDir;
	}

	/**
	 * Indexes the TML files (extension "tml", any case) of all open projects and writes the index,
	 * replacing the one of an earlier session. Plugin runs this in the job "Indexing TML-files".
	 */
	public void init() throws CoreException {

		final Set<String> tmlFiles = new TreeSet<String>();

		// Closed projects are not visited, their members are not accessible.
		ResourcesPlugin.getWorkspace().getRoot().accept(new IResourceProxyVisitor() {

			public boolean visit(IResourceProxy proxy) throws CoreException {
				if (proxy.getType() == IResource.FILE) {
					if (proxy.getName().toLowerCase().endsWith(".tml")) {
						tmlFiles.add(proxy.requestFullPath().toString());
					}
					return false;
				}
				return true;
			}

		}, IResource.NONE);

		Writer out = null;
		try {
			out = new OutputStreamWriter(new FileOutputStream(new File(_indexDir, INDEX_FILE)), StandardCharsets.UTF_8);
			for (String path : tmlFiles) {
				out.write(path);
				out.write("\n");
			}
			out.flush();
		}
		catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, Plugin.PLUGIN_ID, "Unable to write TML file index to '" + _indexDir.getPath() + "'.", e));
		}
		finally {
			if (out != null) {
				try {
					out.close();
				}
				catch (IOException e) {
				}
			}
		}
	}

}
