/*
 * Serves as the bundle's activator and shared service hub. It finds the bundled library sets,
 * icons and server files, owns the preference-backed stores and the deployment manager, and offers
 * workspace lookups of runtime and design projects plus logging helpers. Setup happens in two
 * steps: start() publishes the singleton and registers the instance as a bundle listener, and this
 * bundle's own STARTED event later calls init(), which builds the proxy tracker, resource manager,
 * stores and deployment manager. init() ends by checking for deployments; if there are none, it
 * asks the user on the UI thread and then runs a background job that downloads a distribution and
 * installs it as the default deployment.
 */
package de.taldanix.eclipse.wgadesigner;

import de.taldanix.eclipse.editors.ResourceIDs;
import de.taldanix.eclipse.utils.BeanListPreferencesStore;
import de.taldanix.eclipse.utils.BeanListStore;
import de.taldanix.eclipse.utils.BeanMapPreferencesStore;
import de.taldanix.eclipse.utils.DefaultHttpClient;
import de.taldanix.eclipse.utils.InputStreamCanceledException;
import de.taldanix.eclipse.utils.ProgressMonitorInputStream;
import de.taldanix.eclipse.wgadesigner.classpath.DirectoryLibrarySet;
import de.taldanix.eclipse.wgadesigner.classpath.LibraryClasspathEntryInformation;
import de.taldanix.eclipse.wgadesigner.classpath.LibrarySet;
import de.taldanix.eclipse.wgadesigner.editors.helpers.WGADeploymentManager;
import de.taldanix.eclipse.wgadesigner.models.DesignTemplate;
import de.taldanix.eclipse.wgadesigner.models.WGADistribution;
import de.taldanix.eclipse.wgadesigner.models.WGARemoteServer;
import de.taldanix.eclipse.wgadesigner.natures.WGADesign;
import de.taldanix.eclipse.wgadesigner.natures.WGARuntime;
import de.taldanix.eclipse.wgadesigner.preferences.PreferenceConstants;
import de.taldanix.eclipse.wgadesigner.tomcat.TomcatUtils;
import de.taldanix.utils.TemporaryFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.eclipse.core.net.proxy.IProxyService;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.SynchronousBundleListener;
import org.osgi.framework.Version;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Implements SynchronousBundleListener so bundleChanged is called directly during the framework's
 * event dispatch; this is what lets this bundle's own STARTED event trigger init() after start()
 * has returned.
 */
public class WGADesignerPlugin extends AbstractUIPlugin implements ResourceIDs, SynchronousBundleListener
{

    /**
     * Used as the plug-in id in every Status and log entry, and to look this bundle up through
     * Platform.getBundle; it must equal the bundle's symbolic name, or those lookups return null.
     */
    public static final String PLUGIN_ID = "de.taldanix.eclipse.plugins.Core";
    /**
     * The download job's belongsTo() matches this family token by equals, so callers can find,
     * join or cancel that job through the job manager using this string.
     */
    public static final String JOB_FAMILY_WGA_DISTRIBUTION_DOWNLOAD = "JobFamilyWGADistributionDownload";
    
    /**
     * Read once in init(); only the text "true" (any letter case) turns debugging on, because
     * Boolean.parseBoolean treats every other value, including the "false" default, as false.
     */
    private final static String SYSPROP_DEBUG = PLUGIN_ID + ".debug";
    
