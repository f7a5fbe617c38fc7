/*
 * Collects the settings for a local plugin export: target directory, build number, and short or
 * fully qualified file name. Every widget listener funnels into pageChanged, which copies widget
 * state into plain fields and recomputes completeness, so the wizard reads getExportLocation,
 * isShortFileName and getBuild from fields rather than widgets. setModel must be called before
 * createControl, because the build field is prefilled from the model. The directory field is
 * read-only and changes only through the browse dialog, and the last chosen directory is kept in
 * the plugin preference store.
 */
package de.taldanix.eclipse.editors.design.wizards;

import de.taldanix.eclipse.editors.Plugin;
import de.taldanix.eclipse.editors.Preferences;
import de.taldanix.wga.model.WGADesignConfigurationModel;

import org.eclipse.core.resources.IContainer;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ExportWGAPluginLocalPage extends WizardPage {

    /**
     * Design folder whose absolute filesystem path is shown as the first row.
     */
    private IContainer _design;
    private Text _txtExportLocation;
    private Button _btnBrowse;
    private Text _txtBuild;
    private WGADesignConfigurationModel _model;
    private Button _optFileNameShort;
    private Button _optFileNameFQ;
    /**
     * Snapshots of widget state written by pageChanged and read by the wizard at finish.
     */
    private String _exportLocation;
    private boolean _shortFileName = true;
    /**
     * Holds the last value that parsed; while the text does not parse, the page stays incomplete.
     */
    private int _build;

    protected ExportWGAPluginLocalPage(IContainer container) {
        super("Export WGA Plugin");
        _design = container;
        // Stays incomplete until pageChanged accepts a build number.
        setPageComplete(false);
        setTitle("Export WGA Plugin");
        setDescription("This wizard exports a WGA Plugin to the local filesystem.");
    }

    public void createControl(Composite aParent) {
        Composite content = new Composite(aParent, SWT.None);
        GridLayout contentLayout = new GridLayout();
        // Three columns per row: label, field, and a trailing cell holding the browse button or an
        // empty filler label.
        contentLayout.numColumns = 3;
        content.setLayout(contentLayout);

        Label lbl = new Label(content, SWT.None);
        lbl.setText("Design folder:");

        lbl = new Label(content, SWT.None);
        lbl.setText(_design.getLocation().toFile().getAbsolutePath());

        // Empty filler for the third column, so the next label starts a new row.
        lbl = new Label(content, SWT.None);

        lbl = new Label(content, SWT.None);
        lbl.setText("Export directory:");

        // Read-only, so the directory changes only via handleBrowse; the modify listener still
        // fires on setText.
        _txtExportLocation = new Text(content, SWT.BORDER | SWT.READ_ONLY);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        _txtExportLocation.setLayoutData(gridData);
        IPreferenceStore store = Plugin.getDefault().getPreferenceStore();
        String lastLocation = store.getString(Preferences.PLUGIN_EXPORT_LOCATION);
        // Prefills the directory last picked in handleBrowse.
        _txtExportLocation.setText(lastLocation);
        _txtExportLocation.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                pageChanged();
            }
        });

        _btnBrowse = new Button(content, SWT.None);
        _btnBrowse.setText("...");
        _btnBrowse.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                handleBrowse();
            }
        });

        lbl = new Label(content, SWT.None);
        lbl.setText("Build:");

        _txtBuild = new Text(content, SWT.BORDER);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        _txtBuild.setLayoutData(gridData);
        // Prefills the build from the model, so getModel must already return the model here.
        _txtBuild.setText(Integer.toString(getModel().getPluginBuild()));
        _txtBuild.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                pageChanged();
            }
        });

        _txtBuild.addVerifyListener(new VerifyListener() {
            public void verifyText(VerifyEvent e) {
                // Only typed characters are filtered: '7' passes and 'a' is rejected. Ignorable
                // characters such as backspace, delete and the zero character of a programmatic
                // setText are let through.
                if (!Character.isIdentifierIgnorable(e.character)){
                    if(Character.isDigit(e.character))
                        e.doit = true;
                    else
                        e.doit = false;
                }
            }
        });

        // Filler for the third column of the build row.
        lbl = new Label(content, SWT.None);

        Group group = new Group(content, SWT.None);
        group.setText("File name");
        GridLayout grpLayout = new GridLayout();
        grpLayout.numColumns = 1;
        group.setLayout(grpLayout);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        // The file-name group spans all three columns.
        gridData.horizontalSpan = 3;
        group.setLayoutData(gridData);

        _optFileNameShort = new Button(group, SWT.RADIO);
        _optFileNameShort.setText("Short");
        gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
        _optFileNameShort.setLayoutData(gridData);
        // Short is preselected, matching the initial true of _shortFileName.
        _optFileNameShort.setSelection(true);
        _optFileNameShort.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                pageChanged();
            };
        });

        _optFileNameFQ = new Button(group, SWT.RADIO);
        _optFileNameFQ.setText("Fully qualified");
        gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
        _optFileNameFQ.setLayoutData(gridData);
        _optFileNameFQ.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                pageChanged();
            };
        });

        setControl(content);
        // The prefills happened before or without listener calls, so fields and completeness are
        // computed once here.
        pageChanged();
    }

    private void handleBrowse() {
        final DirectoryDialog dialog = new DirectoryDialog(getShell(), SWT.SINGLE);
        dialog.setText("Select export directory");
        String directory = dialog.open();
        // The dialog returns null on cancel, which leaves the text and the stored preference
        // unchanged.
        if (directory != null) {
            // setText triggers pageChanged through the modify listener.
            _txtExportLocation.setText(directory);
            IPreferenceStore store = Plugin.getDefault().getPreferenceStore();
            store.putValue(Preferences.PLUGIN_EXPORT_LOCATION, _txtExportLocation.getText());
        }
    }

    /**
     * @return the _model
     */
    public WGADesignConfigurationModel getModel() {
        return _model;
    }

    /**
     * @param model the model to set
     */
    public void setModel(WGADesignConfigurationModel model) {
        this._model = model;
    }

    /**
     * @return the exportLocation
     */
    public String getExportLocation() {
        return _exportLocation;
    }

    public boolean isShortFileName() {
        return _shortFileName;
    }

    /**
     * Copies widget state into fields. The page becomes complete only when the build field holds a
     * number.
     */
    private void pageChanged() {
        _exportLocation = _txtExportLocation.getText();

        if (_optFileNameFQ.getSelection()) {
            _shortFileName = false;
        }
        else {
            _shortFileName = true;
        }

        // Blank or whitespace-only text, for example "  ", gives a warning and leaves the page
        // incomplete.
        if (_txtBuild.getText().trim().equals("")) {
            setMessage("Please specify a buildnumber.", IMessageProvider.WARNING);
            setPageComplete(false);
            return;
        }
        try {
            // Text beyond int range, such as "99999999999", throws here and is treated like a
            // blank build.
            _build = Integer.parseInt(_txtBuild.getText());
        } catch (NumberFormatException e) {
            setMessage("Please specify a buildnumber.", IMessageProvider.WARNING);
            setPageComplete(false);
            return;
        }

        // Clears any earlier warning once the build parses.
        setMessage(null);
        setPageComplete(true);
    }

    /**
     * @return the build
     */
    public int getBuild() {
        return _build;
    }

    public boolean isPageComplete() {
        // Besides the base flag, the page must also be the wizard's current page.
        if (!super.isPageComplete()) {
            return false;
        }

        // While another page is showing this returns false even with valid fields, so
        // innerPerformFinish then exports nothing.
        if (!isCurrentPage()) {
            return false;
        }
        else {
            return true;
        }
    }

    public IWizardPage getNextPage() {    	
        // No following page; this is the last page.
        return null;
    }
}
