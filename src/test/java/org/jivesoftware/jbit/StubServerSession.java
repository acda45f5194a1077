package org.jivesoftware.jbit;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import org.jivesoftware.jbit.base.BaseIQPlugin;
import org.jivesoftware.jbit.base.JbitRequestIQ;
import org.jivesoftware.jbit.base.JbitResponseIQ;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.spark.SparkManager;

import stubserver.StubServers;

/**
 * Test helper: the stub servers in this JVM (free ports) and a stub user logged in the way the
 * example client logs in. One server start per test class (each class has its own JVM).
 */
public final class StubServerSession {

	public static final String PASSWORD = "123456";

	private static StubServers servers;
	private static final List<Object> dialogMessages = new CopyOnWriteArrayList<Object>();
	private static Timer dialogCloser;

	private StubServerSession() {
	}

	/** Starts the servers; the session's temp user directory is made first (see TestSession). */
	public static void start(String user, String resource, String product) throws Exception {
		TestSession.start(user + "@localhost/" + resource, product);
		servers = StubServers.start(new File("stubs/server"), 0, 0);
	}

	/** A Smack connection logged in as user, with the settings the stub server needs. */
	public static XMPPConnection connect(String user, String resource) throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", servers.getXmppPort(), servers.getDomain());
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
		config.setSelfSignedCertificateEnabled(true);
		config.setVerifyChainEnabled(false);
		config.setVerifyRootCAEnabled(false);
		config.setNotMatchingDomainCheckEnabled(false);
		config.setExpiredCertificatesCheckEnabled(false);
		XMPPConnection con = new XMPPConnection(config);
		con.connect();
		// the SASL mechanisms come with the stream features after StartTLS, a moment after connect()
		for (int i = 0; i < 100 && !con.getSASLAuthentication().hasNonAnonymousAuthentication(); i++) {
			Thread.sleep(50);
		}
		con.login(user, PASSWORD, resource);
		return con;
	}

	/**
	 * Logs the session user in as the example does: host session, jbit provider (BaseIQPlugin),
	 * then user_type into the session's UserPojo. ConfigUtil may load only after this.
	 */
	public static void login(String user, String resource) throws Exception {
		XMPPConnection con = connect(user, resource);
		SparkManager.getSessionManager().initializeSession(con, user, PASSWORD);
		new BaseIQPlugin().initialize();
		JbitRequestIQ req = new JbitRequestIQ();
		req.setReqNode("user_type");
		req.setType(IQ.Type.GET);
		PacketCollector collector = con.createPacketCollector(new PacketIDFilter(req.getPacketID()));
		con.sendPacket(req);
		JbitResponseIQ response = (JbitResponseIQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		collector.cancel();
		SparkManager.getSessionManager().setUserPojo(response.getUser());
	}

	public static void stop() throws Exception {
		if (SparkManager.getConnection() != null) {
			SparkManager.getConnection().disconnect();
		}
		servers.stop();
	}

	/**
	 * From now on closes each option dialog as soon as it shows (a modal dialog would block the
	 * test); returns the messages of the dialogs closed since this call.
	 */
	public static synchronized List<Object> closeDialogs() {
		dialogMessages.clear();
		if (dialogCloser == null) {
			dialogCloser = new Timer(50, e -> {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing()) {
						Component c = ((JDialog) w).getContentPane().getComponent(0);
						if (c instanceof JOptionPane) {
							dialogMessages.add(((JOptionPane) c).getMessage());
						}
						w.dispose();
					}
				}
			});
			dialogCloser.start();
		}
		return dialogMessages;
	}
}