	// Icon ids
	public final static String IMAGE_WGA_SERVER_START     = "IMAGE_WGA_SERVER_START";
	public final static String IMAGE_WGA_SERVER_STOP      = "IMAGE_WGA_SERVER_STOP";
	public final static String IMAGE_WGA_SERVER_RESTART   = "IMAGE_WGA_SERVER_RESTART";
	public final static String IMAGE_INAKTIV_WGA_SERVER_START    = "IMAGE_INAKTIV_WGA_SERVER_START";
	public final static String IMAGE_INAKTIV_WGA_SERVER_STOP    = "IMAGE_INAKTIV_WGA_SERVER_STOP";
    public static final String IMAGE_WGA_RUNTIME          = "IMAGE_WGA_RUNTIME";
    public final static String IMAGE_WGA_MULTIRUNTIME     = "IMAGE_WGA_MULTIRUNTIME";
    public final static String IMAGE_WGA_RUNTIME_EDIT     = "IMAGE_WGA_RUNTIME_EDIT";
    public final static String IMAGE_WGA_RUNTIME_ADD      = "IMAGE_WGA_RUNTIME_ADD";
    public static final String IMAGE_REFRESH              = "IMAGE_REFRESH";
    public static final String IMAGE_WGA_DESIGN           = "IMAGE_WGA_DESIGN";
    public static final String IMAGE_WGA_DESIGN_LINK      = "IMAGE_WGA_DESIGN_LINK";
    public static final String IMAGE_WGA_DESIGN_ADD       = "IMAGE_WGA_DESIGN_ADD";
    public static final String IMAGE_WGA_PLUGIN           = "IMAGE_WGA_PLUGIN";
    public static final String IMAGE_WGA_PLUGIN_LINK      = "IMAGE_WGA_PLUGIN_LINK";
    public static final String IMAGE_WGA_DB               = "IMAGE_WGA_DB";
    public static final String IMAGE_WGA_DB_DISABLED      = "IMAGE_WGA_DB_DISABLED";
    public static final String IMAGE_EXPORT_WGA_DESIGN    = "IMAGE_EXPORT_WGA_DESIGN";
    public static final String IMAGE_EXPORT_WGA_DESIGN_LOCAL    = "IMAGE_EXPORT_WGA_DESIGN_LOCAL";
    public static final String IMAGE_EXPORT_WGA_DESIGN_REMOTE    = "IMAGE_EXPORT_WGA_DESIGN_REMOTE";
	
    public static final String IMAGE_REMOTESERVER_REACHABLE   = "IMAGE_REMOTESERVER_REACHABLE";
    public static final String IMAGE_REMOTESERVER_UNREACHABLE = "IMAGE_REMOTESERVER_UNREACHABLE";
    
    /**
     * Lower and upper bounds of supported server versions; the maximum also feeds the default
     * download file name below.
     */
    public static final Version SUPPORTED_WGA_VERSION_MIN = new Version( "3.3.0");
    public static final Version SUPPORTED_WGA_VERSION_MAX = new Version( "5.0.0");
    
    /**
     * When this system property is set, it replaces the built-in download location;
     * getWGADownloadURL falls back to URL_WGA_DISTRIBUTION otherwise.
     */
    public static final String SYSPROP_WGA_DISTRIBUTION_DOWNLOAD = "de.taldanix.eclipse.wgaDownloadURL";
    /**
     * Major and minor are appended to a string as separate ints, so they concatenate instead of
     * adding: version 5.0.0 gives a name ending in "latest_50.war", not "latest_5.war".
     */
    public static final String URL_WGA_DISTRIBUTION = "http://download.server.example/server/latest_"+SUPPORTED_WGA_VERSION_MAX.getMajor()+SUPPORTED_WGA_VERSION_MAX.getMinor()+".war";
    public static final String DEFAULT_BROWSER_ID = PLUGIN_ID + "browser.default";
    
	// The shared instance
	private static WGADesignerPlugin plugin;
	
	// Designer preferences
	private WGADeploymentManager _wgaDeploymentManager;

	/**
	 * The three preference-backed stores stay null until their getter first runs; each is then
	 * built over the plug-in preference store and reused.
	 */
	private BeanListPreferencesStore<WGADistribution> _wgaDistributionStore;
	private BeanListPreferencesStore<DesignTemplate> _designTemplateStore;
    private BeanMapPreferencesStore<IPath, LibraryClasspathEntryInformation> _libraryInformations;
    /**
     * Set up in init() from the bundle's install location and the plug-in state directory.
     */
    private ResourceManager _resourceManager;
    /**
     * Directory of default plug-ins shipped inside the bundle, resolved to a real file path in
     * init().
     */
    private File _wgaDefaultPluginsDir;
    /**
     * Opened in init() and closed in stop(); the download code asks it for the current
     * IProxyService, which is null while none is registered.
     */
    private ServiceTracker _proxyServiceTracker;
    /**
     * Kept as a file under the state location's "settings" directory, unlike the other bean
     * stores, which live in the preference store.
     */
    private BeanListStore<WGARemoteServer> _wgaRemoteServerStore;
    /**
     * Keyed by library set id and filled in start() with the two directory-based sets; it stays
     * empty if the bundled "resources/librarySets" folder cannot be resolved.
     */
    private Map<String, LibrarySet> _librarySets = new HashMap<String, LibrarySet>();
    /**
     * Storage key under which the remote server list is saved inside the settings directory.
     */
    private static final String STORAGE_KEY_WGA_REMOTESERVERS = "wgaRemoteServers";

