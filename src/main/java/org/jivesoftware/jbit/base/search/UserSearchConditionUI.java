/*
 * Lays out user search inputs in a GridBagLayout, one labelled row per field, and keeps each input
 * in a map under a key such as realName or productId. The constructor runs buildUI, which picks
 * fields by the current product and adds each through addField. It then places an empty filler
 * label with vertical weight in the next free row so the fields stay at the top. Callers read the
 * entered values by fetching components with getComponent.
 */
package org.jivesoftware.jbit.base.search;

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
 * 用户搜索条件
 *  
 * 
 */
public class UserSearchConditionUI extends JPanel {
	
	private static final long serialVersionUID = 1266843808040608502L;
	
	/**
	 * Maps the key passed to addField to its input component; a repeated key replaces the entry
	 * while both components stay on the panel.
	 */
	private final Map<String, JComponent> valueMap = new HashMap<String, JComponent>();

	/**
	 * Next free grid row; fields start at row 5 and addField advances it by one per field.
	 */
	private int row = 5;

	/**
	 * Creates the user search condition UI.
	 *
	 */
	public UserSearchConditionUI() {
		setLayout(new GridBagLayout());

		// buildUI must run before the filler is added so that row already points past the last
		// field.
		buildUI();

		// Add Filler to push everything up.

		add(new JLabel(), new GridBagConstraints(0, row, 3, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

	}

	private void buildUI() {
		// 姓名
		JTextField realNameField = new JTextField("");
		// Every product gets the name field; pbdeva adds a nickname field, pbdevj adds a product
		// choice only for teacher users, and pbsvrm adds nothing more.
		addField("姓名：", realNameField, "realName");
		
		//根据不同的产品,显示不同条件
		if(LocalPreferencesPlugin.getCurProduct().equals("pbdeva")){
			// 昵称
			JTextField gameNickNameField = new JTextField("");
			addField("昵称：", gameNickNameField, "gameNickName");
		}else if(LocalPreferencesPlugin.getCurProduct().equals("pbdevj")){
			//产品列表
			if(SparkManager.getSessionManager().getUserPojo().getUserType().equals("teacher")){
				// The first entry, shown as 全部 with an empty id, is selected by default, giving an
				// empty product id unless the user picks a product.
				JComboBox productBox=new JComboBox();
				UserProduct defaultProduct = new UserProduct();
				defaultProduct.setId("");
				defaultProduct.setNick("全部");
				productBox.addItem(defaultProduct);
				List<UserProduct> myProductList = SparkManager.getSessionManager().getUserPojo().getProductList();
				for(UserProduct product : myProductList){
					productBox.addItem(product);
				}
				productBox.setSelectedIndex(0);
				addField("产品：", productBox, "productId");
			}
		}else if(LocalPreferencesPlugin.getCurProduct().equals("pbsvrm")){

		}

	}


	/**
	 * The label goes in column 0 and the input in column 1. A JCheckBox gets no label and sits in
	 * column 0, and a JTextArea is wrapped in a scroll pane padded 100 by 50. A CheckBoxList gets
	 * no horizontal weight but 50 of vertical padding.
	 */
	private void addField(String label, JComponent comp, String variable) {

		if (!(comp instanceof JCheckBox)) {
			add(new JLabel(label), new GridBagConstraints(0, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		}

		if (comp instanceof JTextArea) {
			add(new JScrollPane(comp), new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 100, 50));
		}
		else if (comp instanceof JCheckBox) {
			add(comp, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		}
		else if (comp instanceof CheckBoxList) {
			add(comp, new GridBagConstraints(1, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 50));
		}
		else {
			add(comp, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		}
		valueMap.put(variable, comp);
		row++;
	}

	/**
	 * Returns null for a key that no field registered, e.g. gameNickName when the product is not
	 * pbdeva.
	 */
	public Component getComponent(String key) {
		return valueMap.get(key);
	}

}
