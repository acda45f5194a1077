/*
 * Checks the nickname label and the points tooltips StatusBarPlugin sets on the shared status bar,
 * for different products and user types. Each case sets the product and the session's UserPojo,
 * clears the old tooltip and runs initialize again on the same bar. The nickname gets the game
 * nickname in parentheses when one is shown, and the points tooltip lists peas, wisdom and
 * quality.
 */
package org.jivesoftware.jbit.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.jivesoftware.jbit.TestSession;
import org.jivesoftware.jbit.base.user.UserPojo;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.ui.status.StatusBar;
import org.jivesoftware.sparkimpl.settings.local.SettingsManager;
import org.junit.BeforeClass;
import org.junit.Test;

public class StatusBarPluginTest {

	@BeforeClass
	public static void session() throws Exception {
		TestSession.start("ann@h/pc", "pbdeva");
	}

	private static StatusBar show(String product, String userType, String gameNickName) {
		SettingsManager.getLocalPreferences().setCurProduct(product);
		UserPojo user = new UserPojo();
		user.setRealname("Ann");
		user.setUserType(userType);
		user.setGameNickName(gameNickName);
		user.setPeas("5");
		user.setWisdom("10");
		user.setQuality("3");
		SparkManager.getSessionManager().setUserPojo(user);
		// The workspace's single status bar, reused by every case.
		StatusBar bar = SparkManager.getWorkspace().getStatusBar();
		// Cleared so that a tooltip left by an earlier case cannot satisfy the assertNull checks.
		bar.getNicknameLabel().setToolTipText(null);
		new StatusBarPlugin().initialize();
		return bar;
	}

	@Test
	public void nicknameAndPoints() {
		StatusBar bar = show("pbdeva", "student", "A1");
		assertEquals("Ann（A1）", bar.getNicknameLabel().getText());
		assertEquals("青鸟豆：5,智慧值：10,素养值：3", bar.getNicknameLabel().getToolTipText());
		// The image label carries the same points tooltip.
		assertEquals("青鸟豆：5,智慧值：10,素养值：3", bar.getImageLabel().getToolTipText());

		bar = show("pbdevj", "student", "");
		// An empty game nickname adds no parentheses.
		assertEquals("Ann", bar.getNicknameLabel().getText());
		assertEquals("青鸟豆：5,智慧值：10,素养值：3", bar.getNicknameLabel().getToolTipText());

		// another product: the nickname suffix but no points
		bar = show("other", "student", "A1");
		assertEquals("Ann（A1）", bar.getNicknameLabel().getText());
		assertNull(bar.getNicknameLabel().getToolTipText());

		// For a teacher under pbsvrm, neither the suffix nor the tooltip is set.
		bar = show("pbsvrm", "teacher", "A1");
		assertEquals("Ann", bar.getNicknameLabel().getText());
		assertNull(bar.getNicknameLabel().getToolTipText());
	}
}
