/*
 * Stand-in for the host client: shows profiles. The profile window holds the project's
 * VCardViewerExpand.
 */
package org.jivesoftware.sparkimpl.profile;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JFrame;

import org.jivesoftware.jbit.plugin.VCardViewerExpand;

public class VCardManager {

    public void viewProfile(String jid, JComponent parent) {
        JFrame frame = new JFrame("个人资料 - " + jid);
        frame.getContentPane().add(new VCardViewerExpand(jid), BorderLayout.CENTER);
        frame.pack();
        frame.setLocationRelativeTo(parent);
        frame.setVisible(true);
    }
}
