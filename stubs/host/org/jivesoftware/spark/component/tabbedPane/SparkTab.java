/*
 * Stand-in for the host client: a tab header, its icon and title and a close button.
 */
package org.jivesoftware.spark.component.tabbedPane;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SparkTab extends JPanel {

    private static final long serialVersionUID = 1L;

    final Component content;

    SparkTab(final SparkTabbedPane pane, String title, Icon icon, Component content) {
        super(new FlowLayout(FlowLayout.LEFT, 2, 0));
        this.content = content;
        setOpaque(false);
        add(new JLabel(title, icon, JLabel.LEFT));
        JButton closeButton = new JButton("x");
        closeButton.setMargin(new Insets(0, 2, 0, 2));
        closeButton.setBorderPainted(false);
        closeButton.setContentAreaFilled(false);
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                pane.close(SparkTab.this);
            }
        });
        add(closeButton);
    }
}
