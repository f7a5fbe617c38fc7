/*
 * Collects a runtime, a web application name and a design template in a two-column form, then
 * hands them to the wizard through the getters. createControl fills the runtime combo from a list
 * sorted by name, and the template combo from the freshly loaded template store. Each combo index
 * matches the same index in _runtimes or _templates. Every edit in the three widgets is reported
 * to this page through addModifyListener(this). validate returns error statuses; computeResponse
 * reads the selections by index, so it needs the selections that an empty validate result
 * guarantees.
 */
package de.taldanix.eclipse.wgadesigner.wizards;

import de.taldanix.eclipse.utils.WorkbenchUtils;
import de.taldanix.eclipse.utils.ui.ValidatedWizardPage;
import de.taldanix.eclipse.wgadesigner.WGADesignerPlugin;
import de.taldanix.eclipse.wgadesigner.models.DesignTemplate;
import de.taldanix.eclipse.wgadesigner.natures.WGARuntime;
import de.taldanix.wga.config.ContentStore;
import de.taldanix.wga.config.WGAConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Asks for the runtime, the name and the design template of a new web application.
 */
public class NewWGADesignPage extends ValidatedWizardPage {

    /**
     * Same order as the runtime combo's items, so a combo selection index picks the matching
     * runtime here.
     */
    private List<WGARuntime> _runtimes;

    /**
     * Same order as the template combo's items, for the same index lookup.
     */
    private List<DesignTemplate> _templates;

    private Combo _comboRuntime;

    private Text _txtName;

    private Combo _comboTemplate;

    /**
     * Holds the preselection from the constructor until computeResponse replaces it with the
     * runtime actually chosen.
     */
    private WGARuntime _runtime;

    private String _name;

    private DesignTemplate _template;

    /**
     * @param runtime the runtime chosen first, may be null
     */
    public NewWGADesignPage(WGARuntime runtime) {
        super("NewWGADesignPage");
        setTitle("Create new web application");
        setDescription("Please choose the runtime, the name and the design template of the new web application.");
        // With null, no runtime is preselected and validate asks for one.
        _runtime = runtime;
    }

    public void createControl(Composite parent) {

        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(2, false));

        new Label(composite, SWT.NONE).setText("Runtime:");
        _comboRuntime = new Combo(composite, SWT.READ_ONLY);
        _comboRuntime.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Copies the map values into a list so they can be sorted and indexed.
        _runtimes = new ArrayList<WGARuntime>(WGADesignerPlugin.getAllRuntimes().values());
        Collections.sort(_runtimes, new Comparator<WGARuntime>() {
            public int compare(WGARuntime r1, WGARuntime r2) {
                // compareTo is case sensitive, so "Zeta" sorts before "alpha". A runtime with a
                // null name would make the sort throw.
                return r1.getName().compareTo(r2.getName());
            }
        });
        for (WGARuntime runtime : _runtimes) {
            _comboRuntime.add(runtime.getName());
            // Matches by project rather than by object identity, so a different WGARuntime for the
            // same project still preselects. getItemCount() - 1 is the item just added.
            if (_runtime != null && runtime.getProject().equals(_runtime.getProject())) {
                _comboRuntime.select(_comboRuntime.getItemCount() - 1);
            }
        }
        _comboRuntime.addModifyListener(this);

        new Label(composite, SWT.NONE).setText("Name:");
        _txtName = new Text(composite, SWT.BORDER);
        _txtName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        _txtName.addModifyListener(this);

        new Label(composite, SWT.NONE).setText("Template:");
        _comboTemplate = new Combo(composite, SWT.READ_ONLY);
        _comboTemplate.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // The store is loaded before getBeans, so the list reflects the store's current content.
        WGADesignerPlugin.getDefault().getDesignTemplateStore().load();
        _templates = WGADesignerPlugin.getDefault().getDesignTemplateStore().getBeans();
        for (DesignTemplate template : _templates) {
            _comboTemplate.add(template.getName());
        }
        // The first template is preselected. With no templates, nothing is selected and validate
        // reports the missing template.
        if (_templates.size() > 0) {
            _comboTemplate.select(0);
        }
        _comboTemplate.addModifyListener(this);

        setControl(composite);
        // The page starts incomplete even when runtime and template are preselected, because the
        // name is still empty.
        setPageComplete(false);
        _txtName.setFocus();
    }

    /**
     * The name is that of the design folder in the runtime and the key of the content store, so
     * neither may exist yet.
     */
    public List<IStatus> validate() {

        // The checks are chained, so only one of them can fail. The content store loop is the
        // exception: it adds one error for each store whose key matches.
        List<IStatus> errors = new ArrayList<IStatus>();
        // Trimmed, so a name of only blanks counts as empty.
        String name = _txtName.getText().trim();
        // getSelectionIndex is -1 when nothing is selected, which maps to null here.
        WGARuntime runtime = _comboRuntime.getSelectionIndex() >= 0 ? _runtimes.get(_comboRuntime.getSelectionIndex()) : null;

        if (runtime == null) {
            errors.add(error("Please choose a WGA runtime."));
        }
        else if (name.equals("")) {
            errors.add(error("Please enter the name of the web application."));
        }
        else if (!WorkbenchUtils.isValidResourceName(name)) {
            errors.add(error("'" + name + "' is no valid name."));
        }
        else if (runtime.getDesignsFolder().getFolder(name).exists()) {
            errors.add(error("Runtime '" + runtime.getName() + "' has a design named '" + name + "' already."));
        }
        else if (_comboTemplate.getSelectionIndex() < 0) {
            errors.add(error("Please choose a design template."));
        }
        else {
            try {
                // With false, a runtime that has no configuration yet gives null
                // (RuntimeConfigurationTest shows this), and then no key can clash.
                WGAConfiguration config = runtime.retrieveWGAConfig(false);
                if (config != null) {
                    for (ContentStore cs : config.getContentStores()) {
                        // Compares ignoring case, so the name "Shop" clashes with a store keyed
                        // "shop".
                        if (name.equalsIgnoreCase(cs.getKey())) {
                            errors.add(error("Runtime '" + runtime.getName() + "' has a web application named '" + name + "' already."));
                        }
                    }
                }
            }
            catch (Exception e) {
                // A configuration that cannot be read, such as one of an incompatible version,
                // keeps the page from completing. The cause is kept in the status.
                errors.add(new Status(IStatus.ERROR, WGADesignerPlugin.PLUGIN_ID, "Unable to read the WGA configuration of runtime '" + runtime.getName() + "'.", e));
            }
        }
        return errors;
    }

    public void computeResponse() {
        // With no selection the index is -1 and get throws, so this must only run once validate
        // reports no errors.
        _runtime = _runtimes.get(_comboRuntime.getSelectionIndex());
        // Trimmed the same way as in validate, so the stored name is the one that was checked.
        _name = _txtName.getText().trim();
        _template = _templates.get(_comboTemplate.getSelectionIndex());
    }

    public WGARuntime getRuntime() {
        return _runtime;
    }

    public String getWebApplicationName() {
        return _name;
    }

    public DesignTemplate getTemplate() {
        return _template;
    }

    /**
     * Builds an error status with no exception attached, unlike the one built when reading the
     * configuration fails.
     */
    private IStatus error(String message) {
        return new Status(IStatus.ERROR, WGADesignerPlugin.PLUGIN_ID, message);
    }

}