    /**
     * Ids of the bundled library sets; each id is also the name of the sub-directory under
     * resources/librarySets that holds that set's files.
     */
    public static final String LIBRARY_SET_J2EE_1_4 = "j2ee14";
    public static final String LIBRARY_SET_J2EE_1_3 = "j2ee13";
    
    /**
	 * The constructor
	 */
	public WGADesignerPlugin() throws CoreException 
	{
		super();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		
		super.start(context);
		
		// Startup action
		try {
			// Set first so that getDefault() already returns this instance to any code that runs
			// during the rest of startup.
			plugin = this;
            
            // FileLocator.toFileURL turns the bundle entry into a file URL, extracting it to disk
            // when the bundle is packed, so DirectoryLibrarySet can read plain files; if the
            // folder is not found, the exception that follows is only logged.
            URL configURL = FileLocator.find(Platform.getBundle(PLUGIN_ID), new Path("resources/librarySets"), null);
            File librarySetsSource = new File(FileLocator.toFileURL(configURL).getPath());
            
            // Both sets follow the same pattern: id, display name, then the matching
            // sub-directory. The id doubles as the map key, so a second put with the same id would
            // replace the first set.
            DirectoryLibrarySet j2ee13 = new DirectoryLibrarySet(LIBRARY_SET_J2EE_1_3);
            j2ee13.setName("Partial J2EE 1.3");
            j2ee13.setLocation(new File(librarySetsSource, LIBRARY_SET_J2EE_1_3));
            _librarySets.put(j2ee13.getId(), j2ee13);
            
            DirectoryLibrarySet j2ee14 = new DirectoryLibrarySet(LIBRARY_SET_J2EE_1_4);
            j2ee14.setName("Partial J2EE 1.4");
            j2ee14.setLocation(new File(librarySetsSource, LIBRARY_SET_J2EE_1_4));
            _librarySets.put(j2ee14.getId(), j2ee14);
		}
		catch (Exception e) {
		    // A failure here is logged and not rethrown, so the bundle still starts and the
		    // listener below is still registered, with library sets possibly missing.
		    logError("Unable to initialize plugin '" + PLUGIN_ID + "'.", e);
        }
		// Registered last; the framework fires this bundle's STARTED event only after start()
		// returns, and bundleChanged turns that event into the call to init().
		context.addBundleListener(this);
	}
	
