/*
 * Stand-in for the host client: window placement.
 */
package org.jivesoftware.spark.util;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;

public final class GraphicUtils {

    private GraphicUtils() {
    }

    public static void centerWindowOnScreen(Window window) {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension size = window.getSize();
        window.setLocation((screen.width - size.width) / 2, (screen.height - size.height) / 2);
    }
}
