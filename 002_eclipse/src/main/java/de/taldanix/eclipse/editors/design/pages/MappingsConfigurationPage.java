/*
 * Builds a form-editor page with three collapsible sections, for media keys, encoder mappings and
 * element mappings, each showing one list from the design configuration model as an editable
 * table. setModel has to run before createFormContent, because building the page reads the three
 * lists from the stored model. Each list is wrapped in its own table model, which feeds a JFace
 * TableViewer through a content provider, a label provider and a cell modifier. Every add, remove,
 * update or refresh event of a table model is passed on as fireModelChanged on the design model.
 * The add and remove buttons change only the table models, and refresh reloads those models from
 * the design model's current lists.
 */
package de.taldanix.eclipse.editors.design.pages;

import de.taldanix.eclipse.utils.ui.GenesisBoundFormPage;
import de.taldanix.eclipse.utils.ui.WidgetFactory;
import de.taldanix.eclipse.utils.ui.model.BeanListTableModelCellModifier;
import de.taldanix.eclipse.utils.ui.model.BeanListTableModelContentProvider;
import de.taldanix.eclipse.utils.ui.model.BeanListTableModelLabelProvider;
import de.taldanix.wga.common.beans.csconfig.v1.ElementMapping;
import de.taldanix.wga.common.beans.csconfig.v1.EncoderMapping;
import de.taldanix.wga.common.beans.csconfig.v1.MediaKey;
import de.taldanix.wga.model.BeanListTableModelListener;
import de.taldanix.wga.model.ElementMappingsModel;
import de.taldanix.wga.model.EncoderMappingsModel;
import de.taldanix.wga.model.MediaKeysModel;
import de.taldanix.wga.model.Model;
import de.taldanix.wga.model.WGADesignConfigurationModel;

import java.io.IOException;
import java.util.List;

import net.java.dev.genesis.annotation.ViewHandler;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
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

@ViewHandler
public class MappingsConfigurationPage extends GenesisBoundFormPage
{
	/**
	 * Page identifier handed to the superclass constructor together with PAGE_TITLE, which also
	 * becomes the form heading text.
	 */
	public static final String ID="de.taldanix.eclipse.wgadesigner.pages.MappingsConfigurationPage";
	public static final String PAGE_TITLE="Mappings";

	/**
	 * The data model
	 */
	private WGADesignConfigurationModel _model;

	/**
	 * UI elements
	 */
	// Bound to a virtual field of parent
	private Table _tblEncoderMappings;

	// Identifiers
	private TableColumn _encoderNameColumn;
	/**
	 * Column fields are kept for the page's lifetime but are read only while the page is being
	 * built.
	 */
	private TableColumn _encoderImplClassColumn;

	// The table model for Encoder mappings
	private EncoderMappingsModel _encoderMappingsModel;
	/**
	 * Wraps the encoder table; its input is the encoder table model, so rows reflect that model
	 * rather than the raw list.
	 */
	private TableViewer _tblViewerEncoderMappings;
	private Button _btnRemoveEncoderMapping;
	private Button _btnAddEncoderMapping;

	// Bound to a virtual field of parent
	private Table _tblElementMappings;

	// Identifiers
	private TableColumn _elementNameColumn;
	private TableColumn _elementImplClassColumn;

	// The table model for Element mappings
	private ElementMappingsModel _elementMappingsModel;
	/**
	 * Wraps the element table, set up exactly like the encoder viewer with two text editors.
	 */
	private TableViewer _tblViewerElementMappings;
	private Button _btnAddElementMapping;
	private Button _btnRemoveElementMapping;

	// Bound to a virtual field of parent
	private Table _tblMediaKeys;

	// Identifiers
	private TableColumn _mediaKeyColumn;
	private TableColumn _mediaMimeTypeColumn;
	private TableColumn _mediaBinaryColumn;
	private TableColumn _mediaHTTPLoginColumn;

