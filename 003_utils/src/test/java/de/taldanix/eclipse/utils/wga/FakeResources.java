/*
 * Each resource is a dynamic proxy of IFile, IFolder, IProject or IWorkspaceRoot, made fresh on
 * every lookup, and its handler knows only its type and workspace path. All state lives in the
 * disk folder, the markers map and the properties map of the owning FakeResources, so proxies for
 * the same path see the same files, markers and properties. Parents and children are derived from
 * the path alone. Calls to methods the handler does not know throw UnsupportedOperationException.
 */
package de.taldanix.eclipse.utils.wga;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;

/**
 * Test helper: workspace resources without a workbench. Projects, folders and files are backed by a
 * folder on disk; markers and persistent properties are kept in memory.
 */
public class FakeResources {

	public final File root;

	/** The attributes of each marker (with "type"), by the full path of its resource. */
	public final Map<IPath, List<Map<String, Object>>> markers = new HashMap<>();

	/**
	 * Keyed by full path, then by property name; shared by every proxy of that path.
	 */
	private final Map<IPath, Map<QualifiedName, String>> properties = new HashMap<>();

	public FakeResources(File root) {
		this.root = root;
	}

	public IProject project(String name) {
		// No folder is made on disk, so exists is false until something is written below the
		// project.
		return (IProject) resource(IResource.PROJECT, new Path("/" + name));
	}

	/** Writes a file below the workspace root, e.g. "/design/tml/html/a.tml". */
	public IFile file(String fullPath, byte[] content) throws Exception {
		File file = new File(root, fullPath);
		// Missing directories are created, so a file can be written at any depth.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content);
		return (IFile) resource(IResource.FILE, new Path(fullPath));
	}

	public IFolder folder(String fullPath) {
		new File(root, fullPath).mkdirs();
		return (IFolder) resource(IResource.FOLDER, new Path(fullPath));
	}

	public List<Map<String, Object>> markersOf(IResource resource) {
		// The list is created on first use, so the returned list is the live one that createMarker
		// and deleteMarkers change.
		return markers.computeIfAbsent(resource.getFullPath(), p -> new ArrayList<>());
	}

	private IResource resource(int type, IPath path) {
		Class<?> api = type == IResource.FILE ? IFile.class : type == IResource.FOLDER ? IFolder.class
				: type == IResource.PROJECT ? IProject.class : IWorkspaceRoot.class;
		// Proxies are not reused, so two lookups of one path give different objects that are equal
		// only through the equals case.
		return (IResource) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { api }, new Handler(type, path));
	}

	private class Handler implements InvocationHandler {
		private final int type;
		private final IPath path;

		Handler(int type, IPath path) {
			this.type = type;
			this.path = path;
		}

		private File file() {
			return new File(root, path.toString());
		}

		public Object invoke(Object self, Method m, Object[] a) throws Throwable {
			switch (m.getName()) {
			case "getName": return path.segmentCount() == 0 ? "" : path.lastSegment();
			case "getFullPath": return path;
			// For example, root /tmp/ws and path /design/a.tml give /tmp/ws/design/a.tml.
			case "getLocation": return new Path(root.getAbsolutePath()).append(path);
			case "getType": return type;
			case "getFileExtension": return path.getFileExtension();
			// The segment count picks the parent's type: /design/tml has the project /design as
			// parent, and /design has the workspace root with the empty path.
			case "getParent": return type == IResource.ROOT ? null : resource(path.segmentCount() == 1 ? IResource.ROOT : path.segmentCount() == 2 ? IResource.PROJECT : IResource.FOLDER, path.removeLastSegments(1));
			case "getProject": return resource(IResource.PROJECT, path.uptoSegment(1));
			// A file exists only as a regular file on disk, any other type only as a directory;
			// the root exists whenever the root folder does.
			case "exists": case "isAccessible": return type == IResource.FILE ? file().isFile() : file().isDirectory();
			case "getFile": return resource(IResource.FILE, path.append(a[0] instanceof IPath ? (IPath) a[0] : new Path((String) a[0])));
			case "getFolder": return resource(IResource.FOLDER, path.append(a[0] instanceof IPath ? (IPath) a[0] : new Path((String) a[0])));
			case "members": {
				List<IResource> members = new ArrayList<>();
				// listFiles returns null for a missing directory, which makes this loop throw a
				// NullPointerException.
				for (File f : file().listFiles())
					members.add(resource(f.isDirectory() ? IResource.FOLDER : IResource.FILE, path.append(f.getName())));
				return members.toArray(new IResource[0]);
			}
			case "getContents": return new FileInputStream(file());
			case "create":
				// The flags and monitor are ignored. For a file, the parent directory must already
				// exist on disk; for a folder, missing parents are made too.
				if (type == IResource.FILE) Files.write(file().toPath(), ((InputStream) a[0]).readAllBytes());
				else file().mkdirs();
				return null;
			case "setContents": Files.write(file().toPath(), ((InputStream) a[0]).readAllBytes()); return null;
			// A fixed charset, so determineDesignEncoding gives UTF-8 when syncinfo.xml declares
			// no encoding.
			case "getCharset": case "getDefaultCharset": return "UTF-8";
			// An unset property gives null.
			case "getPersistentProperty": return properties.computeIfAbsent(path, p -> new HashMap<>()).get(a[0]);
			case "setPersistentProperty": properties.computeIfAbsent(path, p -> new HashMap<>()).put((QualifiedName) a[0], (String) a[1]); return null;
			case "createMarker": {
				Map<String, Object> attributes = new HashMap<>();
				attributes.put("type", a[0]);
				markersOf((IResource) self).add(attributes);
				// The marker records only setAttribute calls, into the map already added to the
				// markers list.
				return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IMarker.class }, (p, mm, aa) -> {
					if (mm.getName().equals("setAttribute")) attributes.put((String) aa[0], aa[1]);
					return null;
				});
			}
			// This removes every marker whose type equals the first argument; the other arguments
			// are ignored.
			case "deleteMarkers": markersOf((IResource) self).removeIf(mk -> mk.get("type").equals(a[0])); return null;
			// Equality by full path and type, with hashCode from the path, lets proxies made
			// separately match in hash sets such as the one getLabelFiles returns.
			case "equals": return a[0] instanceof IResource && ((IResource) a[0]).getFullPath().equals(path) && ((IResource) a[0]).getType() == type;
			case "hashCode": return path.hashCode();
			case "toString": return path.toString();
			default: throw new UnsupportedOperationException(m.getName());
			}
		}
	}
}
