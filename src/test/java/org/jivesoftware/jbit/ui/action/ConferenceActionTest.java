/*
 * Logs in as jteacher and checks that ConferenceAction deletes only its own row from
 * NotReadMessage, then joins the room and opens its window without any dialog. Rows are inserted
 * through the application's mapper and counted with plain JDBC on message.db in the user
 * directory.
 */
package org.jivesoftware.jbit.ui.action;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import org.jivesoftware.jbit.StubServerSession;
import org.jivesoftware.jbit.SwingDriver;
import org.jivesoftware.jbit.base.entity.NotReadMessage;
import org.jivesoftware.jbit.spring.AppContext;
import org.jivesoftware.smackx.muc.HostedRoom;
import org.jivesoftware.smackx.packet.DiscoverItems;
import org.jivesoftware.spark.SparkManager;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The conference reminder's action for jteacher, who owns javaroom. */
public class ConferenceActionTest {

	private static final String ROOM = "javaroom@conference.localhost";

	@BeforeClass
	public static void login() throws Exception {
		StubServerSession.start("jteacher", "pbtalkteacher", "pbdevj");
		StubServerSession.login("jteacher", "pbtalkteacher");
	}

	@AfterClass
	public static void stop() throws Exception {
		StubServerSession.stop();
	}

	/**
	 * The mapper fills in the id after the insert, which the counts and the action depend on.
	 */
	private static NotReadMessage invitation() {
		NotReadMessage notRead = new NotReadMessage();
		notRead.setConference_room(ROOM);
		notRead.setMessage_body("Java答疑群");
		AppContext.getNotReadMessageMapper().insertMessage(notRead);
		return notRead;
	}

	/**
	 * Counts directly in the database file, so the result does not go through the mapper being
	 * tested.
	 */
	private static int rows(int id) throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + new File(SparkManager.getUserDirectory(), "message.db"));
				PreparedStatement s = c.prepareStatement("SELECT COUNT(*) FROM NotReadMessage WHERE id = ?")) {
			s.setInt(1, id);
			try (ResultSet r = s.executeQuery()) {
				return r.getInt(1);
			}
		}
	}

	@Test
	public void deletesTheRowAndJoinsTheRoom() throws Exception {
		// A second row, which must survive the delete.
		NotReadMessage other = invitation();
		NotReadMessage notRead = invitation();
		assertEquals(1, rows(notRead.getId()));
		DiscoverItems.Item item = new DiscoverItems.Item(ROOM);
		item.setName("Java答疑群");
		// From here on, dialogs the code under test opens are collected into this list instead of
		// being shown.
		List<Object> dialogs = StubServerSession.closeDialogs();
		// No event is needed; the action takes everything from its constructor.
		new ConferenceAction(notRead.getId(), new HostedRoom(item), ROOM).actionPerformed(null);
		assertEquals(0, rows(notRead.getId()));
		assertEquals(1, rows(other.getId()));
		// the host's room window opens once the room is joined
		SwingDriver.frame("Java答疑群");
		// No error or prompt came up during the join.
		assertEquals("[]", dialogs.toString());
	}
}
