/*
 * Stand-in for the host client: a header with a bold title, a description and an optional icon.
 */
package org.jivesoftware.spark.component;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TitlePanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private final JLabel titleLabel = new JLabel();
    private final JLabel descriptionLabel = new JLabel();

    /**
     * The description goes below the title, or to its right.
     */
    public TitlePanel(String title, String description, Icon icon, boolean showDescriptionBelow) {
        setLayout(new BorderLayout(5, 5));
        setBackground(Color.white);
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
        titleLabel.setIcon(icon);
        setTitle(title);
        setDescription(description);
        add(titleLabel, BorderLayout.NORTH);
        add(descriptionLabel, showDescriptionBelow ? BorderLayout.CENTER : BorderLayout.EAST);
    }

    public void setTitle(String title) {
        titleLabel.setText(title);
    }

    public void setDescription(String description) {
        descriptionLabel.setText(description);
    }
}
