/*
 * Stand-in for the host client: the error log, written to standard error.
 */
package org.jivesoftware.spark.util.log;

public final class Log {

    private Log() {
    }

    public static void error(Throwable e) {
        System.err.println("ERROR: " + e);
        e.printStackTrace();
    }
}
