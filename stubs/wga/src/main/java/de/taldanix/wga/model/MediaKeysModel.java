// Stand-in for the WGA library's class of the same name (the server product's library is not to be had).
package de.taldanix.wga.model;

import de.taldanix.wga.common.beans.csconfig.v1.MediaKey;

import java.util.List;

/**
 * Table model of the media keys of a design. Columns: 0 key, 1 mime type, 2 binary output, 3 use
 * HTTP login; the last two are edited as Boolean.
 */
public class MediaKeysModel extends BeanListTableModel<MediaKey> {

	public MediaKeysModel(List<MediaKey> beans) {
		super(beans);
	}

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnText(MediaKey bean, int columnIndex) {
		Object value = getColumnValue(bean, columnIndex);
		return value == null ? "" : value.toString();
	}

	@Override
	public Object getColumnValue(MediaKey bean, int columnIndex) {
		switch (columnIndex) {
		case 0:
			return bean.getKey();
		case 1:
			return bean.getMimeType();
		case 2:
			return bean.isBinary();
		default:
			return bean.isHttpLogin();
		}
	}

	@Override
	public void setColumnValue(MediaKey bean, int columnIndex, Object value) {
		switch (columnIndex) {
		case 0:
			bean.setKey((String) value);
			break;
		case 1:
			bean.setMimeType((String) value);
			break;
		case 2:
			bean.setBinary((Boolean) value);
			break;
		default:
			bean.setHttpLogin((Boolean) value);
		}
	}

	@Override
	public boolean isColumnEditable(MediaKey bean, int columnIndex) {
		return true;
	}
}
