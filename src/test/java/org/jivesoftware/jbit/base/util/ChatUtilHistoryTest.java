/*
 * Stores chat messages the way a chat window does, then reads them back through ChatUtil's history
 * queries. The store is skipped whenever ChatUtil.isHistoryMessageExist already finds the message,
 * so repeated deliveries leave one row. Rows are written under the session's current product, so
 * switching the product partitions what later queries see. Reads are filtered by message type (0
 * for chat, 1 for group), by the pair of users compared on bare JIDs, and optionally by a body
 * search term.
 */
package org.jivesoftware.jbit.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.jivesoftware.jbit.TestSession;
import org.jivesoftware.jbit.base.GlobalSingleUtil;
import org.jivesoftware.jbit.base.search.SQLiteMessage;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.packet.DelayInformation;
import org.jivesoftware.sparkimpl.plugin.transcripts.HistoryMessage;
import org.jivesoftware.sparkimpl.settings.local.SettingsManager;
import org.junit.BeforeClass;
import org.junit.Test;

/** Chat messages stored once through SQLiteMessage, read back through ChatUtil. */
public class ChatUtilHistoryTest {

	/** The pattern ChatUtil.isHistoryMessageExist looks dates up with. */
	private static final SimpleDateFormat F = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S z");
	/**
	 * Base time in milliseconds; every message time is an offset from it, so the expected order
	 * follows from the offsets alone.
	 */
	private static final long T = 1700000000000L;
	/**
	 * Shared by received() and by the direct group insert, so every row lands in the same database
	 * the ChatUtil reads use.
	 */
	private static final SQLiteMessage STORE = new SQLiteMessage();

	@BeforeClass
	public static void session() throws Exception {
		TestSession.start("me@host/res", "pbdevj");
		// Set as the domain the stored JIDs use.
		GlobalSingleUtil.getInstance().setXMPPDomain("host");
	}

	/** What the chat window does with each message: store it unless it is stored already. */
	private static void received(String from, String to, String name, long time, String body) {
		Message m = new Message(to, Message.Type.chat);
		m.setFrom(from);
		m.setBody(body);
		DelayInformation inf = new DelayInformation(new Date(time));
		// The check matches on the delay time and the message, so a second delivery with the same
		// time and body is not stored again.
		if (!ChatUtil.isHistoryMessageExist(inf, m)) {
			// Each row stored here is a type 0 (chat) row, its time formatted with F.
			STORE.insertSQLitedb(from, to, name, 0, F.format(new Date(time)), body, 0);
		}
	}

	@Test
	public void storedOnceReadInDateOrderAndCounted() {
		received("bob@host/x", "me@host/res", "Bob", T + 3600000, "third");
		received("me@host/res", "bob@host", "me", T + 95, "first");
		// same second, more digits of milliseconds: still after "first"
		received("bob@host/x", "me@host/res", "Bob", T + 120, "second");
		// The duplicate delivery: it is found by the existence check and not stored, which keeps
		// the count at 23 below.
		received("bob@host/x", "me@host/res", "Bob", T + 120, "second");
		// Twenty messages one second apart, two hours after T, so they are the latest rows and
		// come last.
		for (int i = 0; i < 20; i++) {
			received("me@host/res", "bob@host", "me", T + 7200000 + i * 1000, "n" + i);
		}
		// A chat with another contact, left out of every query for bob.
		received("me@host/res", "carol@host", "me", T + 500, "to carol");
		// Written directly as type 1, so chat (type 0) queries skip it.
		STORE.insertSQLitedb("bob@host/x", "me@host/res", "Bob", 1, F.format(new Date(T + 700)), "in the group", 0);
		SettingsManager.getLocalPreferences().setCurProduct("pbdeva");
		// Stored while the product is pbdeva, so the pbdevj reads below do not see it.
		received("me@host/res", "bob@host", "me", T + 600, "other product");
		SettingsManager.getLocalPreferences().setCurProduct("pbdevj");

		List<HistoryMessage> all = ChatUtil.getHistoryMessage(0, "me@host/res", "bob@host/x", "", false);
		// third, first, second and the twenty n rows: 3 + 20 = 23, with the carol, group and
		// pbdeva rows excluded.
		assertEquals(23, all.size());
		assertEquals("first", all.get(0).getBody());
		// JIDs come back bare even though this row was stored with a resource.
		assertEquals("me@host", all.get(0).getFrom());
		assertEquals("bob@host", all.get(0).getTo());
		assertEquals(new Date(T), all.get(0).getDate());
		assertEquals("second", all.get(1).getBody());
		assertEquals("bob@host", all.get(1).getFrom());
		assertEquals("third", all.get(2).getBody());
		assertEquals("n19", all.get(22).getBody());

		// With true, only twenty rows come back, n0 through n19, which are also the twenty latest.
		List<HistoryMessage> current = ChatUtil.getHistoryMessage(0, "me@host/res", "bob@host", "", true);
		assertEquals(20, current.size());
		assertEquals("n0", current.get(0).getBody());
		assertEquals("n19", current.get(19).getBody());

		assertEquals(23, ChatUtil.getHistoryMessageCount(0, "me@host/res", "bob@host/x", ""));
		// Only "second" contains "econ", and it was stored once, hence 1.
		assertEquals(1, ChatUtil.getHistoryMessageCount(0, "me@host/res", "bob@host", "econ"));
		// type 1 (group) rows apart from the chat rows
		assertEquals("in the group", ChatUtil.getHistoryMessage(1, "me@host/res", "bob@host/x", "", false).get(0).getBody());
		// The bare JID finds the group row stored with bob's full JID.
		assertEquals(1, ChatUtil.getHistoryMessageCount(1, "me@host/res", "bob@host", ""));

		Message other = new Message("me@host/res", Message.Type.chat);
		other.setFrom("bob@host/x");
		other.setBody("never sent");
		// Same sender and time as the stored "second", but the body differs, so the existence
		// check compares bodies too.
		assertFalse(ChatUtil.isHistoryMessageExist(new DelayInformation(new Date(T + 120)), other));
		other.setBody("second");
		assertTrue(ChatUtil.isHistoryMessageExist(new DelayInformation(new Date(T + 120)), other));
	}
}
