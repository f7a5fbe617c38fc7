// Stand-in for the WGA library's class of the same name (the server product's library is not to be had).
package de.taldanix.wga.model;

import de.taldanix.wga.common.beans.csconfig.v1.ElementMapping;

import java.util.List;

/**
 * Table model of the element mappings of a design. Columns: 0 name, 1 implementation class.
 */
public class ElementMappingsModel extends BeanListTableModel<ElementMapping> {

	public ElementMappingsModel(List<ElementMapping> beans) {
		super(beans);
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnText(ElementMapping bean, int columnIndex) {
		Object value = getColumnValue(bean, columnIndex);
		return value == null ? "" : value.toString();
	}

	@Override
	public Object getColumnValue(ElementMapping bean, int columnIndex) {
		return columnIndex == 0 ? bean.getName() : bean.getImplementationClass();
	}

	@Override
	public void setColumnValue(ElementMapping bean, int columnIndex, Object value) {
		if (columnIndex == 0) {
			bean.setName((String) value);
		} else {
			bean.setImplementationClass((String) value);
		}
	}

	@Override
	public boolean isColumnEditable(ElementMapping bean, int columnIndex) {
		return true;
	}
}
