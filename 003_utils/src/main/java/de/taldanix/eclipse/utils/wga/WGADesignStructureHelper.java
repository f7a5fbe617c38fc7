package de.taldanix.eclipse.utils.wga;

import de.taldanix.eclipse.utils.Activator;
import de.taldanix.eclipse.utils.WorkbenchUtils;
import de.taldanix.wga.model.VersionCompliance;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.w3c.dom.NodeList;

/**
 * Knows the folder structure of a WGA design. A design folder is a container holding the design
 * configuration file syncinfo.xml. Below it:
 * <ul>
 * <li>tml/&lt;media key&gt;/... - TML modules (.tml), each folder directly below tml is a media key
 * container; a module's metadata lies beside it in &lt;module&gt;.metadata.xml (UTF-8)</li>
 * <li>scripts/&lt;type&gt;/... - script modules, type one of css, js, tmlscript, vbs, xml</li>
 * <li>files/... - file containers; files/labels_&lt;language&gt;/&lt;name&gt;.properties are the
 * label files (ISO-8859-1)</li>
 * </ul>
 * The development language and the "sort label files" flag are persistent properties of the
 * design folder. Static methods find the design of any resource; an instance works on the design
 * of the resource it was created with.
 */
public class WGADesignStructureHelper {

	private static final String SYNCINFO_FILE = "syncinfo.xml";

	private static final String FOLDER_TML = "tml";

	private static final String FOLDER_SCRIPTS = "scripts";

	private static final String FOLDER_FILES = "files";

	private static final String LABEL_FOLDER_PREFIX = "labels_";

	private static final String LABEL_FILE_EXTENSION = "properties";

	/**
	 * The file that makes a folder a dirlink: its attribute "location" is the absolute path of the
	 * directory the folder stands for, e.g. &lt;dirlink location="/home/me/designs/shop"/&gt;.
	 */
	public static final String DIRLINK_FILE = "dirlink.xml";

	private static final String METADATA_FILE_SUFFIX = ".metadata.xml";

	/** key of the metadata property telling whether a TML module may be requested directly */
	public static final String METADATA_DIRECT_ACCESS = "directAccess";

	private static final List<String> SCRIPT_TYPES = Arrays.asList("css", "js", "tmlscript", "vbs", "xml");

	/** element of syncinfo.xml holding the design encoding */
	private static final String SYNCINFO_DESIGN_ENCODING = "designEncoding";

	/** element of syncinfo.xml holding the version compliance, e.g. 5.2 */
	private static final String SYNCINFO_VERSION_COMPLIANCE = "versionCompliance";

	private static final String DEFAULT_DEVELOPMENT_LANGUAGE = "de";

	private static final QualifiedName PROP_DEVELOPMENT_LANGUAGE = new QualifiedName(Activator.PLUGIN_ID, "developmentLanguage");

	private static final QualifiedName PROP_SORT_LABEL_FILES = new QualifiedName(Activator.PLUGIN_ID, "sortLabelFiles");

	private IResource _resource;

	private IContainer _designRoot;

	/**
	 * @param resource the design folder itself or any resource below it
	 */
	public WGADesignStructureHelper(IResource resource) {
		_resource = resource;
		_designRoot = findDesignRoot(resource);
	}

	/**
	 * The design folder, null if the resource belongs to no design.
	 */
	public IContainer getDesignRoot() {
		return _designRoot;
	}

	/**
	 * The design configuration file syncinfo.xml.
	 */
	public IFile getSyncInfo() {
		return _designRoot.getFile(new Path(SYNCINFO_FILE));
	}

	/**
	 * The folder "files" of the design, which holds the file containers and label folders.
	 */
	public IFolder getFileContainerRoot() {
		return _designRoot.getFolder(new Path(FOLDER_FILES));
	}