	/**
	 * Inizialisiert das Plugin vor seiner ersten Verwendung
	 */
	private void init() {

		// Inizialisieren
		try {
		    
		    // Tracks whichever proxy service is registered at the moment it is asked; getService
		    // returns null while there is none.
		    _proxyServiceTracker = new ServiceTracker(this.getBundle().getBundleContext(), IProxyService.class.getName(), null);
		    _proxyServiceTracker.open();
		    
		    // Debugging state
		    setDebugging(Boolean.parseBoolean(System.getProperty(SYSPROP_DEBUG, "false")));
		    
            // Resourcen froms Projekt laden
		    _resourceManager = new ResourceManager();
		    // getBundleFile yields the bundle's install location as a directory or jar file; the
		    // state location is this plug-in's private writable area in the workspace metadata.
		    _resourceManager.init(getBundleFile(Platform.getBundle(PLUGIN_ID)), getStateLocation().toFile());
            
		    // Plugin Preferences
		    File storeDir = new File(this.getStateLocation().toFile(), "settings");
		    // mkdir creates only the last path element; the state location is created by
		    // getStateLocation itself, so one level is enough.
		    if (!storeDir.exists())
                storeDir.mkdir();
		    
		    // Remote server configuration store file in settings file
		    _wgaRemoteServerStore = new BeanListStore<WGARemoteServer>(storeDir, STORAGE_KEY_WGA_REMOTESERVERS, WGARemoteServer.class.getClassLoader());
		    
		    // Setup tomcat utility class
		    Bundle core = Platform.getBundle(WGADesignerPlugin.PLUGIN_ID);
            // Same find-then-extract pattern as the library sets: TomcatUtils receives the bundled
            // server home and its "conf" sub-directory as real file paths.
            URL tomcatURL = FileLocator.find(core, new Path("resources/tomcat"), null);
            File tomcatHome = new File(FileLocator.toFileURL(tomcatURL).getPath());
            TomcatUtils.getInstance().init(tomcatHome, new File(tomcatHome, "conf"));
            
            // load wga default plugins
            URL plugins = FileLocator.find(core, new Path("resources/wga/defaultPlugins"), null);
            // Stored as a plain file path for callers of getWgaDefaultPluginsDir.
            _wgaDefaultPluginsDir = new File(FileLocator.toFileURL(plugins).getPath());
            
            // initialize deployment store and load current deployments
            _wgaDeploymentManager = new WGADeploymentManager();
            // The deployment manager keeps its data under "wgadeployments" in the state location.
            // It must be initialised before initWGADistributions, which reads its deployments.
            _wgaDeploymentManager.init(new File(this.getStateLocation().toFile(), "wgadeployments"));
            
            // Runs last, once the deployment manager exists; if any step above throws, this check
            // is skipped and no download is offered until init() runs again.
            initWGADistributions();

		}
		catch (Exception e) {
		    // Same log-and-continue handling as in start(): fields set before the failing step
		    // keep their values, and the later ones stay null.
		    logError("Unable to initialize plugin '" + PLUGIN_ID + "'.", e);
        }        
    }
	
	/**
	 * The system property takes precedence over the built-in default, so the download source can
	 * be changed from the command line.
	 */
	public String getWGADownloadURL() {
	    
	    return System.getProperty(SYSPROP_WGA_DISTRIBUTION_DOWNLOAD, URL_WGA_DISTRIBUTION);
	    
	}
	
	/**
	 * Downloads the WGA release that is currently available on the download url.
	 * @param monitor
	 * @return A temporary file providing the download. The file has to be released afterwards!
	 * @throws IllegalStateException
	 * @throws IOException
	 * @throws URISyntaxException 
	 */
	public TemporaryFile downloadCurrentWGARelease(IProgressMonitor monitor) throws IllegalStateException, IOException, URISyntaxException {
	    
	    // Names the task on the caller's monitor; ProgressMonitorInputStream below reports
	    // progress against the expected size as the body is read.
	    monitor.setTaskName("Downloading current OpenWGA release");
	    
        // The URI lets DefaultHttpClient match proxy settings to the target host using the tracked
        // proxy service; a malformed URL fails here with URISyntaxException before any request is
        // sent.
        HttpClient client = new DefaultHttpClient((IProxyService) _proxyServiceTracker.getService(), new URI(getWGADownloadURL()));
        GetMethod method = new GetMethod(getWGADownloadURL());
        
        // Any status other than 200 falls through to the IOException below, which carries the
        // code; a 404, for example, gives "Server returned '404'".
        int responseCode = client.executeMethod(method);
        if (responseCode == HttpStatus.SC_OK) {
            // Commons HttpClient returns -1 when the server sends no content length; the value is
            // passed on as the expected size for progress reporting.
            long size = method.getResponseContentLength();
            // TemporaryFile gets the file name, the monitored body stream and the state location
            // as its directory; the returned file belongs to the caller, who must delete it, as
            // the job in initWGADistributions does in its finally block.
            return new TemporaryFile("wga.war", new ProgressMonitorInputStream(monitor, "Downloading current OpenWGA release", size, method.getResponseBodyAsStream()), getStateLocation().toFile());
        }
        
        throw new IOException ("Download of current OpenWGA release failed. Server returned '" + responseCode + "'.");
	    
	}
	
