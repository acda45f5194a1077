/*
 * Stand-in for the host client: the main window's content, a status bar over the workspace tabs
 * (the host's own tabs are the contact list and the rooms).
 */
package org.jivesoftware.spark;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.spark.component.tabbedPane.SparkTabbedPane;
import org.jivesoftware.spark.ui.ContactList;
import org.jivesoftware.spark.ui.conferences.BookmarksUI;
import org.jivesoftware.spark.ui.status.StatusBar;

public class Workspace extends JPanel {

    private static final long serialVersionUID = 1L;

    private final SparkTabbedPane workspacePane = new SparkTabbedPane();
    private final StatusBar statusBar = new StatusBar();

    public Workspace() {
        setLayout(new BorderLayout());
        add(statusBar, BorderLayout.NORTH);
        add(workspacePane, BorderLayout.CENTER);
        ContactList contactList = new ContactList();
        workspacePane.addTab("联系人", SparkRes.getImageIcon("SMALL_ALL_CHATS_IMAGE"), contactList);
        workspacePane.addTab("群", SparkRes.getImageIcon("CONFERENCE_IMAGE_16x16"), new BookmarksUI());
        // the host fills its contact list at login, before any tab selection is listened to
        if (SparkManager.getConnection() != null) {
            contactList.loadContactList();
        }
    }

    public SparkTabbedPane getWorkspacePane() {
        return workspacePane;
    }

    public StatusBar getStatusBar() {
        return statusBar;
    }
}
