/*
 * Names a design template that is stored as a zip resource inside the plugin, and reads its
 * template.properties lazily. getProperties copies the resource to a temporary file under the
 * plugin state location and opens it through a VFS zip path. It loads the properties, then closes
 * the zip file system and deletes the temporary file. Equality and hash use name and location
 * together.
 */
package de.taldanix.eclipse.wgadesigner.models;

import de.taldanix.eclipse.wgadesigner.WGADesignerPlugin;
import de.taldanix.utils.TemporaryFile;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;
import java.util.Properties;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.VFS;

public class DesignTemplate {
	
	public static final String PROP_DEFAULT_LANGUAGE = "DefaultLanguage";
	public static final String PROPERTIES_FILENAME = "template.properties";

	private String _name;
	private String _location;
	/**
	 * Cached after the first successful load; it stays null after a failure, so the next call
	 * tries again.
	 */
	private Properties _properties;
	
	
	public DesignTemplate(String name, String location) {
		
		_location = location;
		_name = name;
		
	}
	
	
	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public String getLocation() {
		return _location;
	}

	public void setLocation(String location) {
		_location = location;
	}
	
	public InputStream getContent() throws IOException {
		return WGADesignerPlugin.getDefault().getResourceAsStream(_location);
	}
	
	/**
	 * A zip with no template.properties gives empty Properties; null comes back only when loading
	 * threw.
	 */
	public Properties getProperties() {
		if (_properties == null) {

			TemporaryFile tempFile = null;
			FileObject property = null;
			try {

				// The plugin resource is copied to a real file so VFS can open it as a zip.
				tempFile = new TemporaryFile("template_" + _name, this.getContent(), WGADesignerPlugin.getDefault()
						.getStateLocation().toFile());
				property = VFS.getManager().resolveFile("zip:" + tempFile.getFile().toURI()  + "!" + PROPERTIES_FILENAME);

				if (property.exists()) {
					_properties = new Properties();
					InputStream in = null;
					try {
						in = property.getContent().getInputStream();
						_properties.load(in);
					}
					finally {
						if (in != null) {
							try {
								in.close();
							}
							catch (IOException e) {
							}
						}
					}
				}
				else {
					_properties = new Properties();
				}

			}
			catch (Exception e) {
				// Any failure in copying, opening or reading lands here; the finally block still
				// closes the zip and deletes the temporary file.
				_properties = null;
				WGADesignerPlugin.getDefault().logError(
						"Unable to load properties from template '" + _name + "'.", e);
			}
			finally {
				if (property != null) {
					try {
						VFS.getManager().closeFileSystem(property.getFileSystem());
					}
					catch (FileSystemException e) {
					}
				}
				if(tempFile != null) {
					tempFile.delete();
				}
			}
			
		}
		
		return _properties;
	}
	
	/**
	 * Compares location and name; hashCode uses the same two fields, so hash sets treat templates
	 * with equal name and location as one.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof DesignTemplate) {
			DesignTemplate f = (DesignTemplate) obj;
			if (f.getLocation().equals(_location) && f.getName().equals(_name)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		return Objects.hash(_name, _location);
	}
	
	

}
