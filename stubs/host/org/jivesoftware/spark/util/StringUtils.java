/*
 * Stand-in for the host client: string helpers, handed on to Smack's.
 */
package org.jivesoftware.spark.util;

public final class StringUtils {

    private StringUtils() {
    }

    public static String escapeForXML(String string) {
        return org.jivesoftware.smack.util.StringUtils.escapeForXML(string);
    }
}
