/*
 * Stand-in for the host client: holds its singletons.
 */
package org.jivesoftware.spark;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JFrame;

import org.jivesoftware.resource.Default;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.sparkimpl.profile.VCardManager;

public final class SparkManager {

    private static final SessionManager sessionManager = new SessionManager();
    private static final UserManager userManager = new UserManager();
    private static final NativeManager nativeManager = new NativeManager();
    private static final VCardManager vcardManager = new VCardManager();
    private static ChatManager chatManager;
    private static Workspace workspace;
    private static JFrame mainWindow;

    private SparkManager() {
    }

    /**
     * The directory from the system property jbit.user.dir, else <user.home>/.jbit; made when
     * missing.
     */
    public static File getUserDirectory() {
        String dir = System.getProperty("jbit.user.dir");
        if (dir == null) {
            dir = System.getProperty("user.home") + File.separator + ".jbit";
        }
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static SessionManager getSessionManager() {
        return sessionManager;
    }

    public static XMPPConnection getConnection() {
        return sessionManager.getConnection();
    }

    public static UserManager getUserManager() {
        return userManager;
    }

    public static NativeManager getNativeManager() {
        return nativeManager;
    }

    public static VCardManager getVCardManager() {
        return vcardManager;
    }

    public static synchronized ChatManager getChatManager() {
        if (chatManager == null) {
            chatManager = new ChatManager();
        }
        return chatManager;
    }

    public static synchronized Workspace getWorkspace() {
        if (workspace == null) {
            workspace = new Workspace();
        }
        return workspace;
    }

    /**
     * The main window holds the workspace; it is made on first call and left hidden.
     */
    public static synchronized JFrame getMainWindow() {
        // The host's getMainWindow returns its own main window class, which it shows after login.
        // This stub builds a plain 300x600 JFrame around the Workspace.
        if (mainWindow == null) {
            mainWindow = new JFrame(Default.getString("APPLICATION_NAME"));
            mainWindow.getContentPane().add(getWorkspace(), BorderLayout.CENTER);
            mainWindow.setSize(300, 600);
        }
        return mainWindow;
    }
}
