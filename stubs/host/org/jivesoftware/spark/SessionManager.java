/*
 * Stand-in for the host client: the session of the logged-in user.
 */
package org.jivesoftware.spark;

import org.jivesoftware.jbit.base.user.UserPojo;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.util.StringUtils;

public class SessionManager {

    private XMPPConnection connection;
    private String username;
    private String JID;
    private UserPojo userPojo = new UserPojo();

    /**
     * Takes the JID from the connection when it is logged in.
     */
    public void initializeSession(XMPPConnection connection, String username, String password) {
        this.connection = connection;
        this.username = username;
        if (connection.isAuthenticated()) {
            JID = connection.getUser();
        }
    }

    public XMPPConnection getConnection() {
        return connection;
    }

    public String getJID() {
        return JID;
    }

    public void setJID(String jid) {
        this.JID = jid;
    }

    /**
     * The login name, else the node of the JID.
     */
    public String getUsername() {
        if (username == null && JID != null) {
            return StringUtils.parseName(JID);
        }
        return username;
    }

    public UserPojo getUserPojo() {
        return userPojo;
    }

    public void setUserPojo(UserPojo userPojo) {
        this.userPojo = userPojo;
    }
}
