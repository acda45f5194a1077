/*
 * Shows a single tray icon that restores, hides or exits the application while the login window is
 * hidden. The constructor picks the icon image and builds the menu items, and getInstance hands
 * out the one eagerly created instance. startHiddenFrame stores the frame, attaches the menu and
 * mouse listeners, and adds the icon to the system tray only when the platform supports it. Every
 * listener reads the loginFrame field when the event fires, so startHiddenFrame must run before
 * any click reaches them.
 */
package org.jivesoftware.jbit.login;

import java.awt.AWTException;
import java.awt.Frame;
import java.awt.MouseInfo;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.jivesoftware.Spark;
import org.jivesoftware.resource.Default;
import org.jivesoftware.resource.Res;
import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.spark.SparkManager;

public class LoginTray {

	private ImageIcon availableIcon;
    private TrayIcon trayIcon;
    private JFrame loginFrame;
    private JPopupMenu popupMenu = new JPopupMenu();
    private JMenuItem openMenu;
    private JMenuItem exitMenu;

    /**
     * Created when the class loads, so getInstance normally returns it without taking the null
     * branch.
     */
    private static LoginTray instance = new LoginTray();
    
    private LoginTray() {
    	// An image from Default takes precedence. The platform-specific image from SparkRes is
    	// used only when Default returns null.
    	availableIcon = Default.getImageIcon("TRAY_IMAGE");
    	if (Spark.isLinux()) {
    		if (availableIcon == null) {
    			availableIcon = SparkRes.getImageIcon("TRAY_IMAGE_LINUX");
    		}
    	} else {
    		if (availableIcon == null) {
    			availableIcon = SparkRes.getImageIcon("TRAY_IMAGE");
    		}
    	}
    	
		// No AWT PopupMenu is passed; a Swing JPopupMenu is positioned and shown by hand in the
		// mouse listener instead.
		trayIcon = new TrayIcon(availableIcon.getImage(), Default.getString("APPLICATION_NAME"), null);
		// Scales the image to fit whatever tray slot size the platform gives.
		trayIcon.setImageAutoSize(true);
		openMenu = new JMenuItem(Res.getString("menuitem.open"));
		exitMenu = new JMenuItem(Res.getString("menuitem.exit"));
    }
    
    public static LoginTray getInstance() {
    	if (instance == null) {
			instance = new LoginTray();
		}

    	return instance;
    }
    
    /**
     * Keeps the frame in the field so each listener acts on it at event time. Without tray
     * support, storing the frame is all this method does.
     */
    public void startHiddenFrame(JFrame frame) {
    	this.loginFrame = frame;
    	
    	if (SystemTray.isSupported()) {
			// get the SystemTray instance
			SystemTray tray = SystemTray.getSystemTray();
			// add the listener
			openMenu.addActionListener(new AbstractAction() {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent event) {
					// Restore sequence: make the frame visible, clear a minimized state, let the
					// native manager place it, then raise it.
					loginFrame.setVisible(true);
					loginFrame.setExtendedState(Frame.NORMAL);
					SparkManager.getNativeManager().showRightJFrame(loginFrame);
					loginFrame.toFront();
				}
			});
			popupMenu.add(openMenu);
			exitMenu.addActionListener(new AbstractAction() {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					System.exit(1);
				}
			});
			popupMenu.add(exitMenu);
			
			trayIcon.addMouseListener(new MouseListener() {

				@Override
				public void mouseClicked(MouseEvent event) {
					// A single left click toggles the frame. Visible and minimized restores it and
					// returns; visible and normal hides it; hidden shows and raises it.
					if (event.getButton() == MouseEvent.BUTTON1
							&& event.getClickCount() == 1) {
						if (loginFrame.isVisible()) {
							if (loginFrame.getExtendedState() == Frame.ICONIFIED) {
								loginFrame.setExtendedState(Frame.NORMAL);
								SparkManager.getNativeManager().showRightJFrame(loginFrame);
								loginFrame.toFront();

								return;
							} else {
								loginFrame.setVisible(false);
							}
						} else {
							loginFrame.setVisible(true);
							loginFrame.setExtendedState(Frame.NORMAL);
							SparkManager.getNativeManager().showRightJFrame(loginFrame);
							loginFrame.toFront();
						}
					} else if (event.getButton() == MouseEvent.BUTTON1) {
						loginFrame.toFront();
					} else if (event.getButton() == MouseEvent.BUTTON3) {
						// Right click toggles the popup. On Mac it is placed at the screen pointer
						// position; elsewhere it uses the event's own coordinates.
						if (popupMenu.isVisible()) {
							popupMenu.setVisible(false);
						} else {
							double x = MouseInfo.getPointerInfo().getLocation().getX();
							double y = MouseInfo.getPointerInfo().getLocation().getY();

							if (Spark.isMac()) {
								popupMenu.setLocation((int) x, (int) y);
							} else {
								popupMenu.setLocation(event.getX(), event.getY());
							}
							// Makes the menu its own invoker because the tray icon is not a Swing
							// component that could serve as one.
							popupMenu.setInvoker(popupMenu);
							popupMenu.setVisible(true);
						}
					}
				}

				@Override
				public void mouseEntered(MouseEvent event) {
				}

				@Override
				public void mouseExited(MouseEvent event) {
				}

				@Override
				public void mousePressed(MouseEvent event) {
					// On Mac, pressing any button other than the right one already shows and
					// raises the frame at press time.
					if (Spark.isMac() && event.getButton() != MouseEvent.BUTTON3) {
						loginFrame.setVisible(true);
						SparkManager.getNativeManager().showRightJFrame(loginFrame);
						loginFrame.toFront();
					}
				}

				@Override
				public void mouseReleased(MouseEvent event) {
				}
			});
			
			// If adding fails, the stack trace is printed and the application runs without a tray
			// icon.
			try {
				tray.add(trayIcon);
			} catch (AWTException e) {
				e.printStackTrace();
			}
		}
    }
    
    public TrayIcon getTrayIcon() {
    	return trayIcon;
    }
}
