/*
 * Stand-in for the host client: its image set. Every image is a blank 16x16 placeholder drawn in
 * code, one per key.
 */
package org.jivesoftware.resource;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

public class SparkRes {

    public static final String DOOR_IMAGE = "DOOR_IMAGE";
    public static final String SMALL_DATA_FIND_IMAGE = "SMALL_DATA_FIND_IMAGE";
    public static final String SMALL_MESSAGE_IMAGE = "SMALL_MESSAGE_IMAGE";

    private static final Map<String, ImageIcon> icons = new HashMap<String, ImageIcon>();

    private SparkRes() {
    }

    public static synchronized ImageIcon getImageIcon(String imageName) {
        ImageIcon icon = icons.get(imageName);
        // Any key gets an icon here, drawn on first use and then reused; the host's SparkRes
        // instead maps each key to an image file in its resources.
        if (icon == null) {
            BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            g.setColor(Color.LIGHT_GRAY);
            g.drawRect(0, 0, 15, 15);
            g.dispose();
            icon = new ImageIcon(image, imageName);
            icons.put(imageName, icon);
        }
        return icon;
    }
}
