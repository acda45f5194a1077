/*
 * Stand-in for the host client: the rooms tab. It lists the rooms hosted by the server's
 * conference services; a double-click joins one.
 */
package org.jivesoftware.spark.ui.conferences;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.HostedRoom;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.spark.SparkManager;

public class BookmarksUI extends JPanel {

    private static final long serialVersionUID = 1L;

    private final DefaultListModel<Room> model = new DefaultListModel<Room>();
    private final JList<Room> list = new JList<Room>(model);

    public BookmarksUI() {
        super(new BorderLayout());
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                Room room = list.getSelectedValue();
                if (e.getClickCount() == 2 && room != null) {
                    ConferenceUtils.joinConferenceOnSeperateThread(room.name, room.jid, null);
                }
            }
        });
        add(new JScrollPane(list), BorderLayout.CENTER);
    }

    /**
     * Lists the rooms again; none when the server has no conference service.
     */
    public void buildBookMarks() {
        model.clear();
        XMPPConnection con = SparkManager.getConnection();
        try {
            // Every hosted room of every conference service is listed in this stub, unlike Spark,
            // whose rooms tab shows the conference services and the user's bookmarked rooms.
            for (String service : MultiUserChat.getServiceNames(con)) {
                for (HostedRoom room : MultiUserChat.getHostedRooms(con, service)) {
                    model.addElement(new Room(room.getJid(), room.getName()));
                }
            }
        } catch (XMPPException e) {
            // No conference service answered: the list stays empty.
        }
    }

    private static class Room {
        final String jid;
        final String name;

        Room(String jid, String name) {
            this.jid = jid;
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
