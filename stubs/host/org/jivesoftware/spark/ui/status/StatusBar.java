/*
 * Stand-in for the host client: the status bar, the user's picture and nickname.
 */
package org.jivesoftware.spark.ui.status;

import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jivesoftware.resource.SparkRes;

public class StatusBar extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * A fixed blank icon here, unlike Spark's status bar, which shows the user's avatar.
     */
    private final JLabel imageLabel = new JLabel(SparkRes.getImageIcon("BLANK_24x24_IMAGE"));
    private final JLabel nicknameLabel = new JLabel();

    public StatusBar() {
        super(new FlowLayout(FlowLayout.LEFT));
        nicknameLabel.setFont(nicknameLabel.getFont().deriveFont(Font.BOLD));
        add(imageLabel);
        add(nicknameLabel);
    }

    public void setNickname(String nickname) {
        nicknameLabel.setText(nickname);
    }

    public JLabel getNicknameLabel() {
        return nicknameLabel;
    }

    public JLabel getImageLabel() {
        return imageLabel;
    }
}
