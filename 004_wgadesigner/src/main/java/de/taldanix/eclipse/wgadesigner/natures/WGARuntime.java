package de.taldanix.eclipse.wgadesigner.natures;

import de.taldanix.eclipse.utils.WorkbenchUtils;
import de.taldanix.eclipse.utils.wga.WGADesignStructureHelper;
import de.taldanix.eclipse.wgadesigner.WGADesignerPlugin;
import de.taldanix.eclipse.wgadesigner.editors.WGARuntimeEditor;
import de.taldanix.eclipse.wgadesigner.models.WGARuntimeConfiguration;
import de.taldanix.eclipse.wgadesigner.preferences.PreferenceConstants;
import de.taldanix.wga.config.ContentStore;
import de.taldanix.wga.config.WGAConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.xml.sax.SAXException;

/**
 * Nature of a WGA runtime project. The project holds what the WGA server of the runtime uses:
 * <ul>
 * <li>wgaruntime.properties: the designer's settings of the runtime (its WGA distribution), which
 * the runtime editor is opened on</li>
 * <li>wgaconfig.xml: the WGA configuration of the server, with its content stores</li>
 * <li>designs/: the designs of the content stores, each a folder, or a dirlink folder pointing to a
 * design elsewhere</li>
 * <li>plugins/: WGA plugins</li>
 * <li>catalina/: the Tomcat instance (CATALINA_BASE) with its configuration in catalina/conf</li>
 * </ul>
 */
public class WGARuntime implements IProjectNature, IResourceChangeListener {

    public static final String CONFIG_FILE = "wgaruntime.properties";
    public static final String WGA_CONFIG_FILE = "wgaconfig.xml";
    public static final String DESIGNS_FOLDER = "designs";
    public static final String PLUGINS_FOLDER = "plugins";
    public static final String CATALINA_CONF_FOLDER = "catalina/conf";

    private IProject _project;

    private WGARuntimeConfiguration _configuration;

    private List<WGARuntimeListener> _listeners = new CopyOnWriteArrayList<WGARuntimeListener>();

    /**
     * Returns the runtime of the project selected first, null if it is no open runtime project.
     */
    public static WGARuntime fromSelection(ISelection selection) {
        if (selection instanceof IStructuredSelection) {
            Object element = ((IStructuredSelection) selection).getFirstElement();
            IProject project = null;
            if (element instanceof IProject) {
                project = (IProject) element;
            }
            else if (element instanceof IJavaProject) {
                project = ((IJavaProject) element).getProject();
            }
            if (project != null) {
                return WGADesignerPlugin.getRuntime(project.getName());
            }
        }
        return null;
    }

    /**
     * Creates the folders for designs and plugins when the nature is added.
     */
    public void configure() throws CoreException {
        WGADesignStructureHelper.createFolders(getDesignsFolder());
        WGADesignStructureHelper.createFolders(_project.getFolder(PLUGINS_FOLDER));
    }

    public void deconfigure() throws CoreException {
    }

    public IProject getProject() {
        return _project;
    }

    public void setProject(IProject project) {
        _project = project;
    }

    public String getName() {
        return _project.getName();
    }

    public IFile getConfigFile() {
        return _project.getFile(CONFIG_FILE);
    }

    public IFile getWGAConfigFile() {
        return _project.getFile(WGA_CONFIG_FILE);
    }

    public IFolder getDesignsFolder() {
        return _project.getFolder(DESIGNS_FOLDER);
    }

    /**
     * The conf folder of the runtime's Tomcat. Its parent is the Tomcat instance (CATALINA_BASE).
     */
    public IFolder getCatalinaConf() {
        return _project.getFolder(new Path(CATALINA_CONF_FOLDER));
    }

    /**
     * The designer's settings of the runtime, read from the configuration file on first use. A
     * missing or unreadable file gives empty settings.
     */
    public WGARuntimeConfiguration getConfiguration() {
        if (_configuration == null) {
            _configuration = new WGARuntimeConfiguration();
            File file = getConfigFile().getLocation().toFile();
            if (file.exists()) {
                try (InputStream in = new FileInputStream(file)) {
                    _configuration.load(in);
                }
                catch (IOException e) {
                    WGADesignerPlugin.getDefault().logError("Unable to read configuration of WGA runtime '" + getName() + "'.", e);
                }
            }
        }
        return _configuration;
    }

