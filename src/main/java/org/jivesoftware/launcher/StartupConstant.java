/*
 * Static startup state: an auto-login flag, false by default, that LaunchFrame reads, and a launch
 * frame reference, null until set.
 */
package org.jivesoftware.launcher;

public class StartupConstant {
	private static boolean isAutoLogin = false;
	private static LaunchFrame launchFrame = null;

	public static boolean isAutoLogin() {
		return isAutoLogin;
	}

	public static void setAutoLogin(boolean isAutoLogin) {
		StartupConstant.isAutoLogin = isAutoLogin;
	}

	public static LaunchFrame getLaunchFrame() {
		return launchFrame;
	}

	public static void setLaunchFrame(LaunchFrame launchFrame) {
		StartupConstant.launchFrame = launchFrame;
	}
}
