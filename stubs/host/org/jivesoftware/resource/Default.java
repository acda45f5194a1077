/*
 * Stand-in for the host client: branding settings, read as UTF-8 from default.properties.
 */
package org.jivesoftware.resource;

import java.util.Properties;

import javax.swing.ImageIcon;

public class Default {

    private static final Properties settings = Res.load("default.properties");

    private Default() {
    }

    public static String getString(String key) {
        return settings.getProperty(key, "");
    }

    public static boolean getBoolean(String key) {
        return Boolean.parseBoolean(getString(key).trim());
    }

    /**
     * Null when no image is set for the key.
     */
    public static ImageIcon getImageIcon(String key) {
        if (getString(key).trim().length() == 0) {
            return null;
        }
        return SparkRes.getImageIcon(key);
    }
}
