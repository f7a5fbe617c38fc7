// Stand-in for the WGA library's class of the same name (the server product's library is not to be had).
package de.taldanix.wga.model;

/**
 * A type of job: the key stored in a job definition and the label shown for it.
 */
public class JobType {

	private Integer _key;

	private String _value;

	public JobType(Integer key, String value) {
		_key = key;
		_value = value;
	}

	public Integer getKey() {
		return _key;
	}

	public String getValue() {
		return _value;
	}
}