	// The table model for Media keys
	private MediaKeysModel _mediaKeysModel;
	/**
	 * Wraps the media key table, the only viewer here with checkbox editors.
	 */
	private TableViewer _tblViewerMediaKeys;
	private Button _btnAddMediaKey;
	private Button _btnRemoveMediaKey;



	/**
	 * Registers this page with the given editor under ID and PAGE_TITLE; no widgets exist until
	 * createFormContent runs.
	 */
	public MappingsConfigurationPage (FormEditor editor)
	{
		super(editor, ID, PAGE_TITLE);
	}



	@Override
	public void setModel (Model model)
	{
		// The cast fails with a ClassCastException for any model that is not a
		// WGADesignConfigurationModel. Nothing checks for null here, but createFormContent
		// dereferences _model without a check.
		this._model = (WGADesignConfigurationModel) model;
	}



	@Override
	public Model getModel ()
	{
		// Returns the model stored by setModel, or null if it has not been called yet.
		return this._model;
	}



	@Override
	protected void createFormContent (IManagedForm managedForm)
	{
		// Builds all three sections in order, media keys first, then encoder and element mappings.
		// Each section creates its table, columns, table model with listener, viewer and two
		// buttons, then the whole form is bound once at the end.
		ScrolledForm form = managedForm.getForm();
		FormToolkit toolkit = managedForm.getToolkit();
		toolkit.decorateFormHeading(form.getForm());

		new WidgetFactory(toolkit);

		form.setText(PAGE_TITLE);
		// Create form column layout.
		ColumnLayout colLayout = new ColumnLayout();
		// With at most two columns, the form body can place the three sections side by side in two
		// columns.
		colLayout.maxNumColumns = 2;
		form.getBody().setLayout(colLayout);
		// Create layout manager for section content.
		GridLayout layoutSection = new GridLayout();
		// Two grid columns per section: the table takes one cell and spans two rows, and the add
		// and remove buttons stack in the second column beside it.
		layoutSection.numColumns = 2;
		GridData layoutData = null;
		// Table
		layoutData = new GridData(GridData.FILL_HORIZONTAL);
		layoutData.horizontalSpan = 4;
		// Button
		layoutData = new GridData(GridData.FILL_HORIZONTAL);
		layoutData = new GridData();
		layoutData.widthHint = 50;

		// Column widths are fractions of this width. For example, 450 * 0.25 = 112.5 truncates to
		// 112 for each media key column (448 in total), and 450 * 0.5 = 225 for each mapping
		// column.
		final int MIN_TABLE_WIDTH = 450;

		layoutData = new GridData(GridData.FILL_BOTH);
		layoutData.verticalSpan = 2;
		// This final value of layoutData is the one copied to all three tables: fill both
		// directions, span two rows, and keep at least 200 pixels of height.
		layoutData.minimumHeight = 200;
		// Each of the six add and remove buttons gets its own copy of this GridData.
		GridData layoutDataButton = new GridData(GridData.HORIZONTAL_ALIGN_FILL, GridData.VERTICAL_ALIGN_FILL, true, false);
		
		Section mediaKeySection = toolkit.createSection(form.getBody(), Section.TITLE_BAR | Section.EXPANDED
				| Section.DESCRIPTION | Section.TWISTIE);
		mediaKeySection.setText("Media Keys");
		Composite mediaKeyComposite = toolkit.createComposite(mediaKeySection);
		mediaKeySection.setClient(mediaKeyComposite);
		// The same GridLayout instance is set on all three section composites, so changing any of
		// its fields later affects every section.
		mediaKeyComposite.setLayout(layoutSection);

		// Media keys
		_tblMediaKeys = toolkit.createTable(mediaKeyComposite, SWT.BORDER | SWT.FULL_SELECTION);
		_tblMediaKeys.setHeaderVisible(true);
		_tblMediaKeys.setLayoutData(GridDataFactory.copyData(layoutData));
		// Registers the table under the name "mediaKeys" so the binding done at the end of this
		// method can link it.
		registerField("mediaKeys", _tblMediaKeys);

		_mediaKeyColumn = new TableColumn(_tblMediaKeys, SWT.NONE);
		_mediaKeyColumn.setText("Key");
		_mediaKeyColumn.setWidth((int) (MIN_TABLE_WIDTH * 0.25));
		_mediaMimeTypeColumn = new TableColumn(_tblMediaKeys, SWT.NONE);
		_mediaMimeTypeColumn.setText("Mime type");
		_mediaMimeTypeColumn.setWidth((int) (MIN_TABLE_WIDTH * 0.25));
		_mediaBinaryColumn = new TableColumn(_tblMediaKeys, SWT.NONE);
		_mediaBinaryColumn.setText("Binary output");
		_mediaBinaryColumn.setWidth((int) (MIN_TABLE_WIDTH * 0.25));
		_mediaHTTPLoginColumn = new TableColumn(_tblMediaKeys, SWT.NONE);
		_mediaHTTPLoginColumn.setText("Use HTTP login");
		_mediaHTTPLoginColumn.setWidth((int) (MIN_TABLE_WIDTH * 0.25));

		// Create the model for media keys
		_mediaKeysModel = new MediaKeysModel(_model.getMediaKeys());
		// Forwards every change to the media key list as a single model-changed event, whatever
		// kind of change it was.
		_mediaKeysModel.addListener(new BeanListTableModelListener()
		{

			@Override
			public void add (Object affectedBean)
			{
				_model.fireModelChanged();
			}



			@Override
			public void remove (Object affectedBean)
			{
				_model.fireModelChanged();
			}



			@Override
			public void update (Object affectedBean)
			{
				_model.fireModelChanged();
			}



			@Override
			public void refresh (List rawList)
			{
				_model.fireModelChanged();
			}
		});

		_tblViewerMediaKeys = new TableViewer(_tblMediaKeys);
		// Editor positions follow the column order: text editors for Key and Mime type, and
		// checkboxes for Binary output and Use HTTP login.
		CellEditor[] mediaKeysCellEditors = new CellEditor[4];
		mediaKeysCellEditors[0] = new TextCellEditor(_tblMediaKeys);
		mediaKeysCellEditors[1] = new TextCellEditor(_tblMediaKeys);
		mediaKeysCellEditors[2] = new CheckboxCellEditor(_tblMediaKeys, SWT.CENTER);
		mediaKeysCellEditors[3] = new CheckboxCellEditor(_tblMediaKeys, SWT.CENTER);
		
		_tblViewerMediaKeys.setCellEditors(mediaKeysCellEditors);
		BeanListTableModelCellModifier cellModifier = new BeanListTableModelCellModifier(_tblViewerMediaKeys, _mediaKeysModel);
		// Columns 2 and 3 are the two checkbox columns, so a single click starts editing them.
		cellModifier.setEditMode(2, "onSingleClick");
		cellModifier.setEditMode(3, "onSingleClick");
		_tblViewerMediaKeys.setCellModifier(cellModifier);

		_tblViewerMediaKeys.setContentProvider(new BeanListTableModelContentProvider());

		_tblViewerMediaKeys.setLabelProvider(new BeanListTableModelLabelProvider(_mediaKeysModel));

		// Setting the input last means the content provider, label provider and cell modifier are
		// all in place before the first rows are produced.
		_tblViewerMediaKeys.setInput(_mediaKeysModel);

		// Create button to add Media key
		_btnAddMediaKey = toolkit.createButton(mediaKeyComposite, "add", SWT.PUSH);
		_btnAddMediaKey.setLayoutData(GridDataFactory.copyData(layoutDataButton));
		_btnAddMediaKey.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected (SelectionEvent e)
			{
				// Inserts a placeholder media key; the user edits its cells in the table
				// afterwards.
				handleAddMediaKey();
			}
		});

		// Create button to remove Media key
		_btnRemoveMediaKey = toolkit.createButton(mediaKeyComposite, "remove", SWT.PUSH);
		_btnRemoveMediaKey.setLayoutData(GridDataFactory.copyData(layoutDataButton));
		_btnRemoveMediaKey.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected (SelectionEvent e)
			{
				// Removes at most one row, the first selected one, and does nothing without a
				// selection.
				handleRemoveMediaKey();
			}
		});

		

		// Create section with its containing elements
		Section encoderMappingSection = toolkit.createSection(form.getBody(), Section.TITLE_BAR | Section.COMPACT
				| Section.DESCRIPTION | Section.TWISTIE);
		encoderMappingSection.setText("Encoder Mappings");
		Composite encoderMappingComposite = toolkit.createComposite(encoderMappingSection);
		encoderMappingComposite.setLayout(layoutSection);
		encoderMappingSection.setClient(encoderMappingComposite);

		// Table encoder mappings
		_tblEncoderMappings = toolkit.createTable(encoderMappingComposite, SWT.BORDER | SWT.FULL_SELECTION);
		_tblEncoderMappings.setHeaderVisible(true);
		_tblEncoderMappings.setLayoutData(GridDataFactory.copyData(layoutData));
		// Registers the encoder table under "encoderMappings" for the final bind call.
		registerField("encoderMappings", _tblEncoderMappings);

		// Identifier
		_encoderNameColumn = new TableColumn(_tblEncoderMappings, SWT.NONE);
		_encoderNameColumn.setText("Encoder name");
		_encoderNameColumn.setWidth((int) (MIN_TABLE_WIDTH * 0.5));
		// Implementation class
		_encoderImplClassColumn = new TableColumn(_tblEncoderMappings, SWT.NONE);
		_encoderImplClassColumn.setText("Implementation class");
		_encoderImplClassColumn.setWidth((int) (MIN_TABLE_WIDTH * 0.5));

		// Create the model for encoder mappings
		_encoderMappingsModel = new EncoderMappingsModel(_model.getEncoderMappings());
		_encoderMappingsModel.addListener(new BeanListTableModelListener()
		{

			@Override
			public void add (Object affectedBean)
			{
				_model.fireModelChanged();
			}



			@Override
			public void remove (Object affectedBean)
			{
				_model.fireModelChanged();
			}



			@Override
			public void update (Object affectedBean)
			{
				_model.fireModelChanged();
			}



			@Override
			public void refresh (List rawList)
			{
				_model.fireModelChanged();
			}
		});

		// Bind it to the tables
		_tblViewerEncoderMappings = new TableViewer(_tblEncoderMappings);
		CellEditor[] encoderMappingsCellEditors = new CellEditor[2];
		encoderMappingsCellEditors[0] = new TextCellEditor(_tblEncoderMappings);
		encoderMappingsCellEditors[1] = new TextCellEditor(_tblEncoderMappings);
		_tblViewerEncoderMappings.setCellEditors(encoderMappingsCellEditors);
		// Unlike the media key modifier, no edit mode is set here, so both text columns keep the
		// modifier's default editing behaviour.
		_tblViewerEncoderMappings.setCellModifier(new BeanListTableModelCellModifier(_tblViewerEncoderMappings, _encoderMappingsModel));

		_tblViewerEncoderMappings.setContentProvider(new BeanListTableModelContentProvider());

		_tblViewerEncoderMappings.setLabelProvider(new BeanListTableModelLabelProvider(_encoderMappingsModel));

		_tblViewerEncoderMappings.setInput(_encoderMappingsModel);

		// Create button to add mappings
		_btnAddEncoderMapping = toolkit.createButton(encoderMappingComposite, "add", SWT.PUSH);
		_btnAddEncoderMapping.setLayoutData(GridDataFactory.copyData(layoutDataButton));
		_btnAddEncoderMapping.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected (SelectionEvent e)
			{
				handleAddEncoderMapping();
			}
		});

		// Create button to remove mappings
		_btnRemoveEncoderMapping = toolkit.createButton(encoderMappingComposite,
				"remove", SWT.PUSH);
		_btnRemoveEncoderMapping.setLayoutData(GridDataFactory.copyData(layoutDataButton));
		_btnRemoveEncoderMapping.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected (SelectionEvent e)
			{
				handleRemoveEncoderMapping();
			}
		});

		// Create section with its containing elements
		Section elementMappingSection = toolkit.createSection(form.getBody(), Section.TITLE_BAR | Section.COMPACT
				| Section.DESCRIPTION | Section.TWISTIE);
		elementMappingSection.setText("Element Mappings");
		Composite elementMappingComposite = toolkit.createComposite(elementMappingSection);
		elementMappingSection.setClient(elementMappingComposite);
		// This line writes the same value the shared layout already had, so all three composites
		// still use two columns.
		layoutSection.numColumns = 2;
		elementMappingComposite.setLayout(layoutSection);

		// Table element mappings
		_tblElementMappings = toolkit.createTable(elementMappingComposite, SWT.BORDER | SWT.FULL_SELECTION);
		_tblElementMappings.setHeaderVisible(true);
		_tblElementMappings.setLayoutData(GridDataFactory.copyData(layoutData));
		// Registers the element table under "elementMappings" for the final bind call.
		registerField("elementMappings", _tblElementMappings);

		// Identifier
		_elementNameColumn = new TableColumn(_tblElementMappings, SWT.NONE);
		_elementNameColumn.setText("Element name");
		_elementNameColumn.setWidth((int) (MIN_TABLE_WIDTH * 0.5));
		// Implementation class
		_elementImplClassColumn = new TableColumn(_tblElementMappings, SWT.NONE);
		_elementImplClassColumn.setText("Implementation class");
		_elementImplClassColumn.setWidth((int) (MIN_TABLE_WIDTH * 0.5));

		// Create the model for element mappings
		_elementMappingsModel = new ElementMappingsModel(_model.getElementMappings());
		_elementMappingsModel.addListener(new BeanListTableModelListener()
		{

			@Override
			public void add (Object affectedBean)
			{
				_model.fireModelChanged();
			}



			@Override
			public void remove (Object affectedBean)
			{
				_model.fireModelChanged();
			}



			@Override
			public void update (Object affectedBean)
			{
				_model.fireModelChanged();
			}



			@Override
			public void refresh (List rawList)
			{
				_model.fireModelChanged();
			}
		});

		// Bind it to the tables
		_tblViewerElementMappings = new TableViewer(_tblElementMappings);
		CellEditor[] elementMappingsCellEditors = new CellEditor[2];
		elementMappingsCellEditors[0] = new TextCellEditor(_tblElementMappings);
		elementMappingsCellEditors[1] = new TextCellEditor(_tblElementMappings);
		_tblViewerElementMappings.setCellEditors(elementMappingsCellEditors);
		_tblViewerElementMappings.setCellModifier(new BeanListTableModelCellModifier(_tblViewerElementMappings, _elementMappingsModel));

		_tblViewerElementMappings.setContentProvider(new BeanListTableModelContentProvider());

		_tblViewerElementMappings.setLabelProvider(new BeanListTableModelLabelProvider(_elementMappingsModel));

		// The element viewer starts showing rows from the wrapped list once its input is set here.
		_tblViewerElementMappings.setInput(_elementMappingsModel);

		// Create button to add mappings
		_btnAddElementMapping = toolkit.createButton(elementMappingComposite, "add", SWT.PUSH);
		_btnAddElementMapping.setLayoutData(GridDataFactory.copyData(layoutDataButton));
		_btnAddElementMapping.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected (SelectionEvent e)
			{
				handleAddElementMapping();
			}
		});

		// Create button to remove mappings
		_btnRemoveElementMapping = toolkit.createButton(elementMappingComposite,
				"remove", SWT.PUSH);
		_btnRemoveElementMapping.setLayoutData(GridDataFactory.copyData(layoutDataButton));
		_btnRemoveElementMapping.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected (SelectionEvent e)
			{
				handleRemoveElementMapping();
			}
		});

		// Key bindings (i.e. connections between the UI and the model)
		bind(form, "genesis:bindingStrategyAsYouType");
	}



	/**
	 * Creates a new default Encoder mapping and sets it to the model
	 */
	private void handleAddEncoderMapping ()
	{
		// The new mapping starts with placeholder name and class text. Adding it goes through the
		// table model, so the listener fires fireModelChanged on the design model.
		EncoderMapping newMapping = new EncoderMapping();
		newMapping.setName("<name>");
		newMapping.setImplementationClass("<implementation class>");
		_encoderMappingsModel.add(newMapping);
	}



	/**
	 * Removes currently selected Encoder mapping from the model
	 */
	private void handleRemoveEncoderMapping ()
	{
		if (_tblEncoderMappings.getSelectionCount() > 0)
		{
			// TableViewer stores each row's element as the item data, so getData() returns the
			// bean and the cast matches the encoder table model's contents.
			_encoderMappingsModel.remove((EncoderMapping) _tblEncoderMappings.getSelection()[0].getData());
		}
	}



	/**
	 * Creates a new default Element mapping and sets it to the model
	 */
	private void handleAddElementMapping ()
	{
		// Mirrors handleAddEncoderMapping with an ElementMapping bean and the same placeholder
		// strings.
		ElementMapping newMapping = new ElementMapping();
		newMapping.setName("<name>");
		newMapping.setImplementationClass("<implementation class>");
		_elementMappingsModel.add(newMapping);
	}



	/**
	 * Removes currently selected Element mapping from the model
	 */
	private void handleRemoveElementMapping ()
	{
		if (_tblElementMappings.getSelectionCount() > 0)
		{
			// Only the first selected item is removed; with single selection that is the only
			// selected row.
			_elementMappingsModel.remove((ElementMapping) _tblElementMappings.getSelection()[0].getData());
		}
	}

	
	/**
	 * Create a new default Media key and sets it to the model
	 */
	private void handleAddMediaKey ()
	{
		MediaKey mediaKey = new MediaKey();
		mediaKey.setKey("<key>");
		mediaKey.setMimeType("<mime type>");
		// Both flags are set explicitly to false, so a new key starts with both checkboxes
		// cleared.
		mediaKey.setBinary(false);
		mediaKey.setHttpLogin(false);
		_mediaKeysModel.add(mediaKey);
	}

	/**
	 * Removes currently selected Media key from the model
	 */
	private void handleRemoveMediaKey ()
	{
		if (_tblMediaKeys.getSelectionCount() > 0)
		{
			// Reached only with a selection, so getSelection()[0] always exists here.
			_mediaKeysModel.remove((MediaKey) _tblMediaKeys.getSelection()[0].getData());
		}
	}

	
	/**
	 * Refreshes the table models from the data model
	 */
	@Override
	public void refresh () throws IOException
	{
		// The superclass refresh runs first, before the table models reload their lists.
		super.refresh();

		// Every step is null-guarded because refresh may run before setModel or before
		// createFormContent has built the table models. In that case each missing piece is skipped
		// silently rather than throwing.
		if (_model != null)
		{
			if (_elementMappingsModel != null)
			{
				if (_model.getElementMappings() != null)
				{
					// Passes the design model's current list so the table model reflects a newly
					// loaded or replaced list; a null list leaves the old contents in place.
					_elementMappingsModel.refresh(_model.getElementMappings());
				}
			}
			if (_encoderMappingsModel != null)
			{
				if (_model.getEncoderMappings() != null)
				{
					_encoderMappingsModel.refresh(_model.getEncoderMappings());
				}
			}
			if (_mediaKeysModel != null)
			{
				if (_model.getMediaKeys() != null)
				{
					// Media keys reload last, under the same guards as the two mapping lists.
					_mediaKeysModel.refresh(_model.getMediaKeys());
				}
			}
		}
	}
}
