package de.taldanix.eclipse.utils.ui;

import de.taldanix.eclipse.utils.ui.model.BeanListTableModelContentProvider;
import de.taldanix.eclipse.utils.ui.model.BeanListTableModelLabelProvider;
import de.taldanix.wga.model.BeanListTableModel;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * A table showing the beans of a BeanListTableModel, with a button area beside it holding the
 * buttons "BUTTON_ADD" and "BUTTON_REMOVE". The buttons have no behaviour of their own: users add
 * their selection listeners through getButton(). Rows are in the model's bean order and each
 * table item's data is its bean.
 */
public class EditableTableControl<T> extends Composite {

	/**
	 * Layout data of the buttons; subclasses adding buttons in createButtonArea copy it.
	 */
	protected GridData _btnLayout = new GridData(SWT.FILL, SWT.BEGINNING, true, false);

	/**
	 * The buttons by id.
	 */
	protected Map<String, Button> _buttons = new HashMap<String, Button>();

	private int _tableStyle;

	private Table _table;

	public EditableTableControl(Composite parent, int style) {
		this(parent, style, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
	}

	public EditableTableControl(Composite parent, int style, int tableStyle) {
		super(parent, style);
		_tableStyle = tableStyle;
	}

	/**
	 * Builds the table with one column per header, bound to the model, and the button area. Must be
	 * called once before getTable() or getButton().
	 */
	public void init(String[] columnHeaders, BeanListTableModel<T> model) {
		GridLayout layout = new GridLayout(isButtonAreaNeeded() ? 2 : 1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);

		_table = new Table(this, _tableStyle);
		_table.setLayoutData(new GridData(GridData.FILL_BOTH));
		_table.setHeaderVisible(true);
		_table.setLinesVisible(true);

		// The columns share the table width equally.
		TableLayout tableLayout = new TableLayout();
		for (String header : columnHeaders) {
			TableColumn column = new TableColumn(_table, SWT.NONE);
			column.setText(header);
			tableLayout.addColumnData(new ColumnWeightData(1, true));
		}
		_table.setLayout(tableLayout);

		// The content provider follows the model's add/remove/refresh, so the rows stay in step.
		TableViewer viewer = new TableViewer(_table);
		viewer.setContentProvider(new BeanListTableModelContentProvider());
		viewer.setLabelProvider(new BeanListTableModelLabelProvider(model));
		viewer.setInput(model);

		if (isButtonAreaNeeded()) {
			Composite buttonArea = new Composite(this, SWT.NONE);
			GridLayout buttonLayout = new GridLayout(1, false);
			buttonLayout.marginWidth = 0;
			buttonLayout.marginHeight = 0;
			buttonArea.setLayout(buttonLayout);
			buttonArea.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
			createButtonArea(buttonArea);
		}
	}

	/**
	 * Creates the add and remove buttons; subclasses call super and add their own to _buttons.
	 */
	protected void createButtonArea(Composite parent) {
		Button buttonAdd = new Button(parent, SWT.PUSH);
		buttonAdd.setText("add");
		buttonAdd.setLayoutData(GridDataFactory.copyData(_btnLayout));
		_buttons.put("BUTTON_ADD", buttonAdd);

		Button buttonRemove = new Button(parent, SWT.PUSH);
		buttonRemove.setText("remove");
		buttonRemove.setLayoutData(GridDataFactory.copyData(_btnLayout));
		_buttons.put("BUTTON_REMOVE", buttonRemove);
	}

	/**
	 * Subclasses return false to show the table without buttons.
	 */
	protected boolean isButtonAreaNeeded() {
		return true;
	}

	/**
	 * The button of the given id, or null.
	 */
	public Button getButton(String id) {
		return _buttons.get(id);
	}

	public Table getTable() {
		return _table;
	}
}
