/*
 * Writes one stale transcript file by hand, then has MessageChatUtil turn the server rows into one
 * XML transcript per conversation, plus _current session files, under ConfigUtil.MESSAGEPATH. The
 * tests read these back through SearchMessageXml and MessageXml. SERVER is filled in order by
 * row(); a row with id "1" ends the conversation whose file its groupid names.
 */
package org.jivesoftware.jbit.base.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.jivesoftware.jbit.TestSession;
import org.jivesoftware.jbit.base.GlobalSingleUtil;
import org.jivesoftware.jbit.base.entity.MessageBeanEntity;
import org.jivesoftware.jbit.base.util.ConfigUtil;
import org.junit.BeforeClass;
import org.junit.Test;

/** Transcript files written by MessageChatUtil from server rows, searched and read back. */
public class SearchMessageXmlTest {

	/**
	 * The server rows in arrival order, the input to both XML builders.
	 */
	private static final List<MessageBeanEntity> SERVER = new ArrayList<MessageBeanEntity>();
	private static File dir;

	@BeforeClass
	public static void written() throws Exception {
		TestSession.start("me@host/res", "pbdevj");
		GlobalSingleUtil.getInstance().setXMPPDomain("host");
		dir = new File(ConfigUtil.MESSAGEPATH);
		dir.mkdirs();
		// A file no server row produced, dated 2020; searches must still list it as a conversation
		// even though its one message is too old to match.
		Files.write(new File(dir, "stale@host.xml").toPath(), ("<transcript><messages><message><to>me@host</to>"
				+ "<from>stale@host</from><body>hello stale</body><date>2020-01-01 10:00:00.0</date></message>"
				+ "</messages></transcript>").getBytes(StandardCharsets.UTF_8));
		row("0", "0", "me@host", "bob@host/x", "hello old", 30, 0);
		row("0", "0", "me@host", "bob@host/x", "hello new", 1, 0);
		row("0", "0", "bob@host", "me@host/res", "bye", 1, 1);
		// End row for the bob conversation; its groupid gives the file name bob@host.
		row("0", "1", null, null, null, 0, 0).setGroupid("bob@host");
		row("1", "0", "room@conference.host", "room@conference.host/Bob", "hello room", 0, 0);
		row("1", "1", null, null, null, 0, 0).setGroupid("room@conference.host");
		MessageChatUtil chat = new MessageChatUtil();
		// Both builders take the directory with a trailing separator. SessionXML runs after
		// BuildXMLDoc, over the files the first step wrote.
		chat.BuildXMLDoc(dir.getPath() + File.separator, SERVER);
		chat.SessionXML(dir.getPath() + File.separator);
	}

	/** A server row (mgid 0 chat / 1 group; id 0 a message, else the end of that conversation). */
	private static MessageBeanEntity row(String mgid, String id, String to, String from, String body, int daysAgo,
			int minute) {
		// The time is 12:mm on the chosen day, and the seconds are left from the current clock.
		// The minute keeps same-day lines in order: "bye" at minute 1 follows "hello new" at
		// minute 0.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 12);
		c.set(Calendar.MINUTE, minute);
		c.add(Calendar.DATE, -daysAgo);
		MessageBeanEntity mb = new MessageBeanEntity();
		mb.setMgid(mgid);
		mb.setId(id);
		mb.setTo(to);
		mb.setFrom(from);
		mb.setBody(body);
		mb.setAskrespnddate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S").format(c.getTime()));
		SERVER.add(mb);
		return mb;
	}

	private static List<String> bodies(List<MessageBeanEntity> rows) {
		List<String> list = new ArrayList<String>();
		for (MessageBeanEntity mb : rows) {
			list.add(mb.getFilename() != null ? "file " + mb.getFilename() : mb.getBody());
		}
		return list;
	}

	/** Person 1 (chats, last 7 days, "hello") and person 5 (groups, all time, "room"): newest first. */
	@Test
	public void searchByPersonDateAndText() {
		// Person 1 is chats and date 1 is the last 7 days. Each conversation list starts with a
		// file row: bob keeps only "hello new", since "hello old" is 30 days back and "bye" lacks
		// the text, and the stale file has its header and nothing else.
		List<List<MessageBeanEntity>> chats = new SearchMessageXml().xmlMainMessage(1, 1, "hello");
		assertEquals(2, chats.size());
		assertEquals(Arrays.asList("file bob@host", "hello new"), bodies(chats.get(0)));
		assertEquals(Arrays.asList("file stale@host"), bodies(chats.get(1)));
		List<List<MessageBeanEntity>> groups = new SearchMessageXml().xmlMainMessage(5, 4, "room");
		assertEquals(1, groups.size());
		assertEquals(Arrays.asList("file room@conference.host", "hello room"), bodies(groups.get(0)));
		assertEquals("Bob", groups.get(0).get(1).getFrom());
	}

	/** One conversation's file, newest first: the date on a new day, the name when the sender changes. */
	@Test
	public void readOneFile() {
		List<MessageBeanEntity> rows = new MessageXml().xmlMainMessage("bob@host");
		assertEquals(Arrays.asList("bye", "hello new", "hello old"), bodies(rows));
		// The newest row, from me@host/res, is named "me" and carries its own date, the first 10
		// characters of its timestamp.
		assertEquals("me", rows.get(0).getMessagename());
		assertEquals(rows.get(0).getAskrespnddate().substring(0, 10), rows.get(0).getDate());
		// The next row is from bob on the same day, so its date is empty and its name is the local
		// part "bob".
		assertEquals("bob", rows.get(1).getMessagename());
		assertEquals("", rows.get(1).getDate());
		// "hello old" was stamped at minute 0 of hour 12.
		assertTrue(rows.get(2).getTime().startsWith("[12:00:"));
	}

	/** SessionXML keeps the latest messages of each conversation, oldest first, in a _current file. */
	@Test
	public void currentSession() throws Exception {
		// The _current file lists bob's conversation oldest first, the reverse of what readOneFile
		// gets.
		String current = new String(Files.readAllBytes(new File(dir, "bob@host_current.xml").toPath()),
				StandardCharsets.UTF_8);
		int old = current.indexOf("<body>hello old</body>");
		assertTrue(current, old > 0 && old < current.indexOf("hello new") && current.indexOf("hello new") < current.indexOf("bye"));
	}
}
