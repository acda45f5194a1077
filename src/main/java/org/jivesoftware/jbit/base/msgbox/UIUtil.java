package org.jivesoftware.jbit.base.msgbox;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.packet.VCard;
import org.jivesoftware.spark.SparkManager;

/**
 * UI helpers.
 */
public class UIUtil {

	/**
	 * Loads the vCard of the user with this (unescaped) node on the connection's server. An empty
	 * vCard when it cannot be loaded.
	 */
	public static VCard getVCard(String user) {
		VCard vcard = new VCard();
		try {
			XMPPConnection con = SparkManager.getConnection();
			vcard.load(con, StringUtils.escapeNode(user) + "@" + con.getServiceName());
		} catch (Exception e) {
			vcard = new VCard();
		}
		return vcard;
	}

}
