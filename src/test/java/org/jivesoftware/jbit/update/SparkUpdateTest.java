/*
 * Runs the pre-login update check against an update server started on port 9090, with an install
 * folder registered through the file named by REG_FILE. With the server up, a newer version is
 * found, its files are downloaded into the install folder's temp directory without touching the
 * installed files, and the restart runs the install folder's starter. With nothing on the port,
 * the check reports type 1 and showError shows the network error dialog.
 */
package org.jivesoftware.jbit.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.jivesoftware.jbit.StubServerSession;
import org.jivesoftware.jbit.TestSession;
import org.jivesoftware.jbit.base.entity.VersionItem;
import org.junit.BeforeClass;
import org.junit.Test;

import stubserver.StubServers;

/**
 * The update check before login against the update server on product.xml's noticeip
 * (127.0.0.1:9090), with the install folder from the registry (the reg stand-in).
 */
public class SparkUpdateTest {

	/**
	 * Set up once in installed() and read by the assertions after the download.
	 */
	private static File install;

	@BeforeClass
	public static void installed() throws Exception {
		// an install folder with a space in its path, as the usual program folder has
		install = new File(TestSession.start("jstudent1@localhost/pbtalk", "pbdevj"), "Program Files");
		String regFile = System.getenv("REG_FILE");
		assertNotNull("REG_FILE names the reg stand-in's file (set by surefire)", regFile);
		// The registry entries give the installed version 1.0.0 and the install path.
		Files.write(new File(regFile).toPath(), ("HKLM\\SOFTWARE\\JBIT\\PBYL003\\PbTalk\\version=1.0.0\n"
				+ "HKLM\\SOFTWARE\\JBIT\\PBYL003\\PbTalk\\path=" + install + "\n").getBytes(StandardCharsets.UTF_8));
		new File(install, "conf").mkdirs();
		Files.write(new File(install, "conf/pbtalk.xml").toPath(), "<pbtalk><version>1.0.0</version></pbtalk>".getBytes("UTF-8"));
		File starter = new File(install, "starter.exe");
		// A shell script that writes a "restarted" file next to itself, so the restart can be
		// observed.
		Files.write(starter.toPath(), "#!/bin/sh\necho restarted > \"$(dirname \"$0\")/restarted\"\n".getBytes("UTF-8"));
		starter.setExecutable(true);
	}

	@Test
	public void newerVersionDownloadedToTemp() throws Exception {
		StubServers servers;
		try {
			// A bind failure on 9090 is turned into a clear assertion message.
			servers = StubServers.start(new File("stubs/server"), 0, 9090);
		} catch (BindException e) {
			throw new AssertionError("port 9090 (product.xml's noticeip) is busy", e);
		}
		try {
			SparkUpdate update = new SparkUpdate(null, new UpdateFrame());
			// True because the registry names an install path.
			assertTrue(update.isInstall());
			update.checkUpdate();
			// Type 4 is what checkUpdate sets once a newer version is found.
			assertEquals(4, update.getType());
			List<VersionItem> items = update.getVersion().getItemList();
			assertEquals(2, items.size());
			// The item name starts with the new version, and its temp file lies under
			// install/temp.
			assertEquals("1.1.0/conf/pbtalk.xml", items.get(0).getFileName());
			assertEquals(new File(install, "temp/conf/pbtalk.xml"), items.get(0).getTempFile());
			List<Object> dialogs = StubServerSession.closeDialogs();
			update.update();
			// update() opens exactly one dialog.
			assertEquals(1, dialogs.size());
		} finally {
			// Stopped in finally, so the port is free for serverDownIsNetworkError whatever the
			// order.
			servers.stop();
		}
		assertEquals("1.0.0", UpdateXML.getInstance().getCurrVersion(install.getPath()));
		// The new version is only in temp; the installed conf keeps 1.0.0.
		assertEquals("1.1.0", UpdateXML.getInstance().getCurrVersion(install + "/temp"));
		assertTrue(new File(install, "temp/readme.txt").isFile());
		// the restart ran the starter in the install folder
		File restarted = new File(install, "restarted");
		// Polls for up to 100 × 50 ms = 5 seconds, since the starter runs in another process.
		for (int i = 0; i < 100 && !restarted.isFile(); i++) {
			Thread.sleep(50);
		}
		assertTrue(restarted.isFile());
	}

	@Test
	public void serverDownIsNetworkError() {
		SparkUpdate update = new SparkUpdate(null, null);
		update.checkUpdate();
		// Type 1 is the network failure case, which needs nothing listening on the port.
		assertEquals("nothing may listen on 127.0.0.1:9090", 1, update.getType());
		List<Object> dialogs = StubServerSession.closeDialogs();
		update.showError(update.getType());
		assertEquals("[网络异常]", dialogs.toString());
	}
}