	/**
	 * The encoding of the design's files: the designEncoding of syncinfo.xml, else the Eclipse
	 * default charset of the design folder (of the resource when it is in no design).
	 */
	public String determineDesignEncoding() {
		if (_designRoot != null) {
			String encoding = readSyncInfoValue(_designRoot, SYNCINFO_DESIGN_ENCODING);
			if (encoding != null) {
				return encoding;
			}
		}
		try {
			if (_designRoot != null) {
				return _designRoot.getDefaultCharset();
			}
			else if (_resource instanceof IFile) {
				return ((IFile) _resource).getCharset();
			}
			else {
				return ((IContainer) _resource).getDefaultCharset();
			}
		}
		catch (CoreException e) {
			Activator.getDefault().logError("Unable to determine the encoding of '" + _resource.getFullPath() + "'.", e);
			return "UTF-8";
		}
	}

	/**
	 * The languages of the design's label folders files/labels_&lt;language&gt;, sorted.
	 */
	public Collection<String> getAvailableLabelLanguages() throws CoreException {
		List<String> languages = new ArrayList<String>();
		IFolder fileContainerRoot = getFileContainerRoot();
		if (fileContainerRoot.exists()) {
			for (IResource member : fileContainerRoot.members()) {
				if (member instanceof IFolder && member.getName().startsWith(LABEL_FOLDER_PREFIX)) {
					languages.add(member.getName().substring(LABEL_FOLDER_PREFIX.length()));
				}
			}
		}
		Collections.sort(languages);
		return languages;
	}

	/**
	 * The stored development language; without one the first available label language, else "de".
	 */
	public String getDevelopmentLanguage() throws CoreException {
		String language = _designRoot.getPersistentProperty(PROP_DEVELOPMENT_LANGUAGE);
		if (language == null) {
			Collection<String> available = getAvailableLabelLanguages();
			language = available.isEmpty() ? DEFAULT_DEVELOPMENT_LANGUAGE : available.iterator().next();
		}
		return language;
	}

	public void setDevelopmentLanguage(String language) throws CoreException {
		_designRoot.setPersistentProperty(PROP_DEVELOPMENT_LANGUAGE, language);
	}

	/**
	 * Whether label files are rewritten sorted when a label is added; false unless set.
	 */
	public boolean isSortLabelFiles() {
		try {
			return Boolean.parseBoolean(_designRoot.getPersistentProperty(PROP_SORT_LABEL_FILES));
		}
		catch (CoreException e) {
			Activator.getDefault().logError("Unable to read the label file setting of design '" + _designRoot.getFullPath() + "'.", e);
			return false;
		}
	}

	public void setSortLabelFiles(boolean sort) throws CoreException {
		_designRoot.setPersistentProperty(PROP_SORT_LABEL_FILES, Boolean.toString(sort));
	}

	/**
	 * The label files (.properties) directly in the given label folder.
	 */
	public Set<IFile> getLabelFiles(IFolder labelFolder) throws CoreException {
		Set<IFile> files = new HashSet<IFile>();
		for (IResource member : labelFolder.members()) {
			if (member instanceof IFile && LABEL_FILE_EXTENSION.equalsIgnoreCase(member.getFileExtension())) {
				files.add((IFile) member);
			}
		}
		return files;
	}

