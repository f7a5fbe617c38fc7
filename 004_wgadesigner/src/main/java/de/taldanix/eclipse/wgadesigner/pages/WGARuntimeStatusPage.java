/*
 * Shows one WGA runtime inside a form editor: a management section with start, stop and restart
 * buttons, a state label and an admin-page link, and a web-application table with one row per
 * content store in the runtime's WGA configuration. Runtime state arrives through stateChanged
 * from the TomcatUtils singleton and is applied to the widgets on the UI thread. Configuration
 * changes arrive through wgaConfigurationChanged and rebuild the table rows via
 * retrieveWebApplications. setModel must run before createFormContent, which dereferences _model
 * at once, and dispose undoes both listener registrations that createFormContent makes.
 */
package de.taldanix.eclipse.wgadesigner.pages;

import de.taldanix.eclipse.editors.Plugin;
import de.taldanix.eclipse.editors.ResourceIDs;
import de.taldanix.eclipse.utils.WorkbenchUtils;
import de.taldanix.eclipse.utils.ui.EditableTableControl;
import de.taldanix.eclipse.utils.ui.GenesisBoundFormPage;
import de.taldanix.eclipse.utils.ui.SingleStructuredSelection;
import de.taldanix.eclipse.utils.wga.WGADesignStructureHelper;
import de.taldanix.eclipse.wgadesigner.WGADesignerPlugin;
import de.taldanix.eclipse.wgadesigner.actions.OpenContentManager;
import de.taldanix.eclipse.wgadesigner.actions.OpenWGAAdminPage;
import de.taldanix.eclipse.wgadesigner.actions.RestartWGARuntime;
import de.taldanix.eclipse.wgadesigner.actions.StartWGARuntime;
import de.taldanix.eclipse.wgadesigner.actions.StopWGARuntime;
import de.taldanix.eclipse.wgadesigner.models.WGARuntimeConfigurationModel;
import de.taldanix.eclipse.wgadesigner.models.WebApplication;
import de.taldanix.eclipse.wgadesigner.models.WebApplicationsModel;
import de.taldanix.eclipse.wgadesigner.natures.IncompatibleWGAConfigVersion;
import de.taldanix.eclipse.wgadesigner.natures.WGARuntimeListener;
import de.taldanix.eclipse.wgadesigner.tomcat.TomcatServerStateListener;
import de.taldanix.eclipse.wgadesigner.tomcat.TomcatUtils;
import de.taldanix.wga.config.ContentStore;
import de.taldanix.wga.config.WGAConfiguration;
import de.taldanix.wga.model.Model;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.java.dev.genesis.annotation.ViewHandler;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.HyperlinkGroup;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.ColumnLayout;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Listens to two sources: Tomcat server state, which drives which buttons are enabled, and runtime
 * configuration changes, which drive the table rows; both registrations live from
 * createFormContent until dispose.
 */
@ViewHandler
public class WGARuntimeStatusPage extends GenesisBoundFormPage implements TomcatServerStateListener, WGARuntimeListener {

    /**
     * Page id handed to the super constructor together with PAGE_TITLE, which also becomes the
     * form heading.
     */
    public static final String ID = "de.taldanix.eclipse.wgadesigner.wgaruntimeeditor.pages.WGARuntimeStatusPage";
    public static final String PAGE_TITLE = "Status";

    /**
     * Set only by setModel; every handler reaches the runtime through it, so it must be non-null
     * before the page content is built.
     */
    private WGARuntimeConfigurationModel _model;
    private Button _btnStartRuntime;
    private Button _btnStopRuntime;
    private Label _lblState;
    private Hyperlink _linkOpenAdminPage;
    /**
     * Row positions in this table are used as indexes into _webAppModel.getBeans(), so the table
     * and the model must list the beans in the same order.
     */
    private EditableTableControl<WebApplication> _tblWebApplications;
    private ImageHyperlink _linkCreateWebApp;
    /**
     * Null until createFormContent builds it; refreshWebApplications checks for null and does
     * nothing before that point.
     */
    private WebApplicationsModel _webAppModel;
    private Section _webAppSection;
    private Button _btnRestartRuntime;
    private WGADesignStructureHelper _helper;
    
