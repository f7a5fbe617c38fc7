/*
 * Builds an Eclipse form page that shows the job definitions of a design configuration model as an
 * editable table, with add and remove buttons beside it. setModel must be called before
 * createFormContent, because the table model is built from the configuration model's job
 * definition list. All edits go through a JobDefinitionsModel that wraps that list, and its
 * listener calls fireModelChanged on the configuration model for every add, remove, update or
 * refresh. refresh() reloads the table model from the configuration model's current list after the
 * superclass refresh. The Type column uses a read-only combo, and the index chosen there is mapped
 * back to a job type key.
 */
package de.taldanix.eclipse.editors.design.pages;

import de.taldanix.eclipse.utils.ui.GenesisBoundFormPage;
import de.taldanix.eclipse.utils.ui.model.BeanListTableModelCellModifier;
import de.taldanix.eclipse.utils.ui.model.BeanListTableModelContentProvider;
import de.taldanix.eclipse.utils.ui.model.BeanListTableModelLabelProvider;
import de.taldanix.eclipse.utils.ui.model.BeanListTableModelValueMapper;
import de.taldanix.wga.common.beans.csconfig.v1.JobDefinition;
import de.taldanix.wga.model.BeanListTableModel;
import de.taldanix.wga.model.BeanListTableModelListener;
import de.taldanix.wga.model.JobDefinitionsModel;
import de.taldanix.wga.model.JobType;
import de.taldanix.wga.model.Model;
import de.taldanix.wga.model.WGADesignConfigurationModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.java.dev.genesis.annotation.ViewHandler;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.ColumnLayout;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Job definitions configuration page
 *
 */
@ViewHandler
public class JobDefinitionsConfigurationPage extends GenesisBoundFormPage {

    /**
     * Passed to the superclass constructor together with PAGE_TITLE, which also becomes the form
     * heading.
     */
    public final static String ID = "de.taldanix.eclipse.wgadesigner.pages.JobDefinitionsConfigurationPage";
    public final static String PAGE_TITLE = "Job Definitions";
    
    /**
     * Set through setModel and read by createFormContent and refresh.
     */
    private WGADesignConfigurationModel _model;

    private Table _tblJobDefinitions;
    private TableColumn _jobNameColumn;
    private TableColumn _jobTypeColumn;
    /**
     * Created only in createFormContent, so it is null until the page content exists, which
     * refresh checks for.
     */
    private JobDefinitionsModel _jobDefinitionsModel;
    private TableViewer _tblViewerJobDefinitions;
    private Button _btnAddJobDefinition;
    private TableColumn _jobResourceColumn;
    private Button _btnRemoveJobDefinition;
    /**
     * Combo index to JobType, filled in the iteration order of JOBTYPES.values(), the same order
     * used for the combo labels.
     */
    private HashMap<Integer, JobType> _jobTypesByIndex;
    private TableColumn _jobDescriptionColumn;
    private TableColumn _jobScheduleColumn;
    
    public JobDefinitionsConfigurationPage(FormEditor editor) {
        super(editor, ID, PAGE_TITLE);
    }

