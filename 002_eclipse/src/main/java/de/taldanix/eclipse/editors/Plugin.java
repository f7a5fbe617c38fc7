/*
 * Acts as the plug-in's activator and shared access point for its services. start only registers
 * the instance as a bundle listener. When bundleChanged sees this bundle's STARTED event, it calls
 * init, which sets the static singleton, loads the label bundle, opens a proxy service tracker,
 * applies the debug system property, builds the resource index with a background job, and
 * registers two workspace resource change listeners. stop removes those listeners, closes the
 * tracker and clears the singleton. The other methods offer logging helpers, lazily built
 * providers, bundle resource loading, the active editor's file and project, and icon registration.
 */
package de.taldanix.eclipse.editors;

import de.taldanix.eclipse.editors.all.ProjectBuilderManager;
import de.taldanix.eclipse.editors.all.TMLMetadataFileMaintainer;
import de.taldanix.eclipse.editors.helpers.ContextInformationProvider;
import de.taldanix.eclipse.editors.helpers.HTTPContextInformationProvider;
import de.taldanix.eclipse.editors.helpers.ResourceIndexManager;
import de.taldanix.eclipse.editors.models.Snippet;
import de.taldanix.eclipse.utils.BeanListPreferencesStore;
import de.taldanix.eclipse.utils.WorkbenchUtils;
import de.taldanix.eclipse.utils.wga.LabelFileEncodingHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ResourceBundle;

import org.eclipse.core.net.proxy.IProxyService;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.FindReplaceDocumentAdapter;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.texteditor.ITextEditor;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.SynchronousBundleListener;
import org.osgi.util.tracker.ServiceTracker;

/**
 * The activator class controls the plug-in life cycle
 */
public class Plugin extends AbstractUIPlugin implements SynchronousBundleListener {

	// The plug-in ID
    public static final String PLUGIN_ID = "de.taldanix.eclipse.plugins.WGAEclipseEditors";

    /**
     * init reads this system property as a boolean, so only the text "true" in any letter case
     * turns debugging on; an absent property falls back to "false".
     */
    private static final String SYSPROP_DEBUG = PLUGIN_ID + ".debug";

	// The shared instance
	private static Plugin plugin;
	
	private ContextInformationProvider _contextInformationProvider;
	/**
	 * Opened in init and closed in stop; it stays null until init has run, so getProxyService
	 * needs init to have happened first.
	 */
	private ServiceTracker _proxyServiceTracker;

	/**
	 * Stays null until init runs, and also stays null if its creation in init throws, since that
	 * failure is only logged.
	 */
	private ResourceIndexManager _resourceIndexManager;

	private ResourceBundle _resourceBundle;
	
	/**
	 * Keys into the image registry that initializeImageRegistry fills.
	 */
	public final static String IMAGE_TML_FILE_CREATE = "IMAGE_TML_FILE_CREATE";
	public final static String IMAGE_TML_FILE_DIRECT_ACCESS = "IMAGE_TML_FILE_DIRECT_ACCESS";
	public final static String IMAGE_TML_PORTLET_CREATE = "IMAGE_TML_PORTLET_CREATE";
	public final static String IMAGE_TML_LINK_TO_DOC = "IMAGE_TML_LINK_TO_DOC";

	/**
	 * Built on first use by getCodeSnippetStore.
	 */
	public BeanListPreferencesStore<Snippet> _codeSnippetStore;

	private TMLMetadataFileMaintainer _tmlMetadataFileListener;
	
	private ProjectBuilderManager _projectBuilderManager;

	/**
	 * The constructor
	 */
	public Plugin() {
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		
		/*
		 * Initialization runs once this bundle reports that it has been started.
		 */
		context.addBundleListener(this);
	}
	
