package de.taldanix.eclipse.editors.tml.markers;

import de.taldanix.eclipse.editors.Plugin;
import de.taldanix.eclipse.editors.ResourceIDs;
import de.taldanix.eclipse.utils.wga.WGADesignStructureHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;

/**
 * Checks the references of a TML module and marks the ones that cannot be resolved:
 * <ul>
 * <li>label tags (&lt;tml:label key="..." [file="..."]&gt;) whose key is missing in the label file
 * (file, default "general") of the design's development language:
 * ResourceIDs.MARKER_TML_LABEL,</li>
 * <li>include tags (&lt;tml:include ref="..."&gt;) whose module does not exist: the ref's parts,
 * separated by ":", are the path of the module file below the media key folder of the validated
 * module: ResourceIDs.MARKER_TML_REFERENCES. The builder revalidates files with such markers on
 * every build, as the module may have been created since,</li>
 * <li>tags pointing into another design (attribute designdb), which cannot be checked here:
 * ResourceIDs.MARKER_TML_DESIGNDB_REFERENCE (info).</li>
 * </ul>
 * Values holding an expression ("{") and include tags of another type or medium are not checked.
 */
public class TMLFileValidator {

	/**
	 * A label or include tag: group 1 is the tag name, group 2 its attributes (parseAttributes).
	 */
	public static final Pattern TAG = Pattern.compile("<tml:(label|include)\\b([^>]*)>", Pattern.CASE_INSENSITIVE);

	private static final Pattern ATTRIBUTE = Pattern.compile("([\\w-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')");

	private static final String DEFAULT_LABEL_FILE = "general";

	/**
	 * Replaces the markers of the three types on the file by markers for its current content.
	 * Errors are logged.
	 */
	public static void validateTMLFile(IFile file) {
		try {
			file.deleteMarkers(ResourceIDs.MARKER_TML_REFERENCES, false, IResource.DEPTH_ZERO);
			file.deleteMarkers(ResourceIDs.MARKER_TML_LABEL, false, IResource.DEPTH_ZERO);
			file.deleteMarkers(ResourceIDs.MARKER_TML_DESIGNDB_REFERENCE, false, IResource.DEPTH_ZERO);
			if (!file.exists()) {
				return;
			}

			WGADesignStructureHelper helper = new WGADesignStructureHelper(file);
			IDocument document = new Document(readContent(file, helper.determineDesignEncoding()));
			// label files by name, each loaded once per validation
			Map<String, Properties> labelFiles = new HashMap<String, Properties>();

			Matcher tag = TAG.matcher(document.get());
			while (tag.find()) {
				Map<String, String> attributes = parseAttributes(tag.group(2));
				int start = tag.start();
				int end = tag.end();

				String designDB = attributes.get("designdb");
				if (designDB != null) {
					createMarker(file, document, ResourceIDs.MARKER_TML_DESIGNDB_REFERENCE, IMarker.SEVERITY_INFO, start, end,
							"Reference into design '" + designDB + "' is not validated.");
				}
				else if (tag.group(1).equalsIgnoreCase("label")) {
					validateLabel(file, document, helper, labelFiles, attributes, start, end);
				}
				else {
					validateInclude(file, document, attributes, start, end);
				}
			}
		}
		catch (CoreException e) {
			Plugin.getDefault().logError("Unable to validate TML file '" + file.getFullPath() + "'.", e);
		}
	}

	private static void validateLabel(IFile file, IDocument document, WGADesignStructureHelper helper, Map<String, Properties> labelFiles,
			Map<String, String> attributes, int start, int end) throws CoreException {

		String key = attributes.get("key");
		if (key == null || key.contains("{")) {
			return;
		}
		String labelFileName = attributes.get("file");
		if (labelFileName != null && labelFileName.contains("{")) {
			return;
		}

		IFile labelFile = getLabelFile(helper, labelFileName);
		Properties labels = labelFiles.get(labelFile.getName());
		if (labels == null) {
			labels = WGADesignStructureHelper.loadLabel(labelFile);
			labelFiles.put(labelFile.getName(), labels);
		}
		if (!labels.containsKey(key)) {
			createMarker(file, document, ResourceIDs.MARKER_TML_LABEL, IMarker.SEVERITY_WARNING, start, end,
					"Label '" + key + "' is missing in label file '" + labelFile.getProjectRelativePath() + "'.");
		}
	}

	private static void validateInclude(IFile file, IDocument document, Map<String, String> attributes, int start, int end) throws CoreException {

		String ref = attributes.get("ref");
		if (ref == null || ref.contains("{") || attributes.containsKey("type") || attributes.containsKey("medium")) {
			return;
		}
		// Only refs made of non-empty parts name a module path.
		String[] parts = ref.split(":", -1);
		for (String part : parts) {
			if (part.trim().length() == 0) {
				return;
			}
		}

		IContainer mediaKeyContainer = WGADesignStructureHelper.findMediaKeyContainer(file.getParent());
		if (mediaKeyContainer == null) {
			return;
		}
		IFile module = mediaKeyContainer.getFile(new Path(ref.replace(':', '/') + ".tml"));
		if (!module.exists()) {
			createMarker(file, document, ResourceIDs.MARKER_TML_REFERENCES, IMarker.SEVERITY_ERROR, start, end,
					"Referenced TML module '" + ref + "' does not exist (" + module.getProjectRelativePath() + ").");
		}
	}

	/**
	 * The label file named by a label tag's file attribute (null for the default "general"):
	 * files/labels_&lt;development language&gt;/&lt;name in lower case&gt;.properties, as label files are
	 * named in lower case (see LabelingDialog).
	 */
	public static IFile getLabelFile(WGADesignStructureHelper helper, String labelFileName) throws CoreException {
		String name = labelFileName != null ? labelFileName.toLowerCase() : DEFAULT_LABEL_FILE;
		return helper.getFileContainerRoot().getFolder("labels_" + helper.getDevelopmentLanguage()).getFile(name + ".properties");
	}

	/**
	 * The attributes of a tag by lower case name; values in double or single quotes.
	 */
	public static Map<String, String> parseAttributes(String text) {
		Map<String, String> attributes = new HashMap<String, String>();
		Matcher attribute = ATTRIBUTE.matcher(text);
		while (attribute.find()) {
			String value = attribute.group(2) != null ? attribute.group(2) : attribute.group(3);
			attributes.put(attribute.group(1).toLowerCase(), value);
		}
		return attributes;
	}

	private static String readContent(IFile file, String encoding) throws CoreException {
		try {
			return new String(WGADesignStructureHelper.readContent(file), encoding != null ? encoding : file.getCharset());
		}
		catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, Plugin.PLUGIN_ID, "Unable to read TML file '" + file.getFullPath() + "'.", e));
		}
	}

	/**
	 * A marker of the type on the file for the characters start to end, with its line number.
	 */
	public static void createMarker(IFile file, IDocument document, String type, int severity, int start, int end, String message) throws CoreException {
		IMarker marker = file.createMarker(type);
		marker.setAttribute(IMarker.SEVERITY, severity);
		marker.setAttribute(IMarker.MESSAGE, message);
		marker.setAttribute(IMarker.CHAR_START, start);
		marker.setAttribute(IMarker.CHAR_END, end);
		try {
			marker.setAttribute(IMarker.LINE_NUMBER, document.getLineOfOffset(start) + 1);
		}
		catch (BadLocationException e) {
		}
	}

}