	/**
	 * Acts only when the deployment manager reports no deployments; otherwise it returns without a
	 * dialog or job. It needs _wgaDeploymentManager to be set, which init() ensures by calling it
	 * last.
	 */
	public void initWGADistributions() {
	    
	    if (_wgaDeploymentManager.getDeployments().size() == 0) {
	        
	        // Read once, so the dialog text and the job's error statuses name the same location
	        // even if the property changes later.
	        final String fDownloadURL = getWGADownloadURL();
	        Job job = new Job("Initializing WGA distributions") {

                @Override
                protected IStatus run(IProgressMonitor monitor) {

                    TemporaryFile tempFile = null;
                    try {
                        // 100 work units in total: 90 go to the download and 10 to the deployment,
                        // each through its own SubProgressMonitor so the nested work reports
                        // within its share.
                        monitor.beginTask("Initializing WGA distributions", 100);
                        IProgressMonitor submonitor = new SubProgressMonitor(monitor, 90);
                        tempFile = downloadCurrentWGARelease(submonitor);
                        
                        // Deploy downloaded file as default deployment
                        submonitor = new SubProgressMonitor(monitor, 10);
                        // Reached only after the download returned a file; the temporary file
                        // still exists here and is removed in finally.
                        getWGADeploymentManager().createOrUpdateDefaultDeployment(tempFile.getFile(), submonitor);
                        
                        return Status.OK_STATUS;
                    }
                    catch (InputStreamCanceledException e) {
                        // A cancelled download is logged as a warning and ends the job with
                        // CANCEL_STATUS instead of an error status.
                        logWarning("WGA distribution download has been canceled by user.");
                        return Status.CANCEL_STATUS;
                    }
                    catch (UnknownHostException e) {
                        // An unknown host gets its own message so the job result names the cause;
                        // every other exception goes to the generic branch below.
                        logError("Download of current OpenWGA release failed", e);
                        return new Status(IStatus.ERROR, PLUGIN_ID, "Download of current OpenWGA release from '" + fDownloadURL + "' failed. Unknown host.");
                    }
                    catch (Exception e) {
                        logError("Download of current WGA release failed.", e);
                        return new Status(IStatus.ERROR, PLUGIN_ID, "Download of current OpenWGA release from '" + fDownloadURL + "' failed. See log for details.");
                    }
                    finally {
                        // tempFile is still null when the download threw, so only a file that was
                        // actually created is deleted; done() closes the task in every outcome.
                        if (tempFile != null) {
                            tempFile.delete();
                        }
                        monitor.done();
                    }
                    
                }

                @Override
                public boolean belongsTo(Object family) {
                    // Matches only the exact family string, so joining or cancelling by
                    // JOB_FAMILY_WGA_DISTRIBUTION_DOWNLOAD reaches this job and no other.
                    return JOB_FAMILY_WGA_DISTRIBUTION_DOWNLOAD.equals(family);
                }

            };
	        
	        // The question runs on the UI thread, whichever thread started the plug-in
	        Display.getDefault().asyncExec(new Runnable() {
	            public void run() {
	                // Nothing is downloaded unless the user confirms; if they decline, the job is
	                // never scheduled, and the question comes back the next time init() runs with
	                // no deployments.
	                if (MessageDialog.openConfirm(Display.getDefault().getActiveShell(), "Download current OpenWGA release", "You have currently no OpenWGA distribution installed in your workspace, which is necessary to use the OpenWGA Developer Studio. The latest release will be downloaded from '" + fDownloadURL + "' now.")) {
	                    // LONG priority lets shorter jobs run first, and setUser(true) shows the
	                    // job to the user with a progress dialog from which it can be cancelled.
	                    job.setPriority(Job.LONG);
	                    job.setUser(true);
	                    job.schedule();
	                }
	            }
	        });
	        
	    }
	    
	}

	public void stop(BundleContext context) throws Exception {
	    
		// Clears the singleton first so getDefault() returns null during shutdown; the proxy
		// tracker opened in init() is closed before the superclass stop.
		plugin = null;
		_proxyServiceTracker.close();
		super.stop(context);
		
	}

	/**
	 * @return Die Statische Instanz des Projekts
	 */
	public static WGADesignerPlugin getDefault() {
		// Null before start() and after stop().
		return plugin;
	}
	