	/**
	 * Adds key=value to the label file, creating the file and its folders if needed. With "sort
	 * label files" set the whole file is rewritten sorted (SortedProperties), otherwise the line is
	 * appended. Failures are logged.
	 */
	public void createLabel(IFile labelFile, String key, String value) {
		try {
			byte[] content;
			if (isSortLabelFiles()) {
				SortedProperties labels = new SortedProperties();
				labels.putAll(loadLabel(labelFile));
				labels.put(key, value);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				labels.store(out, null);
				content = out.toByteArray();
			}
			else {
				StringBuilder text = new StringBuilder();
				if (labelFile.exists()) {
					text.append(new String(readContent(labelFile), "ISO-8859-1"));
					if (text.length() > 0 && text.charAt(text.length() - 1) != '\n') {
						text.append("\n");
					}
				}
				text.append(LabelFileEncodingHelper.saveConvert(key, true)).append("=").append(LabelFileEncodingHelper.saveConvert(value, false)).append("\n");
				content = text.toString().getBytes("ISO-8859-1");
			}

			writeFile(labelFile, content);
		}
		catch (CoreException e) {
			Activator.getDefault().logError("Unable to create label '" + key + "' in '" + labelFile.getFullPath() + "'.", e);
		}
		catch (IOException e) {
			Activator.getDefault().logError("Unable to create label '" + key + "' in '" + labelFile.getFullPath() + "'.", e);
		}
	}

	/**
	 * Whether the file belongs to this helper's design (compared by file system location, so a
	 * design reached through another workspace path counts as the same).
	 */
	public boolean isWGADesignResourceOfCurrentDesign(IFile file) {
		IContainer fileDesign = findDesignRoot(file);
		return _designRoot != null && fileDesign != null && _designRoot.getLocation().equals(fileDesign.getLocation());
	}

	/**
	 * A design folder is a container holding syncinfo.xml; null is none.
	 */
	public static boolean isDesignFolder(IContainer container) {
		return container != null && container.getType() != IResource.ROOT && container.getFile(new Path(SYNCINFO_FILE)).exists();
	}

	/**
	 * Whether the resource is a design folder or lies below one.
	 */
	public static boolean isWGADesignResource(IResource resource) {
		return findDesignRoot(resource) != null;
	}

	/**
	 * A media key container is a folder directly below the "tml" folder of a design, e.g. tml/html.
	 */
	public static boolean isMediaKeyContainer(IContainer container) {
		IContainer parent = container.getParent();
		return container instanceof IFolder && parent instanceof IFolder && parent.getName().equals(FOLDER_TML) && isDesignFolder(parent.getParent());
	}

	/**
	 * TML modules go into a media key container or a folder below it.
	 */
	public static boolean isValidTMLLocation(IContainer container) {
		return findMediaKeyContainer(container) != null;
	}

	/**
	 * A portlet is a folder of TML modules, so it goes where TML modules go.
	 */
	public static boolean isValidPortletLocation(IContainer container) {
		return isValidTMLLocation(container);
	}

	/**
	 * Script modules go into a script type folder (scripts/&lt;type&gt;) or a folder below it.
	 */
	public static boolean isValidScriptLocation(IContainer container) {
		return getScriptTypeOf(container) != null;
	}

	/**
	 * The script type of the container: the name of the scripts/&lt;type&gt; folder it is or lies
	 * in (css, js, tmlscript, vbs, xml), null outside one.
	 */
	public static String getScriptTypeOf(IContainer container) {
		IContainer current = container;
		while (current instanceof IFolder) {
			IContainer parent = current.getParent();
			if (parent instanceof IFolder && parent.getName().equals(FOLDER_SCRIPTS) && isDesignFolder(parent.getParent())) {
				return SCRIPT_TYPES.contains(current.getName()) ? current.getName() : null;
			}
			current = parent;
		}
		return null;
	}

	/**
	 * Module and portlet names consist of letters, digits, '_', '-' and '.'.
	 */
	public static boolean isValidModuleName(String name) {
		return WorkbenchUtils.isValidResourceName(name);
	}

	/**
	 * A dirlink folder stands for a design kept elsewhere: a folder holding dirlink.xml, which
	 * names the target.
	 */
	public static boolean isDirlinkFolder(IFolder folder) {
		return folder.getFile(new Path(DIRLINK_FILE)).exists();
	}

