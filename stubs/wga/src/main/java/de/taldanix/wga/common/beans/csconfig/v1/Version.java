// Stand-in for the WGA library's de.taldanix.wga.common.beans.csconfig.v1.Version (the server product's
// library is not available); only the members the plug-ins call.
package de.taldanix.wga.common.beans.csconfig.v1;

/**
 * A WGA version: major.minor.maintenance and a build number (0 if unknown). Equal when all four
 * parts are equal.
 */
public class Version {

	private int _major;

	private int _minor;

	private int _maintenance;

	private int _build;

	public Version(int major, int minor, int maintenance, int build) {
		_major = major;
		_minor = minor;
		_maintenance = maintenance;
		_build = build;
	}

	/**
	 * True if this version is major.minor or later; maintenance and build are not compared.
	 */
	public boolean isAtLeast(int major, int minor) {
		return _major > major || (_major == major && _minor >= minor);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Version) {
			Version v = (Version) obj;
			return _major == v._major && _minor == v._minor && _maintenance == v._maintenance && _build == v._build;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return ((_major * 31 + _minor) * 31 + _maintenance) * 31 + _build;
	}

	/**
	 * "4.1.2", or "4.1.2 Build 123" when the build is known.
	 */
	@Override
	public String toString() {
		String version = _major + "." + _minor + "." + _maintenance;
		if (_build != 0) {
			version += " Build " + _build;
		}
		return version;
	}

}
