package org.jivesoftware.spark.ui.conferences;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.jivesoftware.jbit.base.LocalPreferencesPlugin;
import org.jivesoftware.jbit.base.user.UserProduct;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.component.CheckBoxList;

/**
 * 群管理中邀请人查询条件UI，根据产品动态调整
 */
public class RoomInviteConditionUI extends JPanel {
	private static final long serialVersionUID = -5466051034274947586L;

	/**
	 * Maps each field key to its component; getComponent looks fields up by these keys.
	 */
	private final Map<String, JComponent> valueMap = new HashMap<String, JComponent>();

	/**
	 * Next free grid row. Fields start at row 5 and each addField moves it down by one.
	 */
	private int row = 5;

	/**
	 * Default constructor.
	 * 
	 */

	public RoomInviteConditionUI() {
		setLayout(new GridBagLayout());

		buildUI();
		// An empty label placed after the last field takes all the vertical weight, which keeps
		// the fields at the top of the panel.
		add(new JLabel(), new GridBagConstraints(0, row, 3, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
	}

	/**
	 * Build the graphical user interface for the form.
	 */
	private void buildUI() {
		// 姓名
		addField("姓名：", new JTextField(""), "realName");

		// The product selector is added only for teachers in "pbdevj". RoomInviteBrowser reads
		// "productId" under the same condition, so the two checks must stay aligned.
		if (LocalPreferencesPlugin.getCurProduct().equals("pbdevj")) {
			if (SparkManager.getSessionManager().getUserPojo().getUserType().equals("teacher")) {
				// 选择产品
				JComboBox productBox = new JComboBox();
				// First entry, with an empty id, stands for all products. It stays selected by
				// default.
				UserProduct defaultProduct = new UserProduct();
				defaultProduct.setId("");
				defaultProduct.setNick("全部");
				productBox.addItem(defaultProduct);

				List<UserProduct> myProductList = SparkManager.getSessionManager().getUserPojo().getProductList();
				for (UserProduct product : myProductList) {
					productBox.addItem(product);
				}

				productBox.setSelectedIndex(0);

				addField("产品：", productBox, "productId");
			}
		}
	}

	/**
	 * Adds a labelled field to the form on the next row.
	 * 
	 * @param label
	 *            the label for the field.
	 * @param comp
	 *            the UI component field to use to edit the value.
	 * @param key
	 *            the name under which the component is stored.
	 */
	private void addField(String label, JComponent comp, String key) {
		// Check boxes get no separate label and sit in column 0 on their own.
		if (!(comp instanceof JCheckBox)) {
			add(new JLabel(label), new GridBagConstraints(0, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		}
		if (comp instanceof JTextArea) {
			// Text areas are wrapped in a scroll pane and padded by 100 by 50 pixels.
			add(new JScrollPane(comp), new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 100, 50));
		} else if (comp instanceof JCheckBox) {
			add(comp, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		} else if (comp instanceof CheckBoxList) {
			add(comp, new GridBagConstraints(1, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 50));
		} else {
			add(comp, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		}
		valueMap.put(key, comp);
		row++;
	}

	/**
	 * Returns the UI component representing the given field.
	 * 
	 * @param key
	 *            the field to return.
	 * @return the UI component.
	 */
	public Component getComponent(String key) {
		// Returns null for a key that was never added, such as "productId" when the product
		// selector was not built.
		return valueMap.get(key);
	}

}
