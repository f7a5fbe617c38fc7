/*
 * Shows an Eclipse view with a tree of local WGA runtimes and the content stores of each one. From
 * this tree the user can start, restart or stop a runtime, or open a store in the admin client,
 * browser, content manager or design editor. The nested content provider builds the tree lazily
 * from TreeObject nodes, and each TreeParent reconciles its children against a freshly computed
 * list whenever hasChildren is asked. Three sources call back into the view: Tomcat server state
 * changes, workspace POST_BUILD events and remote server store flushes. Each posts validateActions
 * and a viewer refresh to the UI thread, and these need createPartControl to have built the viewer
 * and actions first. Tree selection records _selection and _selectedRuntimeName, which the context
 * menu, the start action and validateActions read.
 */
package de.taldanix.eclipse.wgadesigner.views;

import de.taldanix.eclipse.editors.Plugin;
import de.taldanix.eclipse.editors.ResourceIDs;
import de.taldanix.eclipse.utils.BeanListStore;
import de.taldanix.eclipse.utils.BeanListStoreEvent;
import de.taldanix.eclipse.utils.BeanListStoreListener;
import de.taldanix.eclipse.utils.WorkbenchUtils;
import de.taldanix.eclipse.utils.wga.WGADesignStructureHelper;
import de.taldanix.eclipse.wgadesigner.WGADesignerPlugin;
import de.taldanix.eclipse.wgadesigner.actions.OpenWGAAdminPage;
import de.taldanix.eclipse.wgadesigner.actions.RestartWGARuntime;
import de.taldanix.eclipse.wgadesigner.actions.StartWGARuntime;
import de.taldanix.eclipse.wgadesigner.actions.StopWGARuntime;
import de.taldanix.eclipse.wgadesigner.models.WGARemoteServer;
import de.taldanix.eclipse.wgadesigner.natures.IncompatibleWGAConfigVersion;
import de.taldanix.eclipse.wgadesigner.natures.WGARuntime;
import de.taldanix.eclipse.wgadesigner.tomcat.TomcatServerStateListener;
import de.taldanix.eclipse.wgadesigner.tomcat.TomcatUtils;
import de.taldanix.wga.config.ContentStore;
import de.taldanix.wga.config.WGAConfiguration;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.part.ViewPart;

/**
 * View showing the local WGA runtimes and their content stores.
 */
@SuppressWarnings({ "serial", "restriction" })
public class RuntimeView extends ViewPart implements IResourceChangeListener, BeanListStoreListener {

	// Used as the text of the remote servers action in makeActions.
	public final static String TOOLTIPTEXT_EDIT_REMOTESERVERS = "Edit remote servers"; //$NON-NLS-1$
	public static final String REFRESH_VIEW = "Refresh view"; //$NON-NLS-1$
	private TreeViewer _viewer;
	private Action _startWGARuntime;
	private Action _openInAdminClient;
	private Action _openCSInBrowser;
	private Action _openCSInContentManager;
	private Action _openDesignEditor;
	private Action _stopWGARuntime;
	private Action _doubleClickAction;
	public Action _refreshAction;
	private Action _confRemoteServers;
	// Name of the last runtime node selected; it only changes when a TreeWGALocalRuntime is
	// selected, so selecting a content store afterwards leaves the earlier runtime name in place.
	// The start action and validateActions read it.
	private String _selectedRuntimeName;
	// Data object of the first selected tree item, updated on each SWT selection; fillContextMenu
	// picks its entries from its type.
	private Object _selection;
	// Runtime reported as current by TomcatUtils at the last server state change; it stays null
	// until the first state change arrives.
	private WGARuntime _currentRunningRuntime;
	private IWorkspace _workspace;
	// Remote server store taken at construction; it may be null, hence the checks in the
	// constructor and dispose.
	BeanListStore<WGARemoteServer> _serverstore = WGADesignerPlugin.getDefault().getWGARemoteServerStore();
	private SelectionListener _selectionChangedListener;

