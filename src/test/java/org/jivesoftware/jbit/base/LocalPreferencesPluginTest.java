/*
 * Checks three static helpers of LocalPreferencesPlugin inside a TestSession for me@h/pc with
 * product pbdeva: the sent date of a message, the comma-joined product ids of the session's user,
 * and the saved toaster-popup date. productIdsJoined installs a fresh UserPojo in the session
 * manager, replacing whatever the session held.
 */
package org.jivesoftware.jbit.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Date;

import org.jivesoftware.jbit.TestSession;
import org.jivesoftware.jbit.base.user.UserPojo;
import org.jivesoftware.jbit.base.user.UserProduct;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.packet.DelayInformation;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.sparkimpl.settings.local.SettingsManager;
import org.junit.BeforeClass;
import org.junit.Test;

public class LocalPreferencesPluginTest {

	@BeforeClass
	public static void session() throws Exception {
		TestSession.start("me@h/pc", "pbdeva");
	}

	@Test
	public void sentDateFromDelayStampElseNow() {
		Message delayed = new Message("me@h");
		Date stamp = new Date(1000000000000L);
		// With a DelayInformation extension the stamp is returned unchanged; without one the
		// result must fall between the times read before and after the call, which means "now".
		delayed.addExtension(new DelayInformation(stamp));
		assertEquals(stamp, LocalPreferencesPlugin.getMessageSentDate(delayed));
		long before = System.currentTimeMillis();
		long sent = LocalPreferencesPlugin.getMessageSentDate(new Message("me@h")).getTime();
		assertTrue(sent >= before && sent <= System.currentTimeMillis());
	}

	@Test
	public void productIdsJoined() {
		UserPojo user = new UserPojo();
		SparkManager.getSessionManager().setUserPojo(user);
		// A user with no products yields the empty string.
		assertEquals("", LocalPreferencesPlugin.getCurProductId());
		for (String id : new String[] {"a", "b", "c"}) {
			UserProduct p = new UserProduct();
			p.setId(id);
			user.getProductList().add(p);
		}
		// Ids are joined with commas and no spaces, in list order.
		assertEquals("a,b,c", LocalPreferencesPlugin.getCurProductId());
		// The current product nick is the one the session was started with, not something taken
		// from the product list.
		assertEquals("pbdeva", LocalPreferencesPlugin.getCurProduct());
	}

	@Test
	public void toasterDateSaved() throws Exception {
		Date d = new Date(1234567890000L);
		LocalPreferencesPlugin.setLastShowToasterPopup(d);
		// forget the loaded preferences so they are read again from the settings file
		Field loaded = SettingsManager.class.getDeclaredField("localPreferences");
		loaded.setAccessible(true);
		// The field is static, so the target argument is null; clearing it makes the next
		// getLocalPreferences call build a new instance.
		loaded.set(null, null);
		assertEquals(d, SettingsManager.getLocalPreferences().getLastShowToasterPopup());
	}
}
