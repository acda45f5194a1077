/*
 * Builds a Swing panel of room search fields laid out with GridBagLayout. Each field puts its
 * label in column 0 and its component in column 1 of one row, and registers the component under a
 * parameter key that getComponent later returns. The constructor must build the fields before
 * adding the filler, because the filler takes the row after them.
 */
package org.jivesoftware.jbit.base.search;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * 群搜索条件
 */
public class GroupSearchConditionUI extends JPanel {

	private static final long serialVersionUID = -2783146537820414713L;

	/**
	 * Keys are the search parameter names ("roomId") that getComponent is asked for.
	 */
	private final Map<String, JComponent> valueMap = new HashMap<String, JComponent>();

	/**
	 * Next free grid row. addField uses it and advances it by one, so the filler lands below the
	 * last field.
	 */
	private int row = 5;

	public GroupSearchConditionUI() {
		setLayout(new GridBagLayout());

		buildUI();

		// Add Filler to push everything up.
		add(new JLabel(), new GridBagConstraints(0, row, 3, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
	}

	private void buildUI() {
		// 群名称
		JTextField textField = new JTextField("");
		addField("群名称：", textField, "roomId");
	}

	private void addField(String label, JComponent comp, String variable) {
		add(new JLabel(label), new GridBagConstraints(0, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		add(comp, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		valueMap.put(variable, comp);
		row++;
	}

	/**
	 * Returns null for a key that was never added.
	 */
	public Component getComponent(String key) {
		return valueMap.get(key);
	}

}
