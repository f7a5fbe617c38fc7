// Stand-in for the WGA library's class of the same name (the server product's library is not to be had).
package de.taldanix.wga.model;

import de.taldanix.wga.common.beans.csconfig.v1.JobDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * Table model of the job definitions of a design. Columns: 0 name, 1 type, 2 resource, 3
 * description, 4 CRON schedule. The type column shows the label of the JobType; its value is the
 * position of the type in WGADesignConfigurationModel.JOBTYPES (as a combo box editor wants it),
 * while a value set on it is the JobType key.
 */
public class JobDefinitionsModel extends BeanListTableModel<JobDefinition> {

	public JobDefinitionsModel(List<JobDefinition> beans) {
		super(beans);
	}

	@Override
	public int getColumnCount() {
		return 5;
	}

	@Override
	public String getColumnText(JobDefinition bean, int columnIndex) {
		if (columnIndex == 1) {
			JobType type = WGADesignConfigurationModel.JOBTYPES.get(bean.getType());
			return type == null ? String.valueOf(bean.getType()) : type.getValue();
		}
		Object value = getColumnValue(bean, columnIndex);
		return value == null ? "" : value.toString();
	}

	@Override
	public Object getColumnValue(JobDefinition bean, int columnIndex) {
		switch (columnIndex) {
		case 0:
			return bean.getName();
		case 1:
			return new ArrayList<Integer>(WGADesignConfigurationModel.JOBTYPES.keySet()).indexOf(bean.getType());
		case 2:
			return bean.getResource();
		case 3:
			return bean.getDescription();
		default:
			return bean.getSchedule();
		}
	}

	@Override
	public void setColumnValue(JobDefinition bean, int columnIndex, Object value) {
		switch (columnIndex) {
		case 0:
			bean.setName((String) value);
			break;
		case 1:
			bean.setType((Integer) value);
			break;
		case 2:
			bean.setResource((String) value);
			break;
		case 3:
			bean.setDescription((String) value);
			break;
		default:
			bean.setSchedule((String) value);
		}
	}

	@Override
	public boolean isColumnEditable(JobDefinition bean, int columnIndex) {
		return true;
	}
}