	/**
	 * Runs from bundleChanged after the bundle has started. The singleton is set first so that any
	 * later step going through getDefault finds this instance.
	 */
	private void init() throws IOException {
		// The singleton.
        this.plugin = this;

		// initialize the resource bundle for labels
		this._resourceBundle = ResourceBundle.getBundle("de.taldanix.eclipse.editors.resources");
		
		// initialize Proxy service
		this._proxyServiceTracker = new ServiceTracker(getBundle().getBundleContext(), IProxyService.class.getName(), null);
		// The tracker has to be opened before getService can return a tracked proxy service.
		this._proxyServiceTracker.open();

        // enable debug support.
        boolean isDebugging = Boolean.parseBoolean(System.getProperty(SYSPROP_DEBUG, "false"));
        setDebugging(isDebugging);

		/*
		 * Create resourceIndexManager and schedule indexing of workspace
		 */
		try {
			// The index lives in a "resourceManager" folder under the plug-in's state location;
			// mkdir only creates that last folder.
			File resourceManagerDB = new File(getStateLocation().toFile(), "resourceManager");
			if (!resourceManagerDB.exists()) {
				resourceManagerDB.mkdir();
			}
			this._resourceIndexManager = new ResourceIndexManager(resourceManagerDB);
			
			// Indexing runs as a background job so init does not wait for the workspace scan; a
			// CoreException becomes an ERROR status returned by the job.
			Job job = new Job("Indexing TML-files") {
				
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					try {
						Plugin.this._resourceIndexManager.init();
						return Status.OK_STATUS;
					} catch (CoreException e) {
						return new Status(IStatus.ERROR, PLUGIN_ID, "Unable to indexworkspacefilerefs", e);
					}
				}
			};
			// SHORT priority lets the job run ahead of longer background jobs.
			job.setPriority(Job.SHORT);
			job.schedule();
		}
		catch (Exception e) {
			// Any exception from creating the manager or scheduling the job is logged, and init
			// goes on to register the listeners anyway.
			this.logError("unable to initialize resourceIndexManager", e);
		}
		
		/*
		 * Create resource listener to update TML-file-metadata
		 */
		this._tmlMetadataFileListener = new TMLMetadataFileMaintainer();
		// The two event masks are combined bitwise, so each listener gets both post-change and
		// pre-build notifications.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(_tmlMetadataFileListener, IResourceChangeEvent.POST_CHANGE | IResourceChangeEvent.PRE_BUILD);
		
