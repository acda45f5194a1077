package org.jivesoftware.jbit.base.util;

/**
 * XMPP JID helpers. The node escaping follows XEP-0106, done by Smack's StringUtils.
 */
public class StringUtils {

	/**
	 * The node of a JID: "bob@host/res" gives "bob", a JID with no "@" gives "".
	 */
	public static String parseName(String jid) {
		return org.jivesoftware.smack.util.StringUtils.parseName(jid);
	}

	/**
	 * Escapes the characters a JID node may not hold, e.g. "a b@c" gives "a\20b\40c".
	 */
	public static String escapeNode(String node) {
		return org.jivesoftware.smack.util.StringUtils.escapeNode(node);
	}

	/**
	 * The reverse of escapeNode.
	 */
	public static String unescapeNode(String node) {
		return org.jivesoftware.smack.util.StringUtils.unescapeNode(node);
	}

}
