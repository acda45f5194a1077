/*
 * Stand-in for the host client: joins a room off the event thread and opens a plain room window,
 * the room's messages over an input field that sends to the room.
 */
package org.jivesoftware.spark.ui.conferences;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jivesoftware.resource.Res;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.spark.SparkManager;

public class ConferenceUtils {

    private ConferenceUtils() {
    }

    /**
     * In this stub each call makes a new MultiUserChat and opens its own JFrame with only a
     * transcript and an input field, even when that room is already open; Spark instead reuses a
     * group chat room it already holds for the JID and shows joined rooms as tabs of its chat
     * window.
     */
    public static void joinConferenceOnSeperateThread(final String roomName, final String roomJID, final String password) {
        new Thread(new Runnable() {
            public void run() {
                final MultiUserChat chat = new MultiUserChat(SparkManager.getConnection(), roomJID);
                final JTextArea transcript = new JTextArea(15, 40);
                chat.addMessageListener(new PacketListener() {
                    public void processPacket(final Packet packet) {
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                Message message = (Message)packet;
                                if (message.getBody() != null) {
                                    transcript.append(StringUtils.parseResource(message.getFrom()) + ": " + message.getBody() + "\n");
                                }
                            }
                        });
                    }
                });
                try {
                    chat.join(SparkManager.getSessionManager().getUsername(), password);
                } catch (final XMPPException e) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            JOptionPane.showMessageDialog(SparkManager.getMainWindow(), e.getMessage(),
                                Res.getString("title.group.chat"), JOptionPane.ERROR_MESSAGE);
                        }
                    });
                    return;
                }
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        showRoom(chat, roomName, transcript);
                    }
                });
            }
        }, "join " + roomJID).start();
    }

    private static void showRoom(final MultiUserChat chat, String roomName, JTextArea transcript) {
        JFrame frame = new JFrame(roomName);
        transcript.setEditable(false);
        final JTextField input = new JTextField();
        input.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (input.getText().length() == 0) {
                    return;
                }
                try {
                    chat.sendMessage(input.getText());
                    input.setText("");
                } catch (XMPPException ex) {
                    JOptionPane.showMessageDialog(input, ex.getMessage(), Res.getString("title.group.chat"), JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        frame.getContentPane().add(new JScrollPane(transcript), BorderLayout.CENTER);
        frame.getContentPane().add(input, BorderLayout.SOUTH);
        frame.pack();
        frame.setLocationRelativeTo(SparkManager.getMainWindow());
        frame.setVisible(true);
    }
}
