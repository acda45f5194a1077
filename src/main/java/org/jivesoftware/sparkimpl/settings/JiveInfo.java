package org.jivesoftware.sparkimpl.settings;

/**
 * Provides information about the current Jive product
 */
public class JiveInfo {
	/**
	 * Only static methods, so no instances.
	 */
	private JiveInfo() {
	}

	public static String getVersion() {
		return "2.6.0 RC 2";
	}

	public static String getBuildNumber() {
		return "12062";
	}

	/**
	 * Taken from the running JVM.
	 */
	public static String getOS() {
		return System.getProperty("os.name");
	}
}