    /* (non-Javadoc)
     * @see de.taldanix.eclipse.utils.ui.GenesisBoundFormPage#setModel(de.taldanix.wga.model.Model)
     */
    public void setModel(Model model) {
        // Any Model that is not a WGADesignConfigurationModel fails here with a
        // ClassCastException.
        this._model = (WGADesignConfigurationModel) model;
    }
    /* (non-Javadoc)
     * @see de.taldanix.eclipse.utils.ui.GenesisBoundFormPage#getModel()
     */
    public Model getModel() {
        return _model;
    }


    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.forms.editor.FormPage#createFormContent(org.eclipse.ui.forms.IManagedForm)
     */
    protected void createFormContent(IManagedForm mngForm) {

        ScrolledForm form = mngForm.getForm();
        FormToolkit toolkit = mngForm.getToolkit();

        toolkit.decorateFormHeading(form.getForm());
        form.setText(PAGE_TITLE);
        ColumnLayout columnLayout = new ColumnLayout();
        columnLayout.maxNumColumns = 2;
        form.getBody().setLayout(columnLayout);

        Section jobDefinitionsSection = toolkit.createSection(form.getBody(), Section.DESCRIPTION | Section.EXPANDED
                | Section.TWISTIE | Section.TITLE_BAR);
        jobDefinitionsSection.setText("Job Definitions");
        Composite jobDefinitionsSectionClient = toolkit.createComposite(jobDefinitionsSection);
        jobDefinitionsSection.setClient(jobDefinitionsSectionClient);

        GridLayout jobsSectionLayout = new GridLayout();
        GridData jobsSectionGridData = new GridData(GridData.FILL_HORIZONTAL);
        jobsSectionGridData.horizontalSpan = 4;
        GridData jobsSectionWidthData = new GridData();
        jobsSectionWidthData.widthHint = 50;
        // Two grid columns: the table sits in the first and the two buttons stack in the second.
        jobsSectionLayout.numColumns = 2;
        jobDefinitionsSectionClient.setLayout(jobsSectionLayout);

        _tblJobDefinitions = toolkit.createTable(jobDefinitionsSectionClient, SWT.BORDER
                | SWT.FULL_SELECTION);
        _tblJobDefinitions.setHeaderVisible(true);
        GridData tblJobDefinitionsGridData = new GridData(GridData.FILL_BOTH);
        // Spanning two rows lets the add and remove buttons sit one above the other to the right
        // of the table.
        tblJobDefinitionsGridData.verticalSpan = 2;
        tblJobDefinitionsGridData.minimumHeight = 200;
        _tblJobDefinitions.setLayoutData(tblJobDefinitionsGridData);
        // Registers the table under the name jobDefinitions for the binding started at the end of
        // this method.
        registerField("jobDefinitions", _tblJobDefinitions);

        // Each of the five columns gets 700 * 0.2 = 140 pixels. Column order must match the cell
        // editor array below: name, type, resource, description, schedule.
        int tableWidth = 700;
        _jobNameColumn = new TableColumn(_tblJobDefinitions, SWT.NONE);
        _jobNameColumn.setText("Name");
        _jobNameColumn.setWidth((int) (tableWidth * 0.2));
        _jobTypeColumn = new TableColumn(_tblJobDefinitions, SWT.NONE);
        _jobTypeColumn.setText("Type");
        _jobTypeColumn.setWidth((int) (tableWidth * 0.2));
        _jobResourceColumn = new TableColumn(_tblJobDefinitions, SWT.NONE);
        _jobResourceColumn.setText("Resource");
        _jobResourceColumn.setWidth((int) (tableWidth * 0.2));
        _jobDescriptionColumn = new TableColumn(_tblJobDefinitions, SWT.NONE);
        _jobDescriptionColumn.setText("Description");
        _jobDescriptionColumn.setWidth((int) (tableWidth * 0.2));
        _jobScheduleColumn = new TableColumn(_tblJobDefinitions, SWT.NONE);
        _jobScheduleColumn.setText("CRON schedule");
        _jobScheduleColumn.setWidth((int) (tableWidth * 0.2));

        // Dereferences _model, so setModel must have run before the page content is created.
        _jobDefinitionsModel = new JobDefinitionsModel(_model.getJobDefinitions());
        // Forwards every table model change to the configuration model so the change reaches the
        // rest of the editor.
        _jobDefinitionsModel.addListener(new BeanListTableModelListener() {
            public void add(Object bean) {
                _model.fireModelChanged();
            }

            public void remove(Object bean) {
                _model.fireModelChanged();
            }

            public void update(Object bean) {
                _model.fireModelChanged();
            }

            public void refresh(List payload) {
                _model.fireModelChanged();
            }
        });

        _tblViewerJobDefinitions = new TableViewer(_tblJobDefinitions);
        List<String> liTypeStrings = new ArrayList<String>();
        // Labels and index map are filled in one pass so they stay aligned, e.g. the third type
        // gets label position 2 and map key 2.
        Iterator<JobType> it = WGADesignConfigurationModel.JOBTYPES.values().iterator();
        _jobTypesByIndex = new HashMap<Integer, JobType>();
        int typeCounter = 0;
        while (it.hasNext()) {
            JobType type = it.next();
            liTypeStrings.add(type.getValue());
            _jobTypesByIndex.put(typeCounter, type);
            typeCounter++;
        }
        
        // Editor position equals column index; the combo at index 1 is READ_ONLY, so only the
        // listed type labels can be chosen.
        _tblViewerJobDefinitions.setCellEditors(new CellEditor[] { 
                new TextCellEditor(_tblJobDefinitions),
                new ComboBoxCellEditor(_tblJobDefinitions, liTypeStrings.toArray(new String[0]), SWT.READ_ONLY),
                new TextCellEditor(_tblJobDefinitions), 
                new TextCellEditor(_tblJobDefinitions), 
                new TextCellEditor(_tblJobDefinitions)});
        
        BeanListTableModelCellModifier cellModifier = new BeanListTableModelCellModifier(_tblViewerJobDefinitions,
                _jobDefinitionsModel);
        // Column 1, the Type combo, gets the edit mode named onSingleClick.
        cellModifier.setEditMode(1, "onSingleClick");
        _tblViewerJobDefinitions.setCellModifier(cellModifier);
        
        // maps the selected combo index back to the job type key
        cellModifier.setValueMapper(1, new BeanListTableModelValueMapper() {
            @Override
            public Object map(Object bean, String property, Object value) {
                // The combo editor's value is an Integer index; e.g. index 0 looks up the first
                // JobType in JOBTYPES order, and its key is returned instead of its label.
                return _jobTypesByIndex.get((Integer) value).getKey();
            }
        });
        
        _tblViewerJobDefinitions.setContentProvider(new BeanListTableModelContentProvider());
        _tblViewerJobDefinitions
                .setLabelProvider(new BeanListTableModelLabelProvider(_jobDefinitionsModel));
        // Input is set after both providers so the viewer reads rows and labels from the table
        // model.
        _tblViewerJobDefinitions.setInput(_jobDefinitionsModel);

        // One GridData instance is shared by both buttons, so they get the same alignment.
        GridData buttonGridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL, GridData.VERTICAL_ALIGN_FILL, false, false);
        _btnAddJobDefinition = toolkit
                .createButton(jobDefinitionsSectionClient, "add", SWT.PUSH);
        _btnAddJobDefinition.setLayoutData(buttonGridData);
        _btnAddJobDefinition.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                handleAddJobDefinition();
            }
        });
        _btnRemoveJobDefinition = toolkit.createButton(jobDefinitionsSectionClient, "remove",
                SWT.PUSH);
        _btnRemoveJobDefinition.setLayoutData(buttonGridData);
        _btnRemoveJobDefinition.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                handleRemoveJobDefinition();
            }
        });
        
        // Binding starts only after all fields, including the table, have been registered.
        bind(form, "genesis:bindingStrategyAsYouType");
    }

    private void handleRemoveJobDefinition() {
        // With no selection nothing happens; the table has no SWT.MULTI style, so at most one row
        // can be selected.
        if (_tblJobDefinitions.getSelectionCount() > 0) {
            // Each row's data is the JobDefinition bean, which the table model removes, firing its
            // remove listener.
            _jobDefinitionsModel.remove((JobDefinition) _tblJobDefinitions.getSelection()[0].getData());
        }        
    }

    private void handleAddJobDefinition() {
        // The new job gets placeholder name and resource text and type 1; description and schedule
        // keep whatever JobDefinition starts with.
        JobDefinition newJobDefinition = new JobDefinition();
        newJobDefinition.setName("<name>");
        newJobDefinition.setType(1);
        newJobDefinition.setResource("<job resource>");
        
        // Adding through the table model fires its add listener, which marks the configuration
        // model as changed.
        _jobDefinitionsModel.add(newJobDefinition);
    }

    /*
     * (non-Javadoc)
     * 
     * @see de.taldanix.eclipse.utils.ui.GenesisBoundFormPage#refresh()
     */
    @Override
    public void refresh() throws IOException {

        // The superclass refresh runs before the table model is reloaded.
        super.refresh();
        // Before createFormContent the table model is null, and the configuration model may hold
        // no job definition list, so either case skips the reload.
        if ((_jobDefinitionsModel != null) && (_model != null)
                && (_model.getJobDefinitions() != null)) {
            // Reloads the table model from the current list; its refresh listener then fires
            // fireModelChanged.
            _jobDefinitionsModel.refresh(_model.getJobDefinitions());
        }
    }
}
