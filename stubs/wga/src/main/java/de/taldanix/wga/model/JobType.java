// Stand-in for the WGA library's class of the same name (the server product's library is not to be had).
package de.taldanix.wga.model;

/**
 * A type of job: the key stored in a job definition and the label shown for it.
 */
public class JobType extends KeyValueBean<Integer, String> {

	public JobType(Integer key, String value) {
		super(key, value);
	}
}
