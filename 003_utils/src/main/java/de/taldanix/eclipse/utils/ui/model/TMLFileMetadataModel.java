package de.taldanix.eclipse.utils.ui.model;

import de.taldanix.eclipse.utils.wga.WGADesignStructureHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

/**
 * The metadata of a TML module: whether it is direct accessible and browser cachable. It is kept in
 * the file "&lt;module&gt;.metadata.xml" beside the module "&lt;module&gt;.tml", written as a
 * java.util.Properties XML file (UTF-8) with the keys "directAccess" and "cachable", each "true"
 * or "false".
 */
public class TMLFileMetadataModel {

	private IFile _metadataFile;

	private boolean _directAccess = false;

	private boolean _cachable = false;

	public TMLFileMetadataModel(IFile tmlFile) {
		_metadataFile = WGADesignStructureHelper.getMetadataFile(tmlFile);
	}

	public void setDirectAccess(boolean directAccess) {
		_directAccess = directAccess;
	}

	public void setCachable(boolean cachable) {
		_cachable = cachable;
	}

	/**
	 * Writes the metadata file, creating it or replacing its content.
	 */
	public void saveChanges() throws IOException {
		Properties metadata = new Properties();
		metadata.setProperty(WGADesignStructureHelper.METADATA_DIRECT_ACCESS, String.valueOf(_directAccess));
		metadata.setProperty("cachable", String.valueOf(_cachable));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		metadata.storeToXML(out, "TML module metadata", "UTF-8");
		try {
			WGADesignStructureHelper.writeFile(_metadataFile, out.toByteArray());
		} catch (CoreException e) {
			throw new IOException("Unable to write metadata file " + _metadataFile.getFullPath(), e);
		}
	}
}
