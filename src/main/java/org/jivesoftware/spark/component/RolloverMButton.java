/*
 * A JButton with a painted border, a filled content area, no opaque background and 1-pixel
 * margins. Each of its five constructors hands its arguments to JButton and then calls decorate,
 * so every variant looks the same.
 */
package org.jivesoftware.spark.component;

import java.awt.Insets;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

public class RolloverMButton extends JButton {

    public RolloverMButton() {
        super();
        decorate();
    }

    public RolloverMButton(String text) {
        super(text);
        decorate();
    }

    public RolloverMButton(Action action) {
        super(action);
        decorate();
    }

    public RolloverMButton(Icon icon) {
        super(icon);
        decorate();
    }

    public RolloverMButton(String text, Icon icon) {
        super(text, icon);
        decorate();
    }

    private void decorate() {
        setBorderPainted(true);
        setOpaque(false);
        setContentAreaFilled(true);
        setMargin(new Insets(1, 1, 1, 1));
    }
}