	public InputStream getResourceAsStream(String path) throws IOException {
	    
	    // Paths starting with "resources/" are found in this bundle and extracted to a file URL,
	    // so "resources/icons/plugin.png" comes from the bundle; any other path is opened from the
	    // file system, relative to the working directory when not absolute. The caller must close
	    // the stream.
	    if (path.startsWith("resources/")) {
	        return FileLocator.toFileURL(FileLocator.find(Platform.getBundle(PLUGIN_ID), new Path(path), null)).openStream();
	    }
	    else {
	        return new FileInputStream(path);
	    }
	    
	}
	
    /**
     * Returns all WGA runtimes from the workspace
     * @return A map with the runtime project names as keys and the runtime objects as values
     */
    public static Map<String, WGARuntime> getAllRuntimes() {
        
        // Keyed by project name, so each runtime project appears once.
        Map<String, WGARuntime> runtimes = new HashMap<String, WGARuntime>();
        IProject[] projects = null;
        
        // Hole alle Projekte aus dem Workspace
        projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
        
        // Hole alle WGA-Runtimes aus dem Workspace
        for (int i = 0; i < projects.length; i++) {
            try {
                // isAccessible is checked first, so closed or missing projects are skipped without
                // hasNature throwing; a CoreException that still occurs is logged for that project
                // and the loop continues.
                if (projects[i].isAccessible() && projects[i].hasNature("de.taldanix.eclipse.ids.natures.WGARuntime")) {
                    runtimes.put(projects[i].getName(), (WGARuntime) projects[i].getNature("de.taldanix.eclipse.ids.natures.WGARuntime"));
                }
            }
            catch (CoreException e) {
                getDefault().logWarning("Project " + projects[i].getName() + " is not open", e);
            }
        }
        
        return runtimes;
        
    }
    
    public static WGARuntime getRuntime(String name) {
        
        // getProject returns a handle even when no project has that name; such a handle fails
        // isAccessible and yields null. Null also comes back for a project without the runtime
        // nature or when the nature lookup throws.
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        try {
            if (project.isAccessible() && project.hasNature("de.taldanix.eclipse.ids.natures.WGARuntime")) {
                return (WGARuntime) project.getNature("de.taldanix.eclipse.ids.natures.WGARuntime");
            }
        }
        catch (CoreException e) {
            return null;
        }
        
        return null;
        
    }
    
    /**
     * Returns all WGA designs from the workspace
     * @return A map with the design project names as keys and the design objects as values
     */
    public static Map<String, WGADesign> getAllDesigns() {
        
        Map<String, WGADesign> designs = new HashMap<String, WGADesign>();
        IProject[] projects = null;
        
        // Hole alle Projekte aus dem Workspace
        projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
        
        // Hole alle WGA-Designs aus dem Workspace
        for (int i = 0; i < projects.length; i++) {
            try {
                // There is no isAccessible check here, unlike getAllRuntimes, so a closed project
                // makes hasNature throw CoreException; it is logged as "not open" and skipped.
                if (projects[i].hasNature("de.taldanix.eclipse.ids.natures.WGADesign")) {
                    designs.put(projects[i].getName(), (WGADesign) projects[i].getNature("de.taldanix.eclipse.ids.natures.WGADesign"));
                }
            }
            catch (CoreException e) {
                getDefault().logWarning("Project " + projects[i].getName() + " is not open", e);
            }
        }
        
        return designs;
        
    }
    
    /**
     * Checks whether the workspace contains a design with the given name
     * @param designName
     * @return Returns true, if the workspace contains a design with the given name
     */
    public static boolean hasWorkSpaceDesign(String designName) {
        
        // A null or empty name returns false without scanning the workspace.
        if (designName == null || designName.equals("")) {
            return false;
        }
        
        boolean contains = false;
        Map<String, WGADesign> designs = getAllDesigns();
        Iterator<WGADesign> designIterator = designs.values().iterator();
        while (designIterator.hasNext()) {
            WGADesign nextDesign = designIterator.next();
            // Compares the design's own getName(), not the map key, and stops at the first match;
            // every call rescans all projects through getAllDesigns().
            if (nextDesign.getName().equals(designName)) {
                contains = true;
                break;
            }
        }
        
        return contains;
    
    }

