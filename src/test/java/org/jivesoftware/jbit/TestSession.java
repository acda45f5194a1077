package org.jivesoftware.jbit;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.sparkimpl.settings.local.SettingsManager;

/**
 * Test helper: the session a logged-in host would hold, without a server. Call it before
 * anything loads ConfigUtil (its finals read the session once per JVM; each test class gets its
 * own JVM).
 */
public final class TestSession {

	private TestSession() {
	}

	/** A fresh user directory, the JID and the product nick; returns the directory. */
	public static File start(String jid, String product) throws IOException {
		File dir = Files.createTempDirectory("jbit").toFile();
		System.setProperty("jbit.user.dir", dir.getPath());
		SparkManager.getSessionManager().setJID(jid);
		SettingsManager.getLocalPreferences().setCurProduct(product);
		return dir;
	}
}
