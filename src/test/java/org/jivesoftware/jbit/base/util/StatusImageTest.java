/*
 * Checks how StatusImage picks presence icons and tells students and teachers apart, for a session
 * that is not logged in. Without vCards a contact counts as not a student and gets the admin star
 * icons, green or grey by presence. The private getImageIcon is reached by reflection and picks
 * icons from an explicit user type instead.
 */
package org.jivesoftware.jbit.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.swing.ImageIcon;

import org.jivesoftware.jbit.TestSession;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.spark.SparkManager;
import org.junit.BeforeClass;
import org.junit.Test;

public class StatusImageTest {

	@BeforeClass
	public static void session() throws Exception {
		TestSession.start("me@h/teacher", "pbdevj");
		// not logged in: no vCards, an empty roster; only the session's own full JID is known
		SparkManager.getSessionManager().initializeSession(new XMPPConnection("h") {
			public String getUser() {
				return "me@h/teacher";
			}
		}, "me", "pw");
	}

	private static String icon(Presence presence, String userType) throws Exception {
		// getImageIcon is private and static, hence setAccessible and the null target on invoke.
		Method m = StatusImage.class.getDeclaredMethod("getImageIcon", Presence.class, String.class);
		m.setAccessible(true);
		// Each icon is identified by its description string.
		return ((ImageIcon) m.invoke(null, presence, userType)).getDescription();
	}

	@Test
	public void iconByUserTypeAndPresence() throws Exception {
		Presence on = new Presence(Presence.Type.available);
		// no vCard: not a student, admin icons
		assertEquals("STAR_ADMIN", ((ImageIcon) StatusImage.getRecentImageIcon(on, "bob@h")).getDescription());
		// A null presence is treated like offline and gives the grey variant.
		assertEquals("STAR_ADMIN_GREY", ((ImageIcon) StatusImage.getRecentImageIcon(null, "bob@h")).getDescription());
		assertFalse(StatusImage.getisStudent("bob@h"));
		// User type "1" uses the green and grey star pair, decided by presence type.
		assertEquals("STAR_GREEN_IMAGE", icon(on, "1"));
		assertEquals("STAR_GREY_IMAGE", icon(new Presence(Presence.Type.unavailable), "1"));
	}

	@Test
	public void teacherByResource() {
		// me@h is the session's own user, whose full JID carries the "teacher" resource.
		assertTrue(StatusImage.getisTeacher("me@h"));
		// no presence known: the bare JID has no resource
		assertFalse(StatusImage.getisTeacher("teacher@h"));
	}
}
