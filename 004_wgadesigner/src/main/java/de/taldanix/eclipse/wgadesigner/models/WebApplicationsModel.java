package de.taldanix.eclipse.wgadesigner.models;

import de.taldanix.wga.config.ContentStore;
import de.taldanix.wga.config.WGAConfiguration;
import de.taldanix.wga.model.BeanListTableModel;

import java.util.List;

/**
 * Read-only table of the web applications of a runtime, with the columns key, title, domain and
 * design of their content stores.
 */
public class WebApplicationsModel extends BeanListTableModel<WebApplication> {

	/**
	 * @param config the configuration the applications were read from, null if it could not be
	 *            read. The columns need nothing from it, as each content store names its domain
	 *            and design itself.
	 */
	public WebApplicationsModel(List<WebApplication> beans, WGAConfiguration config) {
		super(beans);
	}

	public int getColumnCount() {
		return 4;
	}

	public String getColumnText(WebApplication bean, int columnIndex) {
		Object value = getColumnValue(bean, columnIndex);
		return value != null ? value.toString() : "";
	}

	public Object getColumnValue(WebApplication bean, int columnIndex) {
		ContentStore cs = bean.getContentStore();
		if (cs == null) {
			return null;
		}
		switch (columnIndex) {
			case 0:
				return cs.getKey();
			case 1:
				return cs.getTitle();
			case 2:
				return cs.getDomain();
			case 3:
				return cs.getDesign();
			default:
				return null;
		}
	}

	/**
	 * The table is not editable.
	 */
	public void setColumnValue(WebApplication bean, int columnIndex, Object value) {
	}

	public boolean isColumnEditable(WebApplication bean, int columnIndex) {
		return false;
	}

}