	/**
	 * Whether the TML module may be requested directly by URL: property directAccess of its
	 * metadata file &lt;module&gt;.metadata.xml (java.util.Properties XML) beside it; no metadata
	 * means no.
	 */
	public static boolean isDirectAccess(IFile tmlFile) {
		IFile metadataFile = getMetadataFile(tmlFile);
		if (!metadataFile.exists()) {
			return false;
		}
		Properties metadata = new Properties();
		InputStream in = null;
		try {
			in = metadataFile.getContents();
			metadata.loadFromXML(in);
		}
		catch (Exception e) {
			Activator.getDefault().logError("Unable to read TML metadata '" + metadataFile.getFullPath() + "'.", e);
		}
		finally {
			close(in);
		}
		return Boolean.parseBoolean(metadata.getProperty(METADATA_DIRECT_ACCESS));
	}

	/**
	 * The metadata file of a TML module: foo.tml has foo.metadata.xml in the same folder.
	 */
	public static IFile getMetadataFile(IFile tmlFile) {
		String baseName = tmlFile.getFullPath().removeFileExtension().lastSegment();
		return tmlFile.getParent().getFile(new Path(baseName + METADATA_FILE_SUFFIX));
	}

	/**
	 * The URL of a TML module in a running WGA: &lt;base&gt;/&lt;db key&gt;/&lt;media key&gt;/&lt;path
	 * below the media key folder without .tml&gt;, e.g. http://localhost:8080/wga/mydb/html/news/list
	 * for tml/html/news/list.tml.
	 */
	public static String generateHttpURL(URL baseURL, String dbKey, IFile tmlFile) {
		IContainer mediaKeyContainer = findMediaKeyContainer(tmlFile.getParent());
		if (mediaKeyContainer == null) {
			throw new IllegalArgumentException("'" + tmlFile.getFullPath() + "' is no TML module.");
		}
		String base = baseURL.toString();
		if (base.endsWith("/")) {
			base = base.substring(0, base.length() - 1);
		}
		String modulePath = tmlFile.getFullPath().makeRelativeTo(mediaKeyContainer.getFullPath()).removeFileExtension().toString();
		return base + "/" + dbKey + "/" + mediaKeyContainer.getName() + "/" + modulePath;
	}

	/**
	 * The version compliance declared in the syncinfo.xml of the resource's design; 0.0 when none
	 * is declared.
	 */
	public static VersionCompliance getWGAVersionCompliance(IResource resource) {
		IContainer designRoot = findDesignRoot(resource);
		String value = designRoot != null ? readSyncInfoValue(designRoot, SYNCINFO_VERSION_COMPLIANCE) : null;
		if (value != null) {
			try {
				return VersionCompliance.valueOf(value);
			}
			catch (NumberFormatException e) {
				Activator.getDefault().logError("Invalid version compliance '" + value + "' in design '" + designRoot.getFullPath() + "'.", e);
			}
		}
		return new VersionCompliance(0, 0);
	}

	/**
	 * Loads a label file (ISO-8859-1); a missing or unreadable file gives empty Properties.
	 */
	public static Properties loadLabel(IFile labelFile) {
		Properties labels = new Properties();
		if (labelFile.exists()) {
			InputStream in = null;
			try {
				in = labelFile.getContents();
				labels.load(in);
			}
			catch (CoreException e) {
				Activator.getDefault().logError("Unable to load label file '" + labelFile.getFullPath() + "'.", e);
			}
			catch (IOException e) {
				Activator.getDefault().logError("Unable to load label file '" + labelFile.getFullPath() + "'.", e);
			}
			finally {
				close(in);
			}
		}
		return labels;
	}

	/**
	 * Creates the portlet folder &lt;name&gt; in the given folder with an empty mode-&lt;mode&gt;.tml
	 * for each mode; mode-view.tml is always created.
	 *
	 * @return mode-view.tml
	 */
	public static IFile createPortlet(List<String> modes, String name, IFolder folder) throws CoreException {
		IFolder portletFolder = folder.getFolder(new Path(name));
		portletFolder.create(true, true, null);
		IFile viewFile = createModeFile(portletFolder, "view");
		for (String mode : modes) {
			if (!mode.equals("view")) {
				createModeFile(portletFolder, mode);
			}
		}
		return viewFile;
	}

