/*
 * Read-only table model of remote servers that shows name and URL and can tell whether a server is
 * already listed.
 */
package de.taldanix.eclipse.wgadesigner.models;

import de.taldanix.wga.model.BeanListTableModel;

import java.util.List;

public class WGARemoteServersModel extends BeanListTableModel<WGARemoteServer> {

	public WGARemoteServersModel(List<WGARemoteServer> beans) {
		super(beans);
	}

	public int getColumnCount() {
		return 2;
	}

	/**
	 * Uses equals, so a server counts as present when any listed one has the same name, whatever
	 * its URL or user.
	 */
	public boolean hasRemoteServer(WGARemoteServer server) {

		for (WGARemoteServer s : super.getBeans()) {
			if (s.equals(server)) {
				return true;
			}
		}

		return false;

	}

	public String getColumnText(WGARemoteServer d, int columnIndex) {
		switch (columnIndex) {
		case 0:
			return d.getName();
		case 1:
			// The server's URL must be set, since toString is called on it directly.
			return d.getUrl().toString();
		default:
			return null;
		}
	}

	public void setColumnValue(WGARemoteServer d, int columnIndex, Object value) {
	}

	public Object getColumnValue(WGARemoteServer d, int columnIndex) {
		return getColumnText(d, columnIndex);
	}

	public boolean isColumnEditable(WGARemoteServer d, int columnIndex) {
		return false;
	}

}
