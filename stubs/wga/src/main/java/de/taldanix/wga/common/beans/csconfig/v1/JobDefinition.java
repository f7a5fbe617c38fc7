// Stand-in for the WGA library's class of the same name (the server product's library is not to be had).
package de.taldanix.wga.common.beans.csconfig.v1;

/**
 * A job of a design: its name, its type (a key of WGADesignConfigurationModel.JOBTYPES), the
 * resource it runs, a description and its CRON schedule.
 */
public class JobDefinition {

	private String _name;

	private int _type;

	private String _resource;

	private String _description;

	private String _schedule;

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public int getType() {
		return _type;
	}

	public void setType(int type) {
		_type = type;
	}

	public String getResource() {
		return _resource;
	}

	public void setResource(String resource) {
		_resource = resource;
	}

	public String getDescription() {
		return _description;
	}

	public void setDescription(String description) {
		_description = description;
	}

	public String getSchedule() {
		return _schedule;
	}

	public void setSchedule(String schedule) {
		_schedule = schedule;
	}
}
