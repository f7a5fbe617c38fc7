/*
 * Each cell's text comes straight from the model's getColumnText for the row element and column
 * index; cells get no image.
 */
package de.taldanix.eclipse.utils.ui.model;

import de.taldanix.wga.model.BeanListTableModel;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Shows the column texts of a BeanListTableModel.
 */
public class BeanListTableModelLabelProvider extends LabelProvider implements ITableLabelProvider {

	private BeanListTableModel<Object> _model;

	/**
	 * The unchecked cast lets the model's Object-typed methods take any row element the viewer
	 * passes in.
	 */
	@SuppressWarnings("unchecked")
	public BeanListTableModelLabelProvider(BeanListTableModel<?> model) {
		_model = (BeanListTableModel<Object>) model;
	}

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		return _model.getColumnText(element, columnIndex);
	}
}
