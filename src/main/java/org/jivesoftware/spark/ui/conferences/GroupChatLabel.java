/*
 * A JLabel that also carries a fullJID string. The string is given at construction and can be
 * replaced later, next to the usual text, icon and alignment.
 */
package org.jivesoftware.spark.ui.conferences;

import javax.swing.Icon;
import javax.swing.JLabel;

public class GroupChatLabel extends JLabel {
	private static final long serialVersionUID = 962934353057543122L;
	private String fullJID;

	public GroupChatLabel(String text, Icon icon, int horizontalAlignment,String fullJID) {
		super(text, icon, horizontalAlignment);
		this.fullJID = fullJID;
	}

	public String getFullJID() {
		return fullJID;
	}

	public void setFullJID(String fullJID) {
		this.fullJID = fullJID;
	}

}
