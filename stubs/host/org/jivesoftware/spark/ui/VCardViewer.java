/*
 * Stand-in for the host client: a profile, a GridBag panel built for one JID. Column 0 holds the
 * picture; column 1, rows 0 to 3, the nickname, JID, organization and title. Once they are in,
 * buildExUI gets the vCard so that subclasses can add rows.
 */
package org.jivesoftware.spark.ui;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.packet.VCard;
import org.jivesoftware.spark.SparkManager;

public class VCardViewer extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Loads the vCard of jid; an empty one when that fails.
     */
    public VCardViewer(String jid) {
        super(new GridBagLayout());
        setBackground(Color.white);
        VCard vcard = new VCard();
        try {
            vcard.load(SparkManager.getConnection(), jid);
        } catch (XMPPException | IllegalArgumentException e) {
            vcard = new VCard();
        }

        JLabel avatarLabel = new JLabel(SparkRes.getImageIcon("BLANK_24x24_IMAGE"));
        add(avatarLabel, new GridBagConstraints(0, 0, 1, 4, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));

        String nickname = vcard.getNickName();
        if (nickname == null || nickname.length() == 0) {
            nickname = SparkManager.getUserManager().getUserNicknameFromJID(jid);
        }
        JLabel nicknameLabel = new JLabel(nickname);
        nicknameLabel.setFont(new Font("Dialog", Font.BOLD, 14));
        add(nicknameLabel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 7, 2, 0), 0, 0));
        add(new JLabel(jid), new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 7, 2, 0), 0, 0));
        add(new JLabel(text(vcard.getOrganization())), new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 7, 2, 0), 0, 0));
        add(new JLabel(text(vcard.getField("TITLE"))), new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 7, 2, 0), 0, 0));

        buildExUI(vcard);
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    /**
     * Adds nothing here.
     */
    public void buildExUI(VCard vcard) {
    }
}
