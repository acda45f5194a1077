/*
 * Stand-in for the host client: names and addresses of users, taken from the roster.
 */
package org.jivesoftware.spark;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

public class UserManager {

    /**
     * The roster name of the contact, else the node of the JID.
     */
    public String getUserNicknameFromJID(String jid) {
        XMPPConnection con = SparkManager.getConnection();
        if (con != null && con.isAuthenticated()) {
            RosterEntry entry = con.getRoster().getEntry(StringUtils.parseBareAddress(jid));
            if (entry != null && entry.getName() != null && entry.getName().length() > 0) {
                return entry.getName();
            }
        }
        return StringUtils.unescapeNode(StringUtils.parseName(jid));
    }

    /**
     * The bare JID and the resource of the best presence. For the user's own JID with no other
     * presence known, this session's resource. With no available presence, the bare JID.
     */
    public String getFullJID(String jid) {
        String bareJID = StringUtils.parseBareAddress(jid);
        XMPPConnection con = SparkManager.getConnection();
        Roster roster = con.getRoster();
        Presence presence = roster.getPresence(bareJID);
        String resource = presence.isAvailable() ? StringUtils.parseResource(presence.getFrom()) : "";
        if (resource.length() == 0 && bareJID.equals(StringUtils.parseBareAddress(con.getUser()))) {
            resource = StringUtils.parseResource(con.getUser());
        }
        if (resource.length() == 0) {
            return bareJID;
        }
        return bareJID + "/" + resource;
    }

    /**
     * Unescapes the node and keeps the domain and resource as they are.
     */
    public static String unescapeJID(String jid) {
        if (jid == null || jid.indexOf('@') < 0) {
            return jid;
        }
        int at = jid.indexOf('@');
        return StringUtils.unescapeNode(jid.substring(0, at)) + jid.substring(at);
    }
}