	// The current runtime is captured at once, while action enablement and the tree refresh are
	// posted with asyncExec, because SWT widgets may only be touched on the display thread.
	private TomcatServerStateListener _tomcatServerStateListener = new TomcatServerStateListener() {

		@Override
		public void stateChanged(int newState) {
			_currentRunningRuntime = TomcatUtils.getInstance().getCurrentRuntime();
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					validateActions();
					_viewer.refresh();
				}
			});
		};
	};

	/**
	 * The constructor.
	 */
	public RuntimeView() {
		// Listeners are registered here, before createPartControl has created _viewer; each of
		// their callbacks defers widget work through asyncExec.
		_workspace = ResourcesPlugin.getWorkspace();
		if (_serverstore != null) {
			_serverstore.addListener(this);
		}
		
		// Works on the SWT tree directly and is attached to it in createPartControl.
		_selectionChangedListener = new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (_viewer.getTree().getSelection().length > 0) {
					// Only the first selected item counts, although the tree allows multiple
					// selection.
					_selection = _viewer.getTree().getSelection()[0].getData();
						if (_viewer.getTree().getSelection()[0].getData() instanceof TreeWGALocalRuntime) {
							final TreeWGALocalRuntime treeRuntime = (TreeWGALocalRuntime) _viewer.getTree().getSelection()[0].getData();
							_selectedRuntimeName = treeRuntime.getRuntimeName();
						}
					// Enablement is recomputed in a later UI loop run, after the selection fields
					// above are set.
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							validateActions();
						}
					});
				}
			}
		};
		
		TomcatUtils.getInstance().addListener(_tomcatServerStateListener);
		// Only POST_BUILD events are delivered, so runtime and store nodes are recomputed after
		// workspace builds.
		_workspace.addResourceChangeListener(this, IResourceChangeEvent.POST_BUILD);
	}
	
	@Override
	public void dispose() {
		// The listeners registered in the constructor are removed here.
		_workspace.removeResourceChangeListener(this);
		TomcatUtils.getInstance().removeListener(_tomcatServerStateListener);
		if (_serverstore != null) {
			_serverstore.removeListener(this);
		}
		super.dispose();
	}

	// Sets action enablement from the first selected node. For a store under a local runtime, the
	// design editor action is enabled only when the store key maps to a connected container that
	// is a design folder; config read errors disable it. The three open actions are enabled, and
	// the method returns, only when that runtime is the running one and the store is enabled.
	private void validateActions() {
		if (_viewer.getTree().getSelection().length > 0) {
			if (_viewer.getTree().getSelection()[0].getData() instanceof TreeWGADB) {
				TreeWGADB treeWGADB = (TreeWGADB) _viewer.getTree().getSelection()[0].getData();
				if(treeWGADB.getParent() instanceof TreeWGALocalRuntime){
					TreeWGALocalRuntime treeWGARuntime = (TreeWGALocalRuntime) treeWGADB.getParent();
					WGARuntime runtime = WGADesignerPlugin.getRuntime(treeWGARuntime.getRuntimeName());
					try {
						Map<String, IContainer> connectedDesignContainers = runtime.getConnectedDesignContainers();
						// The content store key indexes the runtime's map of connected design
						// containers.
						if (WGADesignStructureHelper.isDesignFolder(connectedDesignContainers.get(treeWGADB.getContentStore().getKey()))) {
							_openDesignEditor.setEnabled(true);
						}
						else {
							_openDesignEditor.setEnabled(false);
						}
					}
					catch (IncompatibleWGAConfigVersion | IOException e) {
						_openDesignEditor.setEnabled(false);
					}
					// WGA Runtime muss bereit laufen
					if (TomcatUtils.getInstance().isRunning(_currentRunningRuntime) && treeWGARuntime._runtimeName.equals(_currentRunningRuntime.getName()) && treeWGADB.isEnabled()) {
						_openInAdminClient.setEnabled(true);
						_openCSInBrowser.setEnabled(true);
						_openCSInContentManager.setEnabled(true);
						return;
					} 
				}
			}
			// Runtime nodes return after this branch, so the open-store actions keep whatever
			// state they had before.
			if (_viewer.getTree().getSelection()[0].getData() instanceof TreeWGALocalRuntime) {
				if (TomcatUtils.getInstance().isRunning()) {
					//Aktuell verbundene Runtime
					if(_currentRunningRuntime.getName().equals(_selectedRuntimeName)){
						_startWGARuntime.setEnabled(true);
						//Nur dann den Server stoppen wenn dieser gestartet wurde.
						_stopWGARuntime.setEnabled(true);
	
					}else{
						//Den ausgew‰hlten Server kann man Starten.
						_startWGARuntime.setEnabled(true);
						_stopWGARuntime.setEnabled(false);
					}
				}else{
					//Den ausgew‰hlten Server kann man Starten.
					_startWGARuntime.setEnabled(true);
					_stopWGARuntime.setEnabled(false);
				}
				return;
			}
		}
		// Reached with no selection, with the container node, with a store whose runtime isn't
		// running, or with any other node.
		_startWGARuntime.setEnabled(false);
		_stopWGARuntime.setEnabled(false);
		_openInAdminClient.setEnabled(false);
		_openCSInBrowser.setEnabled(false);
		_openCSInContentManager.setEnabled(false);

	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize it.
	 */
	public void createPartControl(Composite parent) {
		// SWT.MULTI permits several selected items, but every consumer in this view reads only the
		// first.
		_viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		_viewer.setContentProvider(new ViewContentProvider());
		_viewer.setLabelProvider(new ViewLabelProvider());
		_viewer.setSorter(new NameSorter());
		// The view site is the input; ViewContentProvider.getElements recognises it and builds the
		// invisible root on first use.
		_viewer.setInput(getViewSite());
		_viewer.getTree().addSelectionListener(_selectionChangedListener);
		// Key by which SWTBot UI tests locate this tree.
		_viewer.getTree().setData("org.eclipse.swtbot.widget.key", "RUNTIMEVIEWTREE"); //$NON-NLS-1$ //$NON-NLS-2$
		
		// makeActions must run first, since the menus and bars filled next add the action objects
		// it creates.
		makeActions();
		hookContextMenu();
		hookDoubleClickAction();
		contributeToActionBars();
	}

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		// The menu is emptied before each showing, so fillContextMenu rebuilds it from the current
		// selection every time.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(_viewer.getControl());
		_viewer.getControl().setMenu(menu);
		// Registration lets contributions from other plug-ins appear in this context menu.
		getSite().registerContextMenu(menuMgr, _viewer);
	}

	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	private void fillLocalPullDown(IMenuManager manager) {
		manager.add(_startWGARuntime);
		manager.add(new Separator());
		manager.add(_stopWGARuntime);
		manager.add(new Separator());
		manager.add(_confRemoteServers);
	}

	// Runtime nodes get start and stop, and content store nodes get the four open actions; the
	// container and any other node give an empty menu.
	private void fillContextMenu(IMenuManager manager) {
		if (_selection instanceof TreeWGALocalRuntime) {
			manager.add(_startWGARuntime);
			manager.add(_stopWGARuntime);
		}
		if (_selection instanceof TreeWGALocalRuntimeContainer) {
		}
		if (_selection instanceof TreeWGADB) {
			manager.add(_openInAdminClient);
			manager.add(_openCSInBrowser);
			manager.add(_openDesignEditor);
			manager.add(_openCSInContentManager);
		}
	}

	private void fillLocalToolBar(IToolBarManager manager) {
		manager.add(_startWGARuntime);
		manager.add(_stopWGARuntime);
		manager.add(_confRemoteServers);
		manager.add(_refreshAction);
	}

	private void makeActions() {
		// Actions
		
		_openCSInContentManager = new Action() {
			// Takes the first selected store, treats its parent as a runtime node, and acts only
			// while that runtime is running; it opens the store's content manager URL in the admin
			// page browser.
			public void run() {
				IStructuredSelection selection = (IStructuredSelection) _viewer.getSelection();
				final Object selected = selection.getFirstElement();
				if (selected instanceof TreeWGADB) {
					final TreeWGADB treeWGADB = (TreeWGADB) selected;
					final TreeWGALocalRuntime treeWGARuntime = (TreeWGALocalRuntime) treeWGADB.getParent();
					if (TomcatUtils.getInstance().isRunning(WGADesignerPlugin.getRuntime(treeWGARuntime.getRuntimeName()))) {
						try {
							(WGADesignerPlugin.getDefault().createBrowser(OpenWGAAdminPage.BROWSER_ID)).openURL(treeWGADB.getCMURL()); //$NON-NLS-1$
						}
						catch (PartInitException e) {
							WGADesignerPlugin.getDefault().logError("Unable to open contentmanager.", e); //$NON-NLS-1$
						}
					}
				}
			}
		};
		_openCSInContentManager.setText("open in contentmanager"); //$NON-NLS-1$
		
		// Looks up the design container connected under the store's key and, if it is a design
		// folder, opens the design editor on the helper's sync info. Config read failures are
		// logged rather than shown to the user.
		_openDesignEditor = new Action() {
			@Override
			public void run() {
				IStructuredSelection selection = (IStructuredSelection) _viewer.getSelection();
				final Object selected = selection.getFirstElement();
				if (selected instanceof TreeWGADB) {
					final TreeWGADB treeWGADB = (TreeWGADB) selected;
					final TreeWGALocalRuntime treeWGARuntime = (TreeWGALocalRuntime) treeWGADB.getParent();
					try {
						Map<String, IContainer> connectedDesignContainers = WGADesignerPlugin.getRuntime(treeWGARuntime.getRuntimeName()).getConnectedDesignContainers();
						IContainer design = connectedDesignContainers.get(treeWGADB.getContentStore().getKey());
						if (WGADesignStructureHelper.isDesignFolder(design)) {
							WGADesignStructureHelper helper = new WGADesignStructureHelper(design);
							try {
								WorkbenchUtils.openEditor(Plugin.getDefault().getWorkbench(), helper.getSyncInfo(), ResourceIDs.EDITOR_WGA_DESIGN); //$NON-NLS-1$
							}
							catch (PartInitException e) {
								WGADesignerPlugin.getDefault().logError("Unable to open design editor for: '" + helper.getDesignRoot().getLocation() + "'.", e); //$NON-NLS-1$ //$NON-NLS-2$
								e.printStackTrace();
							}
						}
					}
					catch (IncompatibleWGAConfigVersion e2) {
						WGADesignerPlugin.getDefault().logError("Incompatible WGAConfig version from runtime  : " + treeWGARuntime.getName(), e2); //$NON-NLS-1$
					}
					catch (IOException e1) {
						WGADesignerPlugin.getDefault().logError("Can not read WGAConfig for runtime  : " + treeWGARuntime.getName(), e1); //$NON-NLS-1$
					}
				}
			}
		};
		_openDesignEditor.setText("open in design editor"); //$NON-NLS-1$

		// Same checks as the content manager action, but opens the store's admin client URL.
		_openInAdminClient = new Action() {
			public void run() {
				IStructuredSelection selection = (IStructuredSelection) _viewer.getSelection();
				final Object selected = selection.getFirstElement();
				if (selected instanceof TreeWGADB) {
					final TreeWGADB treeWGADB = (TreeWGADB) selected;
					final TreeWGALocalRuntime treeWGARuntime = (TreeWGALocalRuntime) treeWGADB.getParent();
					if (TomcatUtils.getInstance().isRunning(WGADesignerPlugin.getRuntime(treeWGARuntime.getRuntimeName()))) {
						try {
							(WGADesignerPlugin.getDefault().createBrowser(OpenWGAAdminPage.BROWSER_ID)).openURL(treeWGADB.getAdminURL()); //$NON-NLS-1$
						}
						catch (PartInitException e) {
							WGADesignerPlugin.getDefault().logError("Unable to open db manager.", e); //$NON-NLS-1$
						}
					}
				}
			}
		};
		_openInAdminClient.setText("open in admin client"); //$NON-NLS-1$
		
		// Unlike the admin and content manager actions, this one uses the plug-in's default
		// browser and the store's default URL; a double-click on an enabled store also runs it.
		_openCSInBrowser = new Action() {
			@Override
			public void run() {
				IStructuredSelection selection = (IStructuredSelection) _viewer.getSelection();
				final Object selected = selection.getFirstElement();
				if (selected instanceof TreeWGADB) {
					final TreeWGADB treeWGADB = (TreeWGADB) selected;
					final TreeWGALocalRuntime treeWGARuntime = (TreeWGALocalRuntime) treeWGADB.getParent();
					if (TomcatUtils.getInstance().isRunning(WGADesignerPlugin.getRuntime(treeWGARuntime.getRuntimeName()))) {
						try {
							(WGADesignerPlugin.getDefault().createBrowser(WGADesignerPlugin.DEFAULT_BROWSER_ID)).openURL(treeWGADB.getURLFE()); //$NON-NLS-1$
						}
						catch (PartInitException e) {
							WGADesignerPlugin.getDefault().logError("Unable to open db manager.", e); //$NON-NLS-1$
						}
					}
				}
			}
		};
		_openCSInBrowser.setText("open in browser"); //$NON-NLS-1$
		
		// If the selected runtime is already running it is restarted, otherwise it is started. An
		// empty tree or a name with no registered runtime does nothing.
		_startWGARuntime = new Action() {
			@Override
			public void run() {
				if (_viewer.getTree().getItemCount() > 0) {
					WGARuntime selectedRuntime = WGADesignerPlugin.getRuntime(_selectedRuntimeName);
					if (selectedRuntime != null) {
						if (TomcatUtils.getInstance().isRunning(selectedRuntime)) {
							RestartWGARuntime.call();
						}
						else {
							StartWGARuntime.call(selectedRuntime);
						}
					}
				}
			}
		};
		_startWGARuntime.setText("Start/ restart WGA Runtime"); //$NON-NLS-1$
		// A separate disabled image gives the toolbar a distinct icon while validateActions keeps
		// the action disabled.
		_startWGARuntime.setImageDescriptor(ImageDescriptor.createFromImage(WGADesignerPlugin.getDefault().getImageRegistry().get(WGADesignerPlugin.IMAGE_WGA_SERVER_START))); //$NON-NLS-1$
		_startWGARuntime.setDisabledImageDescriptor(ImageDescriptor.createFromImage(WGADesignerPlugin.getDefault().getImageRegistry().get(WGADesignerPlugin.IMAGE_INAKTIV_WGA_SERVER_START))); //$NON-NLS-1$

		_refreshAction = new Action() {
			@Override
			public void run() {
				_viewer.refresh();
			}
		};
		_refreshAction.setText(REFRESH_VIEW);
		_refreshAction.setImageDescriptor(ImageDescriptor.createFromImage(WGADesignerPlugin.getDefault().getImageRegistry().get(WGADesignerPlugin.IMAGE_REFRESH))); //$NON-NLS-1$
		
		// StopWGARuntime.call takes no selection, so it is the enablement set in validateActions
		// that limits stopping to the running runtime's node.
		_stopWGARuntime = new Action() {
			@Override
			public void run() {
				StopWGARuntime.call();
			}
		};
		_stopWGARuntime.setText("Stop WGA Runtime"); //$NON-NLS-1$
		_stopWGARuntime.setImageDescriptor(ImageDescriptor.createFromImage(WGADesignerPlugin.getDefault().getImageRegistry().get(WGADesignerPlugin.IMAGE_WGA_SERVER_STOP))); //$NON-NLS-1$
		_stopWGARuntime.setDisabledImageDescriptor(ImageDescriptor.createFromImage(WGADesignerPlugin.getDefault().getImageRegistry().get(WGADesignerPlugin.IMAGE_INAKTIV_WGA_SERVER_STOP))); //$NON-NLS-1$
		// Starts disabled until validateActions sees the running runtime selected.
		_stopWGARuntime.setEnabled(false);

		// Dispatches on the first selected node: a runtime opens its configuration editor, a
		// design node opens the design editor, and an enabled store is opened through
		// _openCSInBrowser. Editor failures appear in an error dialog.
		_doubleClickAction = new Action() {
			public void run() {
				IStructuredSelection selection = (IStructuredSelection) _viewer.getSelection();
				Object selected = selection.getFirstElement();
				if (selected instanceof TreeWGALocalRuntime) {
					WGARuntime wgaRuntime = WGADesignerPlugin.getRuntime(((TreeWGALocalRuntime) selected).getRuntimeName());
					try {
						wgaRuntime.openEditor();
					}
					catch (PartInitException e) {
						WorkbenchUtils.showErrorDialog(WGADesignerPlugin.getDefault(), RuntimeView.this.getViewSite().getShell(), "Open runtime configuration failed", "Unable to open runtime configuration.", e);
					}
				}
				if (selected instanceof TreeWGADesign) {
					TreeWGADesign treeWGADesign = (TreeWGADesign) selected;
					try {
						WGADesignStructureHelper structureHelper = new WGADesignStructureHelper(treeWGADesign.getFolder());
						WorkbenchUtils.openEditor(WGADesignerPlugin.getDefault().getWorkbench(), structureHelper.getSyncInfo(), ResourceIDs.EDITOR_WGA_DESIGN);
					}
					catch (PartInitException e) {
						WorkbenchUtils.showErrorDialog(WGADesignerPlugin.getDefault(), RuntimeView.this.getViewSite().getShell(), "Open design editor failed.", "Unable to open design editor.", e);
					}
				}
				if (selected instanceof TreeWGADB) {
					TreeWGADB treeWGADB = (TreeWGADB) selected;
					if (treeWGADB.isEnabled()) {
						_openCSInBrowser.run();
					}
				}
			}
		};

		_confRemoteServers = new Action() {
			@Override
			public void run() {
				// Opens the workbench preference dialog preselected on the remote servers page.
				PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(getSite().getShell(), "de.taldanix.eclipse.ids.preferences.WGARemoteServers", null, null);
				if (dialog != null) {
					dialog.open();
				}
			}
		};

		_confRemoteServers.setText(TOOLTIPTEXT_EDIT_REMOTESERVERS);
		_confRemoteServers.setImageDescriptor(ImageDescriptor.createFromImage(WGADesignerPlugin.getDefault().getImageRegistry().get(WGADesignerPlugin.IMAGE_WGA_RUNTIME))); //$NON-NLS-1$
	}

	private void hookDoubleClickAction() {
		_viewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				_doubleClickAction.run();
			}
		});
	}

	private void showMessage(String message) {
		MessageDialog.openInformation(_viewer.getControl().getShell(), "Runtime View", message); //$NON-NLS-1$
	}

	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {
		_viewer.getControl().setFocus();
	}

	// The workspace may call this off the UI thread, so validation and refresh are posted with
	// asyncExec.
	public void resourceChanged(IResourceChangeEvent event) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				validateActions();
				_viewer.refresh();
			}
		});
	}

	// Only store flush events refresh the view; every other event type is ignored.
	public void handleEvent(BeanListStoreEvent event) {
		if (event.getType().equals(BeanListStoreEvent.TYPE_STORE_FLUSHED)) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					validateActions();
					_viewer.refresh();
				}
			});
		}
	}

	/**
	 * The content provider class is responsible for providing objects to the view. It builds the tree of local runtimes
	 * and their content stores below an invisible root.
	 */
	class ViewContentProvider implements ITreeContentProvider {

		/**
		 * Built lazily on the first getElements call for the view site; its one child is the
		 * runtime container.
		 */
		private TreeParent _invisibleRoot;
		private TreeWGALocalRuntimeContainer _localServer;

		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		}

		public void dispose() {
		}

		/**
		 * For the view site input, returns the root's children, that is the container node; for
		 * any other element it delegates to getChildren.
		 */
		public Object[] getElements(Object parent) {
			if (parent.equals(getViewSite())) {
				if (_invisibleRoot == null) {
					initialize();
				}
				return getChildren(_invisibleRoot);
			}
			return getChildren(parent);
		}

		public Object getParent(Object child) {
			if (child instanceof TreeObject) {
				return ((TreeObject) child).getParent();
			}
			return null;
		}

		/**
		 * Children arrive already sorted by TreeParent.getChildren; leaf nodes such as stores and
		 * designs yield an empty array.
		 */
		public Object[] getChildren(Object parent) {
			if (parent instanceof TreeWGALocalRuntimeContainer) {
				return ((TreeWGALocalRuntimeContainer) parent).getChildren();
			} else if (parent instanceof TreeParent) {
				return ((TreeParent) parent).getChildren();
			}
			return new Object[0];
		}

		/**
		 * TreeParent.hasChildren first reconciles children with the current runtime and store
		 * lists, which is how a viewer refresh picks up added or removed runtimes and stores.
		 */
		public boolean hasChildren(Object parent) {
			if (parent instanceof TreeWGALocalRuntimeContainer) {
				return ((TreeWGALocalRuntimeContainer) parent).hasChildren();
			} else if (parent instanceof TreeParent) {
				return ((TreeParent) parent).hasChildren();
			} 
			return false;
		}

		private void initialize() {
			// The root has an empty name and no parent and is never shown.
			_invisibleRoot = new TreeRoot("", null); //$NON-NLS-1$
			_localServer = new TreeWGALocalRuntimeContainer("WGA Runtimes", _invisibleRoot); //$NON-NLS-1$
			_invisibleRoot.addChild(_localServer);
		}

	}

	class ViewLabelProvider extends LabelProvider {

		/**
		 * A running runtime shows its name, the distribution from the current runtime's
		 * configuration and "(running)"; for example, runtime dev with distribution d reads "dev d
		 * (running) ". A design whose folder sits directly in a project shows the project name,
		 * and any other node shows its own name.
		 */
		public String getText(Object obj) {
			if (obj instanceof TreeWGALocalRuntime) {
				WGARuntime runtime = WGADesignerPlugin.getRuntime(((TreeWGALocalRuntime) obj).getRuntimeName());
				if (TomcatUtils.getInstance().isRunning(runtime)) {
					String wgaDistribution = TomcatUtils.getInstance().getCurrentRuntime().getConfiguration().getWgaDistribution();
					return runtime.getName()+" "+wgaDistribution+" (running) ";
				}
			}
			if (obj instanceof TreeWGADesign) {
				TreeWGADesign design = (TreeWGADesign) obj;
				if(design.getFolder().getParent() instanceof IProject){
					return design.getFolder().getParent().getName();
				}
			}
			return ((TreeObject) obj).getName();
		}

		/**
		 * Runtime nodes get the start icon while running and the runtime icon otherwise; stores
		 * get an enabled or disabled icon from their flag, and unknown types get no image.
		 */
		public Image getImage(Object obj) {
			if (obj instanceof TreeWGALocalRuntime) {
				WGARuntime runtime = WGADesignerPlugin.getRuntime(((TreeWGALocalRuntime) obj).getRuntimeName());
				if (TomcatUtils.getInstance().isRunning(runtime)) {
					return WGADesignerPlugin.getDefault().getImageRegistry().get(WGADesignerPlugin.IMAGE_WGA_SERVER_START); //$NON-NLS-1$
				}
				return WGADesignerPlugin.getDefault().getImageRegistry().get(WGADesignerPlugin.IMAGE_WGA_RUNTIME); //$NON-NLS-1$
			}
			if (obj instanceof TreeWGADesign) {
				return WGADesignerPlugin.getDefault().getImageRegistry().get(WGADesignerPlugin.IMAGE_WGA_DESIGN); //$NON-NLS-1$
			}
			if (obj instanceof TreeWGADB) {
				if (((TreeWGADB)obj).isEnabled()) {
					return WGADesignerPlugin.getDefault().getImageRegistry().get(WGADesignerPlugin.IMAGE_WGA_DB); //$NON-NLS-1$
				}
				else {
					return WGADesignerPlugin.getDefault().getImageRegistry().get(WGADesignerPlugin.IMAGE_WGA_DB_DISABLED); //$NON-NLS-1$
				}
			}
			if (obj instanceof TreeWGALocalRuntimeContainer) {
				return WGADesignerPlugin.getDefault().getImageRegistry().get(WGADesignerPlugin.IMAGE_WGA_MULTIRUNTIME); //$NON-NLS-1$
			}
			return null;
		}
	}

	// Compares runtime nodes by runtime name; other pairs compare as 0, so the viewer's stable
	// sort keeps the provider's name order for them.
	class NameSorter extends ViewerSorter {
		public int compare(Viewer viewer, Object e1, Object e2) {
			if ((e1 instanceof TreeWGALocalRuntime) || (e2 instanceof TreeWGALocalRuntime)) {
				TreeWGALocalRuntime localRT1 = (TreeWGALocalRuntime) e1;
				TreeWGALocalRuntime localRT2 = (TreeWGALocalRuntime) e2;
				return localRT1.getRuntimeName().compareTo(localRT2.getRuntimeName());
			} else {
				return 0;
			}
		}
	}
	
	// Erbe aller BaumObjekte
	class TreeObject {

		private String name = "";
		private TreeObject parent;

		public TreeObject(String name, TreeObject parent) {
			this.name = name;
			this.parent = parent;
		}

		public String getName() {
			return name;
		}

		public void setParent(TreeObject parent) {
			this.parent = parent;
		}

		public TreeObject getParent() {
			return parent;
		}

		public String toString() {
			return getName();
		}
		
		/**
		 * Two nodes are equal when their names match, with two null names also counting as a
		 * match, and their parents are equal, which is compared recursively up to the root. This
		 * equality drives removeAll and retainAll in refreshChildren.
		 */
		public boolean equals(Object obj) {
			if (!(obj instanceof TreeObject) || obj == null) {
				return false;
			}
			else {
				TreeObject other = (TreeObject) obj;
				if (other.getName() == null && this.getName() == null) {
					if (other.getParent() == null && this.getParent() == null) {
						return true;
					}
					else if( other.getParent().equals(this.getParent())) {
						return true;
					}
				}
				else if (other.getName() != null && this.getName() != null) {
					if (other.getName().equals(this.getName())) {
						if (other.getParent() == null && this.getParent() == null) {
							return true;
						}
						else if( other.getParent().equals(this.getParent())) {
							return true;
						}
					}
				}
			}
			return false;
		}

	}

	// derived class von TreeObject; diese kann er halten...
	abstract class TreeParent extends TreeObject {

		/**
		 * Current child nodes; refreshChildren reconciles them and getChildren sorts them in
		 * place.
		 */
		protected ArrayList<TreeObject> children = new ArrayList<TreeObject>();

		public TreeParent(String name, TreeObject parent) {
			super(name, parent);
		}

		public void addChild(TreeObject child) {
			// The parent is set before adding, so getParent on the child is consistent as soon as
			// it is in the list.
			child.setParent(this);
			children.add(child);
		}

		public void removeChild(TreeObject child) {
			child.setParent(null);
			children.remove(child);
		}

		public TreeObject[] getChildren() {
			sortChildren();
			return children.toArray(new TreeObject[0]);
		}

		/**
		 * Wird vom Content Provider benutzt um Nachfolger zu finden (bzw... bei Blattknoten = false...)...
		 */
		public boolean hasChildren() {
			// Reconciles first, so the answer reflects the current lists rather than the children
			// present at construction.
			refreshChildren();
			if (children.size() > 0)
				return true;
			else
				return false;
		}

		/**
		 * Abgleich der Nachfolger mit der aktuellen Liste. Es werden nicht mehr verfuegbare Elemente entfernt und
		 * neue hinzugefuegt.
		 */
		void refreshChildren() {

			// Example: children [A, B] and refresh list [B2, C], where B2 equals B. addChildren
			// becomes [C] and children [A, B, C], then retainAll leaves [B, C]. The existing B
			// object survives with its own children, and new objects are adopted only for new
			// entries.
			if (getRefreshList() != null) {
				List<TreeObject> refresh = getRefreshList();
				
				/*
				 * Neue Nachfolger bestimmen: Wenn die Nachfolger aus der Liste in diesem Element enthalten sind,
				 * bleiben sie erhalten.
				 */
				List<TreeObject> addChildren = new ArrayList<TreeObject>();
				addChildren.addAll(refresh);
				addChildren.removeAll(children);
				children.addAll(addChildren);

				children.retainAll(refresh);
			}

		}

		/**
		 * Returns freshly built nodes for the current state, or null to turn reconciliation off.
		 */
		protected abstract List<TreeObject> getRefreshList();

		/**
		 * Sortiert Kinder nach dem Namen.
		 */
		public void sortChildren() {
			// Sorts by name; a pair where either name is null compares as 0.
			if (children.size() > 0) {
				Collections.sort(children, new Comparator<TreeObject>() {
					public int compare(TreeObject obj1, TreeObject obj2) {
						if (obj1.getName() != null && obj2.getName() != null) {
							return obj1.getName().compareTo(obj2.getName());
						} else {
							return 0;
						}
					}
				});
			}
		}
	}

	class TreeRoot extends TreeParent {

		public TreeRoot(String name, TreeObject parent) {
			super(name, parent);
		}

		/**
		 * Null turns reconciliation off, so the root keeps only the container added in initialize;
		 * its sortChildren does nothing, so children stay in insertion order.
		 */
		protected List<TreeObject> getRefreshList() {
			return null;
		}

		public void sortChildren() {}

	}
	
	/**
	 * Ermittelt die Runtimes aus dem WGADesignerPlugin.
	 */
	// TreeObject LocalRuntimeContainer
	class TreeWGALocalRuntimeContainer extends TreeParent {
		
		public TreeWGALocalRuntimeContainer(String name, TreeObject parent) {
			super(name, parent);
			// Initial children are filled directly; later changes arrive through reconciliation in
			// hasChildren.
			children.addAll(getRefreshList());
		}
		
		/**
		 * Builds one runtime node per registered runtime, and each node reads its content stores
		 * in its own constructor.
		 */
		protected List<TreeObject> getRefreshList() {
			Map<String, WGARuntime> allRuntimes = WGADesignerPlugin.getAllRuntimes();
			List<TreeObject> runtimes = new ArrayList<TreeObject>();
			for (WGARuntime runtime : allRuntimes.values()) {
				runtimes.add(new TreeWGALocalRuntime(runtime, this));
			}
			return runtimes;
		}
		
	}
	
	// TreeObject LocalRuntime
	class TreeWGALocalRuntime extends TreeParent{

		private String _runtimeName;

		public TreeWGALocalRuntime(WGARuntime runtime, TreeObject parent) {
			// The runtime name is both the displayed name and the key for later runtime lookups.
			super(runtime.getName(), parent);
			_runtimeName = runtime.getName();
			children.addAll(getRefreshList());
		}
		
		public String getRuntimeName() {
			return _runtimeName;
		}
		
		protected List<TreeObject> getRefreshList() {
			List<TreeObject> result = new ArrayList<TreeObject>();
			try {
				WGARuntime runtime = WGADesignerPlugin.getRuntime(_runtimeName);
				WGAConfiguration wgaConfig = null;
				// A null configuration yields no stores. Read errors are logged and also yield an
				// empty list, which on the next reconciliation removes every store node of this
				// runtime.
				wgaConfig = runtime.retrieveWGAConfig(false);
				if (wgaConfig != null) {
					List<ContentStore> listContentStores = wgaConfig.getContentStores();
					for (ContentStore store : listContentStores) {
						result.add(new TreeWGADB(store, this));
					}
				}
			}
			catch (IncompatibleWGAConfigVersion e) {
				WGADesignerPlugin.getDefault().logError("Incompatible wga configuration of runtime '" + _runtimeName + "'.", e);
			}
			catch (IOException e) {
				WGADesignerPlugin.getDefault().logError("Unable to read wga configuration of runtime '" + _runtimeName + "'.", e);
			}
			return result;
		}
		
		/**
		 * Equality uses only the runtime name, so reconciliation keeps an existing node, and its
		 * store children, for as long as the runtime stays registered.
		 */
		public boolean equals(Object obj) {
			if (!(obj instanceof TreeWGALocalRuntime)) {
				return false;
			}
			else {
				TreeWGALocalRuntime other = (TreeWGALocalRuntime) obj;
				EqualsBuilder builder = new EqualsBuilder();
				builder.append(this.getRuntimeName(), other.getRuntimeName());
				return builder.isEquals();
			}
		}
		
	}
	
	class TreeWGADB extends TreeObject{
		/**
		 * The three URLs are computed once in the constructor and are null when the runtime could
		 * not be found.
		 */
		private URL _adminURL;
		private URL _directURL;
		private URL _cmURL;
		private ContentStore _cs;
		private boolean _enabled;
		public URL getAdminURL() {
			return _adminURL;
		}
		
		public ContentStore getContentStore() {
			return _cs;
		}
		public URL getURLFE() {
			return _directURL;
		}
		
		public URL getCMURL() {
			return _cmURL;
		}
		
		public boolean isEnabled() {
			return _enabled;
		}
		/**
		 * super must run first so that getParent returns the runtime node used for the lookup; the
		 * parent must be a TreeWGALocalRuntime for the cast to hold.
		 */
		public TreeWGADB(ContentStore cs, TreeObject parent) {
			super(cs.getTitle(), parent);
			_enabled = cs.isEnabled();
			_cs = cs;
			WGARuntime runtime = WGADesignerPlugin.getRuntime(((TreeWGALocalRuntime) getParent()).getRuntimeName());
			if(runtime != null) {
				_adminURL = runtime.getAdminClientURL(cs);
				_directURL = runtime.getDefaultURL(cs);
				_cmURL = runtime.getContentManagerURL(cs);
			}
		}
		
		/**
		 * Equality uses the enabled flag and the three URLs, not the title, so a store whose flag
		 * or URLs change is replaced by a new node on reconciliation.
		 */
		public boolean equals(Object obj) {
			if (obj instanceof TreeWGADB) {
				TreeWGADB other = (TreeWGADB) obj;
				EqualsBuilder builder = new EqualsBuilder();
				builder.append(this.isEnabled(), other.isEnabled());
				builder.append(this.getAdminURL(), other.getAdminURL());
				builder.append(this.getCMURL(), other.getCMURL());
				builder.append(this.getURLFE(), other.getURLFE());
				return builder.isEquals();
			}
			else {
				return false;
			}
		}
		
	}
	// Leaf node for a design folder; with the two-argument constructor _folder stays null, and
	// equality compares names only.
	class TreeWGADesign extends TreeObject{
		IFolder _folder = null;

		public IFolder getFolder() {
			return _folder;
		}
		public TreeWGADesign(String name, TreeObject parent) {
			super(name, parent);
		}
		public TreeWGADesign(String name, IFolder folder, TreeObject parent) {
			super(name, parent);
			_folder = folder;
		}
		
		public boolean equals(Object obj) {
			if (obj instanceof TreeWGADesign) {
				TreeWGADesign other = (TreeWGADesign) obj;
				if (this.getName() == null ? other.getName() == null : this.getName().equals(other.getName())) {
					return true;
				}
			}
			return false;
		}
	}
	
}
