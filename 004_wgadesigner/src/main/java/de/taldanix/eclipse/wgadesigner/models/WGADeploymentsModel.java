/*
 * Read-only two-column table model that lists deployments by name and WGA version string; any
 * other column index gives null.
 */
package de.taldanix.eclipse.wgadesigner.models;

import de.taldanix.eclipse.wgadesigner.editors.helpers.WGADeployment;
import de.taldanix.wga.model.BeanListTableModel;

import java.util.List;

public class WGADeploymentsModel extends BeanListTableModel<WGADeployment> {

	public WGADeploymentsModel(List<WGADeployment> beans) {
		super(beans);
	}

	public int getColumnCount() {
		return 2;
	}

	public String getColumnText(WGADeployment d, int columnIndex) {
		switch (columnIndex) {
		case 0:
			return d.getName();
		case 1:
			return d.getWGAVersionString();
		default:
			return null;
		}
	}

	/**
	 * Edits are ignored, since isColumnEditable is false for every column.
	 */
	public void setColumnValue(WGADeployment d, int columnIndex, Object value) {
	}

	/**
	 * Gives the same values as getColumnText, so sorting or export sees the same strings that are
	 * displayed.
	 */
	public Object getColumnValue(WGADeployment d, int columnIndex) {
		switch (columnIndex) {
		case 0:
			return d.getName();
		case 1:
			return d.getWGAVersionString();
		default:
			return null;
		}
	}

	public boolean isColumnEditable(WGADeployment d, int columnIndex) {
		return false;
	}

}
