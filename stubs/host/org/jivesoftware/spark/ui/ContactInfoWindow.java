/*
 * Stand-in for the host client: the contact card, a GridBag panel with the picture in column 0
 * and the nickname, JID and title in column 1, rows 0 to 2. Subclasses add to the free cells.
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

public class ContactInfoWindow extends JPanel {

    private static final long serialVersionUID = 1L;

    private final JLabel avatarLabel = new JLabel(SparkRes.getImageIcon("BLANK_24x24_IMAGE"));
    private final JLabel nicknameLabel = new JLabel();
    private final JLabel jidLabel = new JLabel();
    private final JLabel titleLabel = new JLabel();

    public ContactInfoWindow() {
        super(new GridBagLayout());
        setBackground(Color.white);
        nicknameLabel.setFont(new Font("Dialog", Font.BOLD, 12));
        jidLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
        jidLabel.setForeground(Color.gray);
        titleLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
        titleLabel.setForeground(Color.gray);
        add(avatarLabel, new GridBagConstraints(0, 0, 1, 3, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 5), 0, 0));
        add(nicknameLabel, new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 2), 0, 0));
        add(jidLabel, new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 2), 0, 0));
        add(titleLabel, new GridBagConstraints(1, 2, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 2), 0, 0));
    }

    /**
     * Shows the contact: names it, loads its vCard (empty when that fails) and hands it to
     * buildVCard.
     */
    public void setContact(String jid, String nickname) {
        nicknameLabel.setText(nickname);
        jidLabel.setText(jid);
        titleLabel.setText("");
        VCard vcard = new VCard();
        try {
            vcard.load(SparkManager.getConnection(), jid);
        } catch (XMPPException e) {
            vcard = new VCard();
        }
        buildVCard(vcard);
        revalidate();
        repaint();
    }

    public void buildVCard(VCard vcard) {
        String title = vcard.getField("TITLE");
        titleLabel.setText(title == null ? "" : title);
    }
}
