/*
 * Stand-in for the host client: keeps the local preferences in settings.properties in the user
 * directory.
 */
package org.jivesoftware.sparkimpl.settings.local;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.jivesoftware.spark.SparkManager;

public final class SettingsManager {

    private static LocalPreferences localPreferences;

    private SettingsManager() {
    }

    private static File getSettingsFile() {
        // Named settings.properties here, while Spark keeps these preferences in spark.properties.
        return new File(SparkManager.getUserDirectory(), "settings.properties");
    }

    /**
     * Read from the file on first call.
     */
    public static synchronized LocalPreferences getLocalPreferences() {
        if (localPreferences == null) {
            Properties props = new Properties();
            File file = getSettingsFile();
            if (file.exists()) {
                try {
                    InputStream in = new FileInputStream(file);
                    props.load(in);
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            localPreferences = new LocalPreferences(props);
        }
        return localPreferences;
    }

    public static synchronized void saveSettings() {
        try {
            OutputStream out = new FileOutputStream(getSettingsFile());
            getLocalPreferences().getProperties().store(out, "local preferences");
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