		this._projectBuilderManager = new ProjectBuilderManager();
		ResourcesPlugin.getWorkspace().addResourceChangeListener(_projectBuilderManager, IResourceChangeEvent.POST_CHANGE | IResourceChangeEvent.PRE_BUILD);
		this._projectBuilderManager.performPluginStartup();
	}

	/**
	 * @return the resourceIndexManager
	 */
	public ResourceIndexManager getResourceIndexManager() {
		// Returns null before init has run or if the index manager could not be created.
		return _resourceIndexManager;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		
		// The resource listeners are removed and the proxy tracker closed here. The shared
		// instance is cleared before super.stop.
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(_tmlMetadataFileListener);
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(_projectBuilderManager);
		if (_proxyServiceTracker != null) {
			_proxyServiceTracker.close();
		}
		
		
		// The singleton is cleared before super.stop, so getDefault returns null while and after
		// the plug-in stops.
		this.plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Plugin getDefault() {
		return plugin;
	}

	/**
	 * The provider is created on the first call and reused afterwards.
	 */
	public ContextInformationProvider getContextInformationProvider() {
		if (this._contextInformationProvider == null) {
			this._contextInformationProvider = new HTTPContextInformationProvider();
		}
		return _contextInformationProvider;
	}

	/**
	 * The throwable is attached only when it is given; with null, the status carries just the
	 * message.
	 */
	public void logError(String message, Throwable e) {
		if (e != null) {
			getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, message, e));
		}
		else {
			getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, message));
		}
	}

	/**
	 * The throwable's own message becomes the log text; a null throwable logs a fixed generic text
	 * instead.
	 */
	public void logError(Throwable e) {
		if (e != null) {
			getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage(), e));
		}
		else {
			getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, "Unknown error occured."));
		}
	}
	
	public void logInfo(String message, Throwable e) {
		if (e != null) {
			getLog().log(new Status(IStatus.INFO, PLUGIN_ID, message, e));
		}
		else {
			getLog().log(new Status(IStatus.INFO, PLUGIN_ID, message));
		}
	}
	
	public void logWarning(String message, Throwable e) {
		if (e != null) {
			getLog().log(new Status(IStatus.WARNING, PLUGIN_ID, message, e));
		}
		else {
			getLog().log(new Status(IStatus.WARNING, PLUGIN_ID, message));
		}
	}
	
	public void logError(String message) {
		logError(message, null);
	}

	public void logInfo(String message) {
		logInfo(message, null);
	}
	
	public void logWarning(String message) {
		logWarning(message, null);
	}
	
	public InputStream getResourceAsStream(String path) throws IOException {
		// Finds the path inside this bundle, turns the result into a file URL and opens it; the
		// caller owns the returned stream and must close it.
		return FileLocator.toFileURL(FileLocator.find(Platform.getBundle(PLUGIN_ID), new Path(path),null)).openStream();
	}

	public IProxyService getProxyService() {
		// ServiceTracker.getService returns null when no proxy service is currently tracked.
		return (IProxyService) this._proxyServiceTracker.getService();
	}

	/**
	 * Gets the IFile from the currently active editor
	 */
	public IFile getActiveFile() {

		// The chained calls expect an active workbench window and page; the active editor itself
		// may be null.
		IEditorPart editorPart = getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		IEditorInput editorInput = null;

		if (editorPart != null)
			editorInput = editorPart.getEditorInput();

		IFile selectedFile = null;
		// Only editors whose input is file-backed yield a file; any other input, or no editor,
		// gives null.
		if (editorInput != null && editorInput instanceof IFileEditorInput)
			selectedFile = ((IFileEditorInput) editorInput).getFile();

		return selectedFile;
	}

	/**
	 * Null whenever getActiveFile finds no file-backed editor.
	 */
	public IProject getActiveProject() {
		IFile activeFile = getActiveFile();
		if (activeFile != null) {
			return activeFile.getProject();
		}
		else {
			return null;
		}
	}

	public ResourceBundle getResourceBundle() {
		return _resourceBundle;
	}

	public BeanListPreferencesStore<Snippet> getCodeSnippetStore() {
		if (this._codeSnippetStore == null) {
			// The store is backed by the plug-in preference store under the CODE_SNIPPETS key,
			// with Snippet's class loader handed in.
			this._codeSnippetStore = new BeanListPreferencesStore<Snippet>(getPreferenceStore(), Preferences.CODE_SNIPPETS, Snippet.class.getClassLoader());
		}
		return this._codeSnippetStore;
	}

	/**
	 * Opens the given labelFile and marks the given key in the file
	 * @param labelFile
	 * @param labelKey
	 */
	public void openLabelEditor(IFile labelFile, String labelKey) {
	    try {
            IEditorPart editor = WorkbenchUtils.openEditor(getDefault().getWorkbench(), labelFile);
            // Only a TextEditor gets the key located and the caret placed; any other editor is
            // just opened.
            if (editor instanceof TextEditor) {
            	ITextEditor textEditor = (ITextEditor) editor;
            	IDocument document = textEditor.getDocumentProvider().getDocument(textEditor.getEditorInput());
            	try {
					// The key is first escaped by saveConvert, then every backslash is doubled so
					// it matches literally in the regex. The pattern anchors at a line start and
					// allows whitespace before '='. The arguments ask for a forward search from
					// offset 0 that is case-insensitive, not whole-word, and treats the text as a
					// regex.
					IRegion foundRegion = new FindReplaceDocumentAdapter(document).find(0, "^" + LabelFileEncodingHelper.saveConvert(labelKey, true).replaceAll("\\\\", "\\\\\\\\") + "\\s*=", true, false, false, true);
					if (foundRegion != null) {
						// The caret goes right after the matched '=' with an empty selection; for
						// example, a match at offset 40 with length 8 puts the caret at 48.
						textEditor.getSelectionProvider().setSelection(new TextSelection(foundRegion.getOffset()+foundRegion.getLength(), 0));
					}
				} catch (BadLocationException e) {
				}
            }
                
        } catch (PartInitException e) {
            getDefault().logError("Unable to open editor for labelfile '" + labelFile.getLocation() + "'.", e);
        }
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.osgi.framework.SynchronousBundleListener#bundleChanged(org.osgi.framework.BundleEvent)
	 */
	public void bundleChanged(BundleEvent event) {
		
		// A bundle listener receives events for every bundle, so events from other bundles are
		// ignored here.
		if (!event.getBundle().equals(getBundle())) {
			return;
		}
		
		// Only the STARTED event triggers initialization.
		if (event.getType() == BundleEvent.STARTED) {
			
			try {
				init();
            } catch (IOException e) {
                logError("Unable to initialize editor plugin.", e);
            }
			
			

		}
	}
	
	/**
	 * If one icon fails to load, the IOException skips the icons still left in the sequence and
	 * logs the error.
	 */
	protected void initializeImageRegistry(ImageRegistry registry) {
		super.initializeImageRegistry(registry);
		try {
			registry.put(IMAGE_TML_FILE_CREATE , createImage("resources/icons/page_add.png"));
			registry.put(IMAGE_TML_FILE_DIRECT_ACCESS , createImage("resources/icons/page_wga_document_direct_access.png"));
			registry.put(IMAGE_TML_PORTLET_CREATE , createImage("resources/icons/plugin_add.png"));
			registry.put(IMAGE_TML_LINK_TO_DOC , createImage("resources/icons/world_link.png"));
			
		} catch (IOException e) {
			this.logError("Unable to initialize image registry of plugin '" + PLUGIN_ID + "'.", e);
		}
	}
		
	private Image createImage(String path) throws IOException {
		InputStream in = null;
		try {
			in = getResourceAsStream(path);
			// Display.getCurrent is null off the UI thread, so this is meant to run on the UI
			// thread.
			return new Image(Display.getCurrent(), in);
		}
		finally {
			// The stream is closed whether or not image creation succeeded, and a failure while
			// closing is ignored.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
