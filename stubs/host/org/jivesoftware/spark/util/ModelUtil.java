/*
 * Stand-in for the host client: string checks.
 */
package org.jivesoftware.spark.util;

public final class ModelUtil {

    private ModelUtil() {
    }

    /**
     * True for a string that is not null and not empty.
     */
    public static boolean hasLength(String s) {
        return s != null && s.length() > 0;
    }
}
