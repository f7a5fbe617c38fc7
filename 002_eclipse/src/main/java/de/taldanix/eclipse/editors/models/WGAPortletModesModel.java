package de.taldanix.eclipse.editors.models;

import de.taldanix.wga.model.BeanListTableModel;

import java.util.List;

/**
 * Read-only one-column table of portlet mode names. The mode "view" is always part of it: it is
 * added when the given list lacks it.
 */
public class WGAPortletModesModel extends BeanListTableModel<String> {

	public WGAPortletModesModel(List<String> modes) {
		super(modes);
		if (!modes.contains("view")) {
			modes.add(0, "view");
		}
	}

	public int getColumnCount() {
		return 1;
	}

	public String getColumnText(String mode, int columnIndex) {
		return mode;
	}

	public Object getColumnValue(String mode, int columnIndex) {
		return mode;
	}

	/**
	 * Ignored, since no column is editable.
	 */
	public void setColumnValue(String mode, int columnIndex, Object value) {
	}

	public boolean isColumnEditable(String mode, int columnIndex) {
		return false;
	}
}