    public void logError(String text, Throwable t) {
        
        // The form with a throwable puts its stack trace into the log entry; with null the shorter
        // Status constructor is used. The info and warning variants below follow the same rule.
        if (t != null) {
            getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, text, t));
        }
        else {
            getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, text));
        }
        
    }

    public void logInfo(String text, Throwable t) {
        
        if (t != null) {
            getLog().log(new Status(IStatus.INFO, PLUGIN_ID, text, t));
        }
        else {
            getLog().log(new Status(IStatus.INFO, PLUGIN_ID, text));
        }
        
    }

    public void logWarning(String text, Throwable t) {
        
        if (t != null) {
            getLog().log(new Status(IStatus.WARNING, PLUGIN_ID, text, t));
        }
        else {
            getLog().log(new Status(IStatus.WARNING, PLUGIN_ID, text));
        }
        
    }

    /**
     * These convenience overloads pass a null throwable to the two-argument forms.
     */
    public void logError(String text) {
        logError(text, null);
        
    }

    public void logInfo(String text) {
        logInfo(text, null);
    }

    public void logWarning(String text) {
        logWarning(text, null);
    }

    public WGADeploymentManager getWGADeploymentManager() {
        return _wgaDeploymentManager;
    }

    public BeanListPreferencesStore<WGADistribution> getWGADistributionStore() {
        // Created on first call over the plug-in preference store under the WGA_DISTRIBUTIONS key,
        // with the model's class loader so stored beans can be rebuilt; later calls return the
        // same instance.
        if (_wgaDistributionStore == null) {
            _wgaDistributionStore = new BeanListPreferencesStore<WGADistribution>(getPreferenceStore(), PreferenceConstants.WGA_DISTRIBUTIONS, WGADistribution.class.getClassLoader());
        }
        return _wgaDistributionStore;
    }

    public BeanListPreferencesStore<DesignTemplate> getDesignTemplateStore() {
        if (_designTemplateStore == null) {
            // Same lazy pattern, under the DESIGN_TEMPLATES_V3 key.
            _designTemplateStore = new BeanListPreferencesStore<DesignTemplate>(getPreferenceStore(), PreferenceConstants.DESIGN_TEMPLATES_V3, DesignTemplate.class.getClassLoader());
        }
        return _designTemplateStore;
    }

    public BeanMapPreferencesStore<IPath, LibraryClasspathEntryInformation> getLibraryClasspathEntryInformationStore() {
        if (_libraryInformations == null) {
            // Map store keyed by library path, built with the same lazy pattern.
            _libraryInformations = new BeanMapPreferencesStore<IPath, LibraryClasspathEntryInformation>(getPreferenceStore(), PreferenceConstants.LIBRARY_CLASSPATH_ENTRY_INFORMATIONS, LibraryClasspathEntryInformation.class.getClassLoader());
        }
        return _libraryInformations;
    }

    public File getWgaDefaultPluginsDir() {
        return _wgaDefaultPluginsDir;
    }
    
    private File getBundleFile(Bundle bundle) throws IOException {
        
        // When bundle.getEntry("/") resolves to a "file" URL, the bundle is an unpacked directory
        // and its path is returned as is.
        URL fileURL = FileLocator.resolve(bundle.getEntry("/"));
        if ("file".equals(fileURL.getProtocol())) { 
            return new File(fileURL.getPath());
        }
        else if ("jar".equals(fileURL.getProtocol())) {
            // For a packed bundle the path looks like "file:/eclipse/plugins/core.jar!/"; dropping
            // the "file:" prefix and the last two characters ("!/") leaves
            // "/eclipse/plugins/core.jar".
            String jarPath = fileURL.getPath();
            if (jarPath.startsWith("file:")) {
                String filePath = jarPath.substring("file:".length(), jarPath.length()-2);
                return new File(filePath);
            }
        }

        // Any other protocol, or a jar URL not backed by a file, ends here, and the exception
        // fails init() through its catch.
        throw new IOException("Unknown protocol");
        
    }

    public BeanListStore<WGARemoteServer> getWGARemoteServerStore() {
        // Null until init() has run.
        return _wgaRemoteServerStore;
    }

    public IWebBrowser createBrowser(String browserId) throws PartInitException {
        // Browser style flags
        return PlatformUI.getWorkbench().getBrowserSupport().createBrowser(32774, browserId, null, null);
    }

    /**
     * Returns the field itself, so changes made by one caller are seen by later callers.
     */
    public Map<String, LibrarySet> getLibrarySets() {
        return _librarySets;
    }

    @Override
    public void bundleChanged(BundleEvent event) {
        
        // The listener receives events for every bundle, so all events except those for this
        // bundle are ignored.
        if (!event.getBundle().equals(this.getBundle())) {
            return;
        }
        
        // Only STARTED leads to init(); every other event type for this bundle is ignored.
        if (event.getType() == BundleEvent.STARTED) {
            init();
        }
        
    }
    
    @Override
    protected void initializeImageRegistry(ImageRegistry reg) {
        
        // Superclass setup runs first; then each icon id is bound to a bundled image file. The
        // three export ids share one picture.
        super.initializeImageRegistry(reg);
        try {
            
            reg.put(IMAGE_WGA_SERVER_START, createImage("resources/icons/server_go.png"));
            reg.put(IMAGE_WGA_SERVER_STOP, createImage("resources/icons/server_delete.png"));
            reg.put(IMAGE_WGA_SERVER_RESTART, createImage("resources/icons/server_restart.png"));
            
            reg.put(IMAGE_WGA_RUNTIME, createImage("resources/icons/wga_runtime.gif"));
            reg.put(IMAGE_WGA_MULTIRUNTIME, createImage("resources/icons/multi_server.png"));
            reg.put(IMAGE_WGA_RUNTIME_EDIT, createImage("resources/icons/server_edit.png"));
            reg.put(IMAGE_WGA_RUNTIME_ADD, createImage("resources/icons/server_add.png"));
            reg.put(IMAGE_REFRESH, createImage("resources/icons/arrow_refresh.png"));
            
            reg.put(IMAGE_INAKTIV_WGA_SERVER_START, createImage("resources/icons/inaktiv_server_go.png"));
            reg.put(IMAGE_INAKTIV_WGA_SERVER_STOP, createImage("resources/icons/inaktiv_server_delete.png"));
            
            reg.put(IMAGE_WGA_DESIGN, createImage("resources/icons/layout.png"));
            reg.put(IMAGE_WGA_DESIGN_ADD, createImage("resources/icons/layout_add.png"));
            reg.put(IMAGE_WGA_DESIGN_LINK, createImage("resources/icons/layout_link.png"));
            
            reg.put(IMAGE_WGA_PLUGIN, createImage("resources/icons/plugin.png"));
            reg.put(IMAGE_WGA_PLUGIN_LINK, createImage("resources/icons/plugin_link.png"));
            
            reg.put(IMAGE_WGA_DB, createImage("resources/icons/database.png"));
            reg.put(IMAGE_WGA_DB_DISABLED, createImage("resources/icons/database_delete.png"));
            
            reg.put(IMAGE_EXPORT_WGA_DESIGN, createImage("resources/icons/layout_go.png"));
            reg.put(IMAGE_EXPORT_WGA_DESIGN_LOCAL, createImage("resources/icons/layout_go.png"));
            reg.put(IMAGE_EXPORT_WGA_DESIGN_REMOTE, createImage("resources/icons/layout_go.png"));
            
            reg.put(IMAGE_REMOTESERVER_REACHABLE, createImage("resources/icons/flag_green.png"));
            reg.put(IMAGE_REMOTESERVER_UNREACHABLE, createImage("resources/icons/flag_red.png"));
            
        }
        
        catch (IOException e) {
            // Logged without the exception; icons put before the failing one stay in the registry,
            // and the later ids are absent.
            logError("Unable to initialize image registry for plugin '" + PLUGIN_ID + "'.");
        }
        
    }

    private Image createImage(String path) throws IOException {
        
        InputStream resourceAsStream = null;
        try {
            // Loaded through getResourceAsStream, so "resources/..." paths come from the bundle.
            resourceAsStream = getResourceAsStream(path);
            // Display.getCurrent() is the display of the calling thread, so images must be created
            // on the UI thread. The stream is closed in finally whether or not the image was
            // built, and a failure to close is ignored.
            return new Image(Display.getCurrent(), resourceAsStream);
        }
        finally {
            if (resourceAsStream != null) {
                try {
                    resourceAsStream.close();
                }
                catch (IOException e) {
                }
            }
        }
        
    }
    
}
