/*
 * Stand-in for the host client: the platform checks the project calls.
 */
package org.jivesoftware;

public final class Spark {

    private Spark() {
    }

    public static boolean isLinux() {
        return System.getProperty("os.name").toLowerCase().startsWith("linux");
    }

    public static boolean isMac() {
        return System.getProperty("os.name").toLowerCase().startsWith("mac");
    }
}
