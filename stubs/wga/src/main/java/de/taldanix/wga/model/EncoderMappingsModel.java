// Stand-in for the WGA library's class of the same name (the server product's library is not to be had).
package de.taldanix.wga.model;

import de.taldanix.wga.common.beans.csconfig.v1.EncoderMapping;

import java.util.List;

/**
 * Table model of the encoder mappings of a design. Columns: 0 name, 1 implementation class.
 */
public class EncoderMappingsModel extends BeanListTableModel<EncoderMapping> {

	public EncoderMappingsModel(List<EncoderMapping> beans) {
		super(beans);
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnText(EncoderMapping bean, int columnIndex) {
		Object value = getColumnValue(bean, columnIndex);
		return value == null ? "" : value.toString();
	}

	@Override
	public Object getColumnValue(EncoderMapping bean, int columnIndex) {
		return columnIndex == 0 ? bean.getName() : bean.getImplementationClass();
	}

	@Override
	public void setColumnValue(EncoderMapping bean, int columnIndex, Object value) {
		if (columnIndex == 0) {
			bean.setName((String) value);
		} else {
			bean.setImplementationClass((String) value);
		}
	}

	@Override
	public boolean isColumnEditable(EncoderMapping bean, int columnIndex) {
		return true;
	}
}
