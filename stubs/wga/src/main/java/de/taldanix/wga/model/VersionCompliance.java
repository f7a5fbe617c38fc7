// Stand-in for the WGA library's class of the same name (the library itself is not available).
package de.taldanix.wga.model;

/**
 * Stand-in for the WGA library's version compliance of a design: the WGA version (major.minor)
 * whose rules the design's resources have to follow.
 */
public class VersionCompliance {

	private int _major;

	private int _minor;

	public VersionCompliance(int major, int minor) {
		_major = major;
		_minor = minor;
	}

	/**
	 * Parses "major.minor", e.g. "5.2"; a missing minor part counts as 0.
	 *
	 * @throws NumberFormatException if the text is no such version
	 */
	public static VersionCompliance valueOf(String text) {
		String[] parts = text.trim().split("\\.");
		int minor = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
		return new VersionCompliance(Integer.parseInt(parts[0]), minor);
	}
}
