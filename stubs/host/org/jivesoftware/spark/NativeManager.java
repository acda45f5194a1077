/*
 * Stand-in for the host client: brings a frame to the front.
 */
package org.jivesoftware.spark;

import java.awt.Frame;

import javax.swing.JFrame;

public class NativeManager {

    public void showRightJFrame(JFrame frame) {
        if (frame.getExtendedState() == Frame.ICONIFIED) {
            frame.setExtendedState(Frame.NORMAL);
        }
        frame.setVisible(true);
        frame.toFront();
        frame.requestFocus();
    }
}
