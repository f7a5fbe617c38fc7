/*
 * Read-only two-column table model over design templates: column 0 is the name, column 1 the
 * location, and any other index gives null.
 */
package de.taldanix.eclipse.wgadesigner.models;

import de.taldanix.wga.model.BeanListTableModel;

import java.util.List;

public class DesignTemplatesModel extends BeanListTableModel<DesignTemplate> {

	public DesignTemplatesModel(List<DesignTemplate> beans) {
		super(beans);
	}

	public int getColumnCount() {
		return 2;
	}

	public String getColumnText(DesignTemplate d, int columnIndex) {
		switch (columnIndex) {
		case 0:
			return d.getName();
		case 1:
			return d.getLocation();
		default:
			return null;
		}
	}

	/**
	 * Edits are ignored, in line with isColumnEditable returning false for every column.
	 */
	public void setColumnValue(DesignTemplate d, int columnIndex, Object value) {
	}

	public Object getColumnValue(DesignTemplate d, int columnIndex) {
		return getColumnText(d, columnIndex);
	}

	public boolean isColumnEditable(DesignTemplate d, int columnIndex) {
		return false;
	}

}
