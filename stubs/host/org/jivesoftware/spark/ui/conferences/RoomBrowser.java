/*
 * Stand-in for the host client: shows what the conference service says about a room.
 */
package org.jivesoftware.spark.ui.conferences;

import javax.swing.JOptionPane;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.RoomInfo;
import org.jivesoftware.spark.SparkManager;

public class RoomBrowser {

    public void displayRoomInformation(String roomJID) {
        StringBuilder text = new StringBuilder("群: ").append(roomJID);
        try {
            RoomInfo info = MultiUserChat.getRoomInfo(SparkManager.getConnection(), roomJID);
            text.append("\n描述: ").append(info.getDescription() == null ? "" : info.getDescription());
            text.append("\n主题: ").append(info.getSubject() == null ? "" : info.getSubject());
            text.append("\n人数: ").append(info.getOccupantsCount());
        } catch (XMPPException e) {
            text.append("\n").append(e.getMessage());
        }
        JOptionPane.showMessageDialog(SparkManager.getMainWindow(), text.toString(), "群信息",
            JOptionPane.INFORMATION_MESSAGE);
    }
}
