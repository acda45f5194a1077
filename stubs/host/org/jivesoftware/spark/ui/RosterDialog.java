/*
 * Stand-in for the host client: asks for the JID and nickname of a new contact and adds it to
 * the roster, which also asks the contact for its presence.
 */
package org.jivesoftware.spark.ui;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jivesoftware.resource.Res;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.spark.SparkManager;

public class RosterDialog {

    private final JTextField jidField = new JTextField(20);
    private final JTextField nicknameField = new JTextField(20);

    public void setDefaultJID(String jid) {
        jidField.setText(jid);
    }

    public void setDefaultNickname(String nickname) {
        nicknameField.setText(nickname);
    }

    public void showRosterDialog() {
        JPanel panel = new JPanel(new GridLayout(2, 2, 5, 5));
        panel.add(new JLabel("账号:"));
        panel.add(jidField);
        panel.add(new JLabel("昵称:"));
        panel.add(nicknameField);
        int answer = JOptionPane.showConfirmDialog(SparkManager.getMainWindow(), panel,
            Res.getString("menuitem.add.as.contact"), JOptionPane.OK_CANCEL_OPTION);
        if (answer != JOptionPane.OK_OPTION) {
            return;
        }
        try {
            // The contact is added to no group in this stub, unlike Spark, whose add-contact
            // dialog lets the user pick the group it goes into.
            SparkManager.getConnection().getRoster().createEntry(jidField.getText().trim(),
                nicknameField.getText().trim(), new String[0]);
        } catch (XMPPException e) {
            JOptionPane.showMessageDialog(SparkManager.getMainWindow(), e.getMessage(),
                Res.getString("title.notification"), JOptionPane.ERROR_MESSAGE);
        }
    }
}
