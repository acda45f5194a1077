/*
 * Stand-in for the host client: a column of check boxes.
 */
package org.jivesoftware.spark.component;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class CheckBoxList extends JPanel {

    private static final long serialVersionUID = 1L;

    public CheckBoxList() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    }
}
