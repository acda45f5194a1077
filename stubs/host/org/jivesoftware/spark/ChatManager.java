/*
 * Stand-in for the host client: one plain chat window per contact. The window shows the messages
 * of that chat and sends what is typed as a chat message.
 */
package org.jivesoftware.spark;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

public class ChatManager {

    private final Map<String, JFrame> chatFrames = new HashMap<String, JFrame>();

    public void activateChat(final String jid, String nickname) {
        final String bareJID = StringUtils.parseBareAddress(jid);
        JFrame frame = chatFrames.get(bareJID);
        // Unlike the host, which opens a chat room inside its shared chat window, this stub keeps
        // a separate JFrame for each bare JID. A message from that contact reaches the transcript
        // only after this first call has added the packet listener.
        if (frame == null) {
            frame = new JFrame(nickname);
            final JTextArea transcript = new JTextArea(12, 30);
            transcript.setEditable(false);
            final JTextField input = new JTextField();
            frame.getContentPane().add(new JScrollPane(transcript), BorderLayout.CENTER);
            frame.getContentPane().add(input, BorderLayout.SOUTH);

            final XMPPConnection con = SparkManager.getConnection();
            input.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    String text = input.getText();
                    if (text.length() == 0) {
                        return;
                    }
                    Message message = new Message(jid, Message.Type.chat);
                    message.setBody(text);
                    con.sendPacket(message);
                    transcript.append(SparkManager.getSessionManager().getUsername() + ": " + text + "\n");
                    input.setText("");
                }
            });
            final String name = nickname;
            con.addPacketListener(new PacketListener() {
                public void processPacket(final Packet packet) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            transcript.append(name + ": " + ((Message)packet).getBody() + "\n");
                        }
                    });
                }
            }, new PacketFilter() {
                public boolean accept(Packet packet) {
                    return packet instanceof Message
                        && ((Message)packet).getType() == Message.Type.chat
                        && ((Message)packet).getBody() != null
                        && bareJID.equals(StringUtils.parseBareAddress(packet.getFrom()));
                }
            });
            frame.pack();
            frame.setLocationRelativeTo(SparkManager.getMainWindow());
            chatFrames.put(bareJID, frame);
        }
        SparkManager.getNativeManager().showRightJFrame(frame);
    }
}