    public WGARuntimeStatusPage(final FormEditor editor) {
        super(editor, ID, PAGE_TITLE);
    }

    /**
     * The cast fails with a ClassCastException for any Model that is not a
     * WGARuntimeConfigurationModel.
     */
    public void setModel(Model model) {
        _model = (WGARuntimeConfigurationModel) model;
    }
    
    public Model getModel() {
        return _model;
    }
    
    /**
     * Registers this page as a listener with TomcatUtils and with the runtime. dispose removes
     * both registrations. The registration with TomcatUtils sets the state label at once.
     */
    protected void createFormContent(IManagedForm mform) {
        // ########################################################################################################
        // Creating page layout
        // ########################################################################################################
        final ScrolledForm form = mform.getForm();
        final FormToolkit toolkit = mform.getToolkit();
        toolkit.decorateFormHeading(form.getForm());
        form.setText(PAGE_TITLE);

        ColumnLayout columnLayout = new ColumnLayout();
        // A single column stacks the management section above the web-application section, each
        // taking the full width.
        columnLayout.maxNumColumns = 1;
        form.getBody().setLayout(columnLayout);
        
        // ########################################################################################################
        // Runtime-Section
        // ########################################################################################################
        Section section = toolkit.createSection(form.getBody(), Section.DESCRIPTION | Section.TITLE_BAR | Section.TWISTIE | Section.EXPANDED);
        section.setText("Management");
        
        Composite sectionClient = toolkit.createComposite(section);
        section.setClient(sectionClient);
        GridLayout sectionLayout = new GridLayout();
        // Two columns put the "State:" caption and the state value on the same row.
        sectionLayout.numColumns= 2;
        sectionClient.setLayout(sectionLayout);
        
        Label lblLabel = new Label(sectionClient, SWT.NONE);
        lblLabel.setText("State:");
        
        // Created without text; only stateChanged writes to it, and it calls pack each time so the
        // label fits the new word.
        _lblState = new Label(sectionClient, SWT.NONE);
        
        // #####
        
        Composite cmpButtons = toolkit.createComposite(sectionClient);
        GridLayout buttonsLayout = new GridLayout();
        buttonsLayout.numColumns = 3;
        cmpButtons.setLayout(buttonsLayout);
        GridData buttonsLayoutData = new GridData();
        // Spanning both columns of the section grid gives the three buttons a row of their own,
        // laid out in three columns.
        buttonsLayoutData.horizontalSpan = 2;
        cmpButtons.setLayoutData(buttonsLayoutData);
        
        _btnStartRuntime = new Button(cmpButtons, SWT.PUSH);
        // The SWTBot widget key lets UI tests find this button by id instead of by its visible
        // text.
        _btnStartRuntime.setData("org.eclipse.swtbot.widget.key", "de.taldanix.eclipse.ids.swtbot.wgaruntimeeditor.button.start");
        _btnStartRuntime.setText("Start");
        _btnStartRuntime.setImage(WGADesignerPlugin.getDefault().getImageRegistry().get(WGADesignerPlugin.IMAGE_WGA_SERVER_START));
        _btnStartRuntime.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent selectionEvent) {
                try {
                    // Start receives this page's runtime, while stop and restart take no argument.
                    StartWGARuntime.call(_model.getWgaRuntime());
                }
                catch (Exception e) {
                    // Any failure is shown in an error dialog, so exceptions do not reach the SWT
                    // event loop.
                    WorkbenchUtils.showErrorDialog(WGADesignerPlugin.getDefault(), getSite().getShell(), "Unable to start WGA runtime", e);
                }
            }
        });
        
        _btnStopRuntime = new Button(cmpButtons, SWT.PUSH);
        _btnStopRuntime.setText("Stop");
        _btnStopRuntime.setData("org.eclipse.swtbot.widget.key", "de.taldanix.eclipse.ids.swtbot.wgaruntimeeditor.button.stop");
        _btnStopRuntime.setImage(WGADesignerPlugin.getDefault().getImageRegistry().get(WGADesignerPlugin.IMAGE_WGA_SERVER_STOP));
        _btnStopRuntime.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent selectionEvent) {
                try {
                    StopWGARuntime.call();
                }
                catch (Exception e) {
                    WorkbenchUtils.showErrorDialog(WGADesignerPlugin.getDefault(), getSite().getShell(), "Unable to stop WGA runtime", e);
                }
            }
        });

        _btnRestartRuntime= new Button(cmpButtons, SWT.PUSH);
        _btnRestartRuntime.setText("Restart");
        _btnRestartRuntime.setImage(WGADesignerPlugin.getDefault().getImageRegistry().get(WGADesignerPlugin.IMAGE_WGA_SERVER_RESTART));
        _btnRestartRuntime.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent selectionEvent) {
                try {
                    // Failures are handled the same way as for start and stop: reported in a
                    // dialog, never rethrown.
                    RestartWGARuntime.call();
                }
                catch (Exception e) {
                    WorkbenchUtils.showErrorDialog(WGADesignerPlugin.getDefault(), getSite().getShell(), "Unable to restart WGA runtime", e);
                }
            }
        });

        // #####

        HyperlinkGroup clGroup = new HyperlinkGroup(sectionClient.getDisplay());

        _linkOpenAdminPage = new Hyperlink(sectionClient, SWT.NONE);
        _linkOpenAdminPage.setText("Open Admin Page");
        _linkOpenAdminPage.addHyperlinkListener(new HyperlinkAdapter() {
            public void linkActivated(HyperlinkEvent selectionEvent) {
                // Opens the admin page of the runtime held by the model.
                OpenWGAAdminPage.call(_model.getWgaRuntime());
            }
        });
        // Empty filler for the second grid column, so the link keeps a row to itself.
        new Label(sectionClient, SWT.NONE);
        
        clGroup.add(_linkOpenAdminPage);
        
        // ########################################################################################################
        // Web Application-Section
        // ########################################################################################################
        TomcatUtils.getInstance().addListener(this);
        
        // Built after the page has registered with TomcatUtils, so state callbacks can already
        // arrive while the rest of the page is being built.
        _webAppSection = toolkit.createSection(form.getBody(), Section.DESCRIPTION | Section.TITLE_BAR | Section.TWISTIE | Section.EXPANDED);
        _webAppSection.setText("Web Applications");
        // The configuration is read twice here, once inside retrieveWebApplications and once
        // below, and both reads pass false.
        List<WebApplication> webApplications = retrieveWebApplications();
        WGAConfiguration cfg = null;
        try {
            // A failed read is logged and leaves cfg null; the model is still created with
            // whatever list retrieveWebApplications returned.
            cfg = _model.getWgaRuntime().retrieveWGAConfig(false);
        } catch (Exception ex) {
            WGADesignerPlugin.getDefault().logError("Unable to read wga configuration.", ex);
        }
        _webAppModel = new WebApplicationsModel(webApplications, cfg);
        
        // add listener to wga configuration for refreshing table content after changes inside the cfg file
        _model.getWgaRuntime().addListener(this);

        final ToolBarManager tbManager = new ToolBarManager(SWT.FLAT);
        ToolBar toolbar = tbManager.createControl(_webAppSection);
        // The refresh action in the section header rebuilds the rows from the configuration on
        // demand, in the same way a change notification does.
        tbManager.add(new Action("refresh", WGADesignerPlugin.getDefault().getImageRegistry().getDescriptor(WGADesignerPlugin.IMAGE_REFRESH)) {
            @Override
            public void run() {
                refreshWebApplications();
            }
        });
        // update(true) forces the manager to create the tool item before the toolbar is attached
        // as the section's text client.
        tbManager.update(true);
        _webAppSection.setTextClient(toolbar);
        
        Composite sectionClientWebApp = toolkit.createComposite(_webAppSection);
        _webAppSection.setClient(sectionClientWebApp);
        GridLayout sectionLayoutWebApp = new GridLayout();
        sectionLayoutWebApp.verticalSpacing = 0;
        // Left column holds the table and right column holds the link stack; zero vertical spacing
        // keeps the links close together.
        sectionLayoutWebApp.numColumns= 2;
        sectionClientWebApp.setLayout(sectionLayoutWebApp);

        HyperlinkGroup clGroupWebApp = new HyperlinkGroup(sectionClientWebApp.getDisplay());
        
        // create new web application link
        _linkCreateWebApp = new ImageHyperlink(sectionClientWebApp, SWT.NONE);
        _linkCreateWebApp.setText("Create new web application");
        _linkCreateWebApp.setImage(WGADesignerPlugin.getDefault().getImageRegistry().get(WGADesignerPlugin.IMAGE_WGA_DESIGN_ADD));
        _linkCreateWebApp.addHyperlinkListener(new HyperlinkAdapter() {
            public void linkActivated(HyperlinkEvent e) {
                try {
                    // The wizard receives the runtime's project as its selection, so the new
                    // design can be linked to this runtime.
                    WorkbenchUtils.openWizard(WGADesignerPlugin.getDefault().getWorkbench(), "de.taldanix.eclipse.ids.wizards.NewWGADesign", new SingleStructuredSelection(_model.getWgaRuntime().getProject()));
                } catch (CoreException ex) {
                    WorkbenchUtils.showErrorDialog(WGADesignerPlugin.getDefault(), getSite().getShell(), "Unable to open wizard 'New WGADesign'", ex);
                }
            }
        });
        clGroupWebApp.add(_linkCreateWebApp);
        // Filler for the right column so that the table begins on the next row.
        new Label(sectionClientWebApp, SWT.NONE);

        // table for web applications
        _tblWebApplications = new EditableTableControl<WebApplication>(sectionClientWebApp, SWT.NONE, (SWT.BORDER | SWT.FULL_SELECTION)) {
            
            // Turning off the button area leaves only the table; rows change through refresh, not
            // through editing.
            protected boolean isButtonAreaNeeded() {
                return false;
            }
            
        };

        GridData gdata = new GridData(GridData.FILL_BOTH);
        // Keeps the table at least 200 pixels high even when it has few or no rows.
        gdata.minimumHeight = 200;
        // Spans five rows, one for each control in the right column: the caption label and the
        // four links (1 + 4 = 5).
        gdata.verticalSpan = 5;
        _tblWebApplications.setLayoutData(gdata);
        
        String[] columns = new String[] { "Key", "Title", "Domain", "Design" };
        // The four column names are headings for the model's beans; their order must match how the
        // model supplies cell values.
        _tblWebApplications.init(columns, _webAppModel);

        // One template for the right-column controls; each control gets its own copy through
        // copyData, because SWT layout data must not be shared between controls.
        gdata = new GridData(GridData.BEGINNING);
        gdata.verticalAlignment = SWT.TOP;
        
        // label 'open selected web application in ...'
        final Label label = new Label(sectionClientWebApp, SWT.NONE);
        label.setLayoutData(GridDataFactory.copyData(gdata));
        // Plain caption above the four links, which make up the rest of the right column.
        label.setText("open selected web application in ...");

        // link for opening application in browser
        final Hyperlink linkOpenInBrowser = new Hyperlink(sectionClientWebApp, SWT.NONE);
        linkOpenInBrowser.setLayoutData(GridDataFactory.copyData(gdata));
        linkOpenInBrowser.setText("Browser");
        linkOpenInBrowser.addHyperlinkListener(new HyperlinkAdapter() {
            public void linkActivated(HyperlinkEvent selectionEvent) {
                // Every link checks the selection itself and shows an information dialog if no row
                // is selected.
                handleOpenInBrowser();
            }
        });
        
        // link for opening application in design editor
        final Hyperlink linkOpenInDesignEditor = new Hyperlink(sectionClientWebApp, SWT.NONE);
        linkOpenInDesignEditor.setLayoutData(GridDataFactory.copyData(gdata));
        linkOpenInDesignEditor.setText("Design Editor");
        linkOpenInDesignEditor.addHyperlinkListener(new HyperlinkAdapter() {
            public void linkActivated(HyperlinkEvent selectionEvent) {
                handleOpenInDesignEditor();
            }
        });
        
        // link for opening application in content manager
        final Hyperlink linkOpenInContentManager = new Hyperlink(sectionClientWebApp, SWT.NONE);
        linkOpenInContentManager.setLayoutData(GridDataFactory.copyData(gdata));
        linkOpenInContentManager.setText("Content Manager");
        linkOpenInContentManager.addHyperlinkListener(new HyperlinkAdapter() {
            public void linkActivated(HyperlinkEvent selectionEvent) {
                handleOpenInContentManager();
            }
        });
        
        // link for opening application in admin client
        final Hyperlink linkOpenInAdminClient = new Hyperlink(sectionClientWebApp, SWT.NONE);
        linkOpenInAdminClient.setLayoutData(GridDataFactory.copyData(gdata));
        linkOpenInAdminClient.setText("Admin Client");
        linkOpenInAdminClient.addHyperlinkListener(new HyperlinkAdapter() {
            public void linkActivated(HyperlinkEvent selectionEvent) {
                handleOpenInAdminClient();
            }
        });
        
        // Grouping the links gives them shared hover and colour behaviour.
        clGroupWebApp.add(linkOpenInBrowser);
        clGroupWebApp.add(linkOpenInDesignEditor);
        clGroupWebApp.add(linkOpenInContentManager);
        clGroupWebApp.add(linkOpenInAdminClient);

        // add double click listener for table
        _tblWebApplications.getTable().addMouseListener(new MouseListener() {
            
            public void mouseUp(MouseEvent e) {
            }
            
            public void mouseDown(MouseEvent e) {
            }
            
            public void mouseDoubleClick(MouseEvent e) {
                // Double-clicking a row does the same as the Browser link, including the running
                // check and the no-selection message.
                handleOpenInBrowser();
            }
        });
        
        // Binds the form's widgets to this page using Genesis's as-you-type strategy, so bound
        // values update on every keystroke.
        bind(form, "genesis:bindingStrategyAsYouType");
    }

    
    // ################################################################################################################
    // Web Application stuff
    // ################################################################################################################
    
    /**
     * Retrieve web applications from configuration.
     * 
     * @return list of web applications
     */
    private List<WebApplication> retrieveWebApplications() {
        // Starts empty; if the read fails or returns no configuration, an empty list is still
        // sorted and returned, and callers never receive null.
        List<WebApplication> webApplications = new ArrayList<WebApplication>();
        try {
            WGAConfiguration cfg = _model.getWgaRuntime().retrieveWGAConfig(false);
            if (cfg != null) {
                // Each content store in the configuration becomes one WebApplication, so the table
                // has one row per content store.
                for (ContentStore contentStore : cfg.getContentStores()) {
                    WebApplication wa = new WebApplication();
                    wa.setContentStore(contentStore);
                    webApplications.add(wa);
                }
            }
        }
        catch (Exception ex) {
            // Logged and swallowed; any rows built before the failure are kept and sorted.
            WGADesignerPlugin.getDefault().logError("Unable to create web application model.", ex);
        }
        
        // sort web applications
        Collections.sort(webApplications, new Comparator<WebApplication>() {
            // Keys are compared with String.compareTo, which is case-sensitive, and a missing key
            // counts as "". For example, keys "b", null and "a" sort as null, "a", "b", and "Zeta"
            // sorts before "alpha".
            public int compare(WebApplication wa1, WebApplication wa2) {
                String key1 = "";
                String key2 = "";
                if (wa1 != null && wa1.getContentStore() != null && wa1.getContentStore().getKey() != null) {
                    key1 = wa1.getContentStore().getKey();
                }
                if (wa2 != null && wa2.getContentStore() != null && wa2.getContentStore().getKey() != null) {
                    key2 = wa2.getContentStore().getKey();
                }
                return key1.compareTo(key2);
            }
        });
        
        return webApplications;
    }
    

    /**
     * @see de.taldanix.eclipse.wgadesigner.tomcat.TomcatServerStateListener#stateChanged(int)
     */
    public void stateChanged(int newState) {
        if (newState == STATE_STARTED && TomcatUtils.getInstance().isRunning(_model.getWgaRuntime())) {
            // Reaching this branch needs STATE_STARTED and this page's runtime actually running. A
            // STATE_STARTED for which isRunning is false falls through to the last branch and shows
            // "stopped". Widget updates go through asyncExec so they run on the UI thread, since
            // SWT widgets may only be touched there.
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    _btnStartRuntime.setEnabled(false);
                    _btnRestartRuntime.setEnabled(true);
                    _lblState.setText("running");
                    _btnStopRuntime.setEnabled(true);
                    _linkOpenAdminPage.setEnabled(true);
                    // The label was packed for its earlier word; packing again sizes it for the
                    // new one, e.g. from "stopped" to "running".
                    _lblState.pack();
                }
            });
        }
        else if (newState == STATE_STARTING) {
            // While the server starts, every control is disabled, so start cannot be pressed
            // twice.
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    _btnStartRuntime.setEnabled(false);
                    _btnRestartRuntime.setEnabled(false);
                    _lblState.setText("starting");
                    _btnStopRuntime.setEnabled(false);
                    _linkOpenAdminPage.setEnabled(false);
                    _lblState.pack();
                }
            });
        }
        else if (newState == STATE_STOPPING) {
            // Stopping disables every control, just like starting.
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    _btnStartRuntime.setEnabled(false);
                    _btnRestartRuntime.setEnabled(false);
                    _lblState.setText("stopping");
                    _btnStopRuntime.setEnabled(false);
                    _linkOpenAdminPage.setEnabled(false);
                    _lblState.pack();
                }
            });
        }
        else {
            // STATE_STOPPED and unknown states end up here, and so does STATE_STARTED while this
            // runtime is not running.
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    _btnStartRuntime.setEnabled(true);
                    _btnRestartRuntime.setEnabled(false);
                    _btnStopRuntime.setEnabled(false);
                    _lblState.setText("stopped");
                    _linkOpenAdminPage.setEnabled(false);
                    _lblState.pack();
                }
            });
        }
    }
    
    public void dispose() {
        // Both registrations made in createFormContent are removed before the widgets are
        // disposed, so later callbacks no longer reach this page.
        TomcatUtils.getInstance().removeListener(this);
        _model.getWgaRuntime().removeListener(this);
        super.dispose();
    }

    /**
     * Ignores the config argument and reads the configuration again through
     * retrieveWebApplications.
     */
    public void wgaConfigurationChanged(WGAConfiguration config) {
        // refresh model if configuration changes on disk
        refreshWebApplications();
    }
    
    private void refreshWebApplications() {
        if (_webAppModel != null) {
            // The model swaps in a freshly read and sorted list, so the row order and the bean
            // indexes used by the link handlers stay in step.
            _webAppModel.refresh(retrieveWebApplications());
            // Reflow recalculates the layout because the number of rows can change the section
            // height.
            getManagedForm().reflow(true);
        }
    }
    
    
    // ################################################################################################################
    // Link actions
    // ################################################################################################################
    
    private void handleOpenInBrowser() {
        // A selection count of zero means getSelectionIndex would give no usable row, so that case
        // is answered with an information dialog instead.
        if (_tblWebApplications.getTable().getSelectionCount() > 0) {
            try {
                // The browser opens only if the runtime is running and TomcatUtils also accepts
                // requests; if either is false, a warning is shown instead.
                if (TomcatUtils.getInstance().isRunning(_model.getWgaRuntime()) && TomcatUtils.getInstance().acceptRequests()) {
                    // The selected row index is used directly as a list index into the model's
                    // beans, which relies on the table and the bean list sharing the same order.
                    WebApplication wa = _webAppModel.getBeans().get(_tblWebApplications.getTable().getSelectionIndex());
                    WGADesignerPlugin.getDefault().createBrowser(WGADesignerPlugin.DEFAULT_BROWSER_ID).openURL(_model.getWgaRuntime().getDefaultURL(wa.getContentStore()));
                }
                else {
                    MessageDialog.openWarning(getSite().getShell(), "Warning", "The current runtime is not started.");
                }
            } catch (PartInitException ex) {
                WorkbenchUtils.showErrorDialog(WGADesignerPlugin.getDefault(), getSite().getShell(), "Unable to open web application", ex);
            }    
        }
        else {
            MessageDialog.openInformation(getSite().getShell(), "Selection required", "Please select a web application for this action first.");
        }
    }
    
    private void handleOpenInDesignEditor() {
        if (_tblWebApplications.getTable().getSelectionCount() > 0) {
            try {
                WebApplication wa = _webAppModel.getBeans().get(_tblWebApplications.getTable().getSelectionIndex());
                try {
                    // Looks up the design container linked to the content store's key; a missing
                    // entry or a container that no longer exists leads to the warning below.
                    IContainer designContainer = _model.getWgaRuntime().getConnectedDesignContainers().get(wa.getContentStore().getKey());
                    if (designContainer != null && designContainer.exists()) {
                        WGADesignStructureHelper wgaDesignStructureHelper = new WGADesignStructureHelper(designContainer);
                        // Opens the WGA design editor on the sync info that the structure helper
                        // builds for the container.
                        WorkbenchUtils.openEditor(Plugin.getDefault().getWorkbench(), wgaDesignStructureHelper.getSyncInfo(), ResourceIDs.EDITOR_WGA_DESIGN);  
                    }
                    else {
                        MessageDialog.openWarning(getSite().getShell(), "Unable to determine design", "Unable to determine design for application '" + wa.getContentStore().getKey() + "'.");
                    }
                } catch (IncompatibleWGAConfigVersion e) {
                    WorkbenchUtils.showErrorDialog(WGADesignerPlugin.getDefault(), getSite().getShell(), "Unable to determine design", "Unable to determine design for application '" + wa.getContentStore().getKey() + "'. WGA configuration is incompatible.", e);
                } catch (IOException e) {
                    WorkbenchUtils.showErrorDialog(WGADesignerPlugin.getDefault(), getSite().getShell(), "Unable to determine design", "Unable to determine design for application '" + wa.getContentStore().getKey() + "'. Cannot read WGA configuration.", e);
                }
            } catch (Exception ex) {
                WorkbenchUtils.showErrorDialog(WGADesignerPlugin.getDefault(), getSite().getShell(), "Unable to open Design Editor", ex);
            }
        }
        else {
            MessageDialog.openInformation(getSite().getShell(), "Selection required", "Please select a web application for this action first.");
        }
    }
    
    private void handleOpenInContentManager() {
        if (_tblWebApplications.getTable().getSelectionCount() > 0) {
            try {
                // Unlike the Browser link, this makes no running check; the URL is opened whatever
                // the server state.
                WebApplication wa = _webAppModel.getBeans().get(_tblWebApplications.getTable().getSelectionIndex());
                WGADesignerPlugin.getDefault().createBrowser(OpenContentManager.BROWSER_ID).openURL(_model.getWgaRuntime().getContentManagerURL(wa.getContentStore()));
            } catch (PartInitException e) {
                WorkbenchUtils.showErrorDialog(WGADesignerPlugin.getDefault(), getSite().getShell(), "Unable to open Content Manager", e);
            }
        }
        else {
            MessageDialog.openInformation(getSite().getShell(), "Selection required", "Please select a web application for this action first.");
        }
    }
    
    private void handleOpenInAdminClient() {
        if (_tblWebApplications.getTable().getSelectionCount() > 0) {
            try {
                WebApplication wa = _webAppModel.getBeans().get(_tblWebApplications.getTable().getSelectionIndex());
                // Uses the same browser id as the content manager; only the URL comes from
                // getAdminClientURL.
                WGADesignerPlugin.getDefault().createBrowser(OpenContentManager.BROWSER_ID).openURL(_model.getWgaRuntime().getAdminClientURL(wa.getContentStore()));
            } catch (PartInitException e) {
                WorkbenchUtils.showErrorDialog(WGADesignerPlugin.getDefault(), getSite().getShell(), "Unable to open Admin Client", e);
            }
        }
        else {
            MessageDialog.openInformation(getSite().getShell(), "Selection required", "Please select a web application for this action first.");
        }
    }
    
}