    /**
     * Writes the settings of getConfiguration() to the configuration file.
     */
    public void flushConfig() throws CoreException, IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        getConfiguration().store(out);
        WGADesignStructureHelper.writeFile(getConfigFile(), out.toByteArray());
    }

    /**
     * Reads the WGA configuration file of the runtime from disk.
     * 
     * @param create whether a missing file gives a new, empty configuration (not yet written)
     *            instead of null
     * @throws IncompatibleWGAConfigVersion if the file has another format version than the one the
     *             designer reads
     */
    public WGAConfiguration retrieveWGAConfig(boolean create) throws IncompatibleWGAConfigVersion, IOException {
        File file = getWGAConfigFile().getLocation().toFile();
        if (!file.exists()) {
            return create ? new WGAConfiguration() : null;
        }

        WGAConfiguration config;
        try (InputStream in = new FileInputStream(file)) {
            config = WGAConfiguration.read(in);
        }
        if (!WGAConfiguration.VERSION.equals(config.getVersion())) {
            throw new IncompatibleWGAConfigVersion("The WGA configuration of runtime '" + getName() + "' has version '" + config.getVersion()
                    + "', but only version '" + WGAConfiguration.VERSION + "' is supported. Please update the file '" + file + "'.");
        }
        return config;
    }

    /**
     * Writes the WGA configuration file of the runtime. The listeners learn of it through the
     * workspace change.
     */
    public void saveWGAConfig(WGAConfiguration config) throws CoreException, IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        config.write(out);
        WGADesignStructureHelper.writeFile(getWGAConfigFile(), out.toByteArray());
    }

    /**
     * Returns the design folder of each content store that has one, keyed by the content store key:
     * the design's folder in the designs folder or, for a dirlink, the workspace container it
     * points to. Designs that are neither are left out.
     */
    public Map<String, IContainer> getConnectedDesignContainers() throws IncompatibleWGAConfigVersion, IOException {
        Map<String, IContainer> containers = new HashMap<String, IContainer>();
        WGAConfiguration config = retrieveWGAConfig(false);
        if (config == null) {
            return containers;
        }

        for (ContentStore cs : config.getContentStores()) {
            if (cs.getDesign() == null || cs.getDesign().equals("")) {
                continue;
            }
            IFolder folder = getDesignsFolder().getFolder(cs.getDesign());
            IContainer container = folder;
            File target = getDirlinkTarget(folder);
            if (target != null) {
                // A dirlinked design is known to the workspace only if some project holds it.
                IContainer[] linked = ResourcesPlugin.getWorkspace().getRoot().findContainersForLocationURI(target.toURI());
                container = linked.length > 0 ? linked[0] : null;
            }
            if (container != null && container.exists()) {
                containers.put(cs.getKey(), container);
            }
        }
        return containers;
    }

    public URL getRootURL() {
        return createURL("");
    }

    public URL getAdminPageURL() {
        return createURL("admin");
    }

    public URL getAdminClientURL(ContentStore cs) {
        return createURL("admin/" + cs.getKey());
    }

    public URL getContentManagerURL() {
        return createURL("contentmanager");
    }

    public URL getContentManagerURL(ContentStore cs) {
        return createURL("contentmanager/" + cs.getKey());
    }

    public URL getDefaultURL(ContentStore cs) {
        return createURL(cs.getKey());
    }

    /**
     * Opens the runtime editor on the runtime's configuration file.
     */
    public void openEditor() throws PartInitException {
        WorkbenchUtils.openEditor(PlatformUI.getWorkbench(), getConfigFile(), WGARuntimeEditor.ID);
    }

    /**
     * The runtime watches its WGA configuration file while it has listeners.
     */
    public void addListener(WGARuntimeListener listener) {
        if (_listeners.isEmpty()) {
            ResourcesPlugin.getWorkspace().addResourceChangeListener(this, IResourceChangeEvent.POST_CHANGE);
        }
        _listeners.add(listener);
    }

    public void removeListener(WGARuntimeListener listener) {
        _listeners.remove(listener);
        if (_listeners.isEmpty()) {
            ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
        }
    }

    public void resourceChanged(IResourceChangeEvent event) {
        if (event.getDelta() == null || event.getDelta().findMember(getWGAConfigFile().getFullPath()) == null) {
            return;
        }
        // Listeners update widgets, and workspace changes may come from any thread.
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                WGAConfiguration config = null;
                try {
                    config = retrieveWGAConfig(false);
                }
                catch (Exception e) {
                    WGADesignerPlugin.getDefault().logError("Unable to read WGA configuration of runtime '" + getName() + "'.", e);
                }
                for (WGARuntimeListener listener : _listeners) {
                    listener.wgaConfigurationChanged(config);
                }
            }
        });
    }

    /**
     * Returns the directory a dirlink folder points to, null if the folder is no dirlink.
     */
    public static File getDirlinkTarget(IFolder folder) throws IOException {
        File dirlink = new File(folder.getLocation().toFile(), WGADesignStructureHelper.DIRLINK_FILE);
        if (!dirlink.exists()) {
            return null;
        }
        try {
            String location = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dirlink).getDocumentElement().getAttribute("location");
            return new File(location);
        }
        catch (ParserConfigurationException | SAXException e) {
            throw new IOException("Unable to read dirlink '" + dirlink + "'.", e);
        }
    }

    /**
     * Makes the folder a dirlink to the directory, creating the folder if needed.
     */
    public static void writeDirlink(IFolder folder, File target) throws CoreException {
        WGADesignStructureHelper.createFolders(folder);
        String location = target.getAbsolutePath().replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<dirlink location=\"" + location + "\"/>\n";
        WGADesignStructureHelper.writeFile(folder.getFile(WGADesignStructureHelper.DIRLINK_FILE), xml.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * URLs of the runtime's server on this machine, at the HTTP port of the designer preferences.
     * The WGA distribution is Tomcat's root web application.
     */
    private URL createURL(String path) {
        int port = WGADesignerPlugin.getDefault().getPreferenceStore().getInt(PreferenceConstants.TOMCAT_HTTP_PORT);
        try {
            return new URL("http", "localhost", port, "/" + path);
        }
        catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
    }

}
