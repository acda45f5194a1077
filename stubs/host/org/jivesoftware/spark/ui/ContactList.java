/*
 * Stand-in for the host client: the contact list tab. It lists the roster with the project's
 * status icons; selecting a contact shows the project's contact card under the list, and a
 * double-click opens a chat.
 */
package org.jivesoftware.spark.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jivesoftware.jbit.base.util.StatusImage;
import org.jivesoftware.jbit.plugin.ContactInfoWindowExpand;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.spark.SparkManager;

public class ContactList extends JPanel {

    private static final long serialVersionUID = 1L;

    private final DefaultListModel<Contact> model = new DefaultListModel<Contact>();
    private final JList<Contact> list = new JList<Contact>(model);
    private final ContactInfoWindowExpand contactCard = new ContactInfoWindowExpand();

    public ContactList() {
        super(new BorderLayout());
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setCellRenderer(new DefaultListCellRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            public Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean selected, boolean focus) {
                JLabel label = (JLabel)super.getListCellRendererComponent(l, value, index, selected, focus);
                label.setIcon(((Contact)value).icon);
                return label;
            }
        });
        list.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                Contact contact = list.getSelectedValue();
                if (e.getValueIsAdjusting() || contact == null) {
                    return;
                }
                contactCard.setContact(contact.jid, contact.name);
                contactCard.setVisible(true);
            }
        });
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                Contact contact = list.getSelectedValue();
                if (e.getClickCount() == 2 && contact != null) {
                    SparkManager.getChatManager().activateChat(contact.jid, contact.name);
                }
            }
        });
        contactCard.setVisible(false);
        add(new JScrollPane(list), BorderLayout.CENTER);
        add(contactCard, BorderLayout.SOUTH);
    }

    /**
     * Lists the roster again.
     */
    public void loadContactList() {
        // Unlike the host's contact list, which sorts contacts into roster groups, this stub
        // rebuilds one flat list on each call, in the order getEntries gives.
        model.clear();
        contactCard.setVisible(false);
        Roster roster = SparkManager.getConnection().getRoster();
        for (RosterEntry entry : roster.getEntries()) {
            String name = SparkManager.getUserManager().getUserNicknameFromJID(entry.getUser());
            Icon icon = StatusImage.getRecentImageIcon(roster.getPresence(entry.getUser()), entry.getUser());
            model.addElement(new Contact(entry.getUser(), name, icon));
        }
    }

    private static class Contact {
        final String jid;
        final String name;
        final Icon icon;

        Contact(String jid, String name, Icon icon) {
            this.jid = jid;
            this.name = name;
            this.icon = icon;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
