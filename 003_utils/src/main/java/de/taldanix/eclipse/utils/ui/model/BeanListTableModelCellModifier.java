package de.taldanix.eclipse.utils.ui.model;

import de.taldanix.wga.model.BeanListTableModel;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.widgets.Item;

/**
 * Edits the cells of a table viewer through a BeanListTableModel. The column properties of the
 * viewer are set to the column indexes ("0", "1", ...). A cell editor opens on a double click,
 * or on a single click in the columns whose edit mode is "onSingleClick".
 */
public class BeanListTableModelCellModifier implements ICellModifier {

	private static final String ON_SINGLE_CLICK = "onSingleClick";

	private TableViewer _viewer;

	private BeanListTableModel<Object> _model;

	private Map<Integer, String> _editModes = new HashMap<Integer, String>();

	private Map<Integer, BeanListTableModelValueMapper> _valueMappers = new HashMap<Integer, BeanListTableModelValueMapper>();

	@SuppressWarnings("unchecked")
	public BeanListTableModelCellModifier(TableViewer viewer, BeanListTableModel<?> model) {
		_viewer = viewer;
		_model = (BeanListTableModel<Object>) model;
		String[] properties = new String[_model.getColumnCount()];
		for (int i = 0; i < properties.length; i++) {
			properties[i] = String.valueOf(i);
		}
		_viewer.setColumnProperties(properties);
		TableViewerEditor.create(_viewer, new ColumnViewerEditorActivationStrategy(_viewer) {
			@Override
			protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
				if (event.eventType == ColumnViewerEditorActivationEvent.MOUSE_CLICK_SELECTION
						|| event.eventType == ColumnViewerEditorActivationEvent.MOUSE_DOUBLE_CLICK_SELECTION) {
					boolean singleClick = ON_SINGLE_CLICK.equals(_editModes.get(((ViewerCell) event.getSource()).getColumnIndex()));
					return singleClick == (event.eventType == ColumnViewerEditorActivationEvent.MOUSE_CLICK_SELECTION);
				}
				return event.eventType == ColumnViewerEditorActivationEvent.TRAVERSAL
						|| event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC;
			}
		}, ColumnViewerEditor.DEFAULT);
	}

	/**
	 * Sets how the editor of the column is opened: "onSingleClick", else on a double click.
	 */
	public void setEditMode(int columnIndex, String editMode) {
		_editModes.put(columnIndex, editMode);
	}

	/**
	 * Sets the mapper through which the edited values of the column are set on the bean.
	 */
	public void setValueMapper(int columnIndex, BeanListTableModelValueMapper valueMapper) {
		_valueMappers.put(columnIndex, valueMapper);
	}

	public boolean canModify(Object element, String property) {
		return _model.isColumnEditable(element, Integer.parseInt(property));
	}

	public Object getValue(Object element, String property) {
		Object value = _model.getColumnValue(element, Integer.parseInt(property));
		return value == null ? "" : value;
	}

	/**
	 * Sets a changed value on the bean of the row and tells the model's listeners.
	 */
	public void modify(Object element, String property, Object value) {
		Object bean = element instanceof Item ? ((Item) element).getData() : element;
		if (value.equals(getValue(bean, property))) {
			return;
		}
		int columnIndex = Integer.parseInt(property);
		BeanListTableModelValueMapper valueMapper = _valueMappers.get(columnIndex);
		if (valueMapper != null) {
			value = valueMapper.map(bean, property, value);
		}
		_model.setColumnValue(bean, columnIndex, value);
		_model.update(bean);
	}
}