	/**
	 * All projects and folders of the workspace the filter accepts.
	 */
	public static List<IContainer> retrieveDesignResources(final ResourceFilter filter) {
		final List<IContainer> result = new ArrayList<IContainer>();
		try {
			ResourcesPlugin.getWorkspace().getRoot().accept(new IResourceVisitor() {

				public boolean visit(IResource resource) throws CoreException {
					if (!(resource instanceof IContainer)) {
						return false;
					}
					if (resource.getType() != IResource.ROOT && filter.accept(resource)) {
						result.add((IContainer) resource);
					}
					return true;
				}
			});
		}
		catch (CoreException e) {
			Activator.getDefault().logError("Unable to search the workspace for designs.", e);
		}
		return result;
	}

	/**
	 * The design folder the resource is or lies in, null if none.
	 */
	public static IContainer findDesignRoot(IResource resource) {
		if (resource == null) {
			return null;
		}
		IContainer current = resource instanceof IContainer ? (IContainer) resource : resource.getParent();
		while (current != null && current.getType() != IResource.ROOT) {
			if (isDesignFolder(current)) {
				return current;
			}
			current = current.getParent();
		}
		return null;
	}

	/**
	 * The media key container the container is or lies in, null if none.
	 */
	public static IContainer findMediaKeyContainer(IContainer container) {
		IContainer current = container;
		while (current instanceof IFolder) {
			if (isMediaKeyContainer(current)) {
				return current;
			}
			current = current.getParent();
		}
		return null;
	}

	/**
	 * The trimmed text of the first element of that name in the design's syncinfo.xml, null if
	 * it is missing, empty or the file cannot be read.
	 */
	private static String readSyncInfoValue(IContainer designRoot, String elementName) {
		IFile syncInfo = designRoot.getFile(new Path(SYNCINFO_FILE));
		InputStream in = null;
		try {
			in = syncInfo.getContents();
			NodeList elements = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName(elementName);
			if (elements.getLength() > 0) {
				String value = elements.item(0).getTextContent().trim();
				return value.equals("") ? null : value;
			}
		}
		catch (Exception e) {
			Activator.getDefault().logError("Unable to read '" + syncInfo.getFullPath() + "'.", e);
		}
		finally {
			close(in);
		}
		return null;
	}

	private static IFile createModeFile(IFolder portletFolder, String mode) throws CoreException {
		IFile file = portletFolder.getFile(new Path("mode-" + mode + ".tml"));
		file.create(new ByteArrayInputStream(new byte[0]), true, null);
		return file;
	}

	/**
	 * Writes the content to the file: an existing file gets it as new content (the old one goes to
	 * the local history), a missing one is created with its missing folders.
	 */
	public static void writeFile(IFile file, byte[] content) throws CoreException {
		if (file.exists()) {
			file.setContents(new ByteArrayInputStream(content), true, true, null);
		}
		else {
			createFolders(file.getParent());
			file.create(new ByteArrayInputStream(content), true, null);
		}
	}

	/**
	 * Creates the container and its missing parent folders.
	 */
	public static void createFolders(IContainer container) throws CoreException {
		if (container instanceof IFolder && !container.exists()) {
			createFolders(container.getParent());
			((IFolder) container).create(true, true, null);
		}
	}

	/**
	 * The bytes of the file, read even when the workspace is out of sync with the file system.
	 */
	public static byte[] readContent(IFile file) throws CoreException, IOException {
		InputStream in = file.getContents(true);
		try {
			return in.readAllBytes();
		}
		finally {
			close(in);
		}
	}

	private static void close(InputStream in) {
		if (in != null) {
			try {
				in.close();
			}
			catch (IOException e) {
			}
		}
	}
}
