/*
 * Stand-in for the host client: the label bundle, read as UTF-8 from spark_i18n.properties.
 */
package org.jivesoftware.resource;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class Res {

    private static final Properties bundle = load("spark_i18n.properties");

    private Res() {
    }

    static Properties load(String name) {
        Properties props = new Properties();
        InputStream in = Res.class.getResourceAsStream(name);
        if (in != null) {
            try {
                props.load(new InputStreamReader(in, "UTF-8"));
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return props;
    }

    /**
     * A key that is not in the bundle gives the key itself.
     */
    public static String getString(String key) {
        return bundle.getProperty(key, key);
    }
}
