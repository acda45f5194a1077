/*
 * Seeds five SQLite rows dated relative to the clock, at 30, 2, 2, 1 and 1 days ago, plus a
 * contact tree of two contacts and one room. It then runs SQLiteSearchMessage's modes,
 * MessageContents rendering and MessageUserDividePage paging over them. Dates are relative to NOW,
 * so the last-7-days filter drops only the 30-day row whenever the test runs.
 */
package org.jivesoftware.jbit.base.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.Timer;
import javax.swing.text.Document;

import org.jivesoftware.jbit.TestSession;
import org.jivesoftware.jbit.base.GlobalSingleUtil;
import org.jivesoftware.jbit.base.entity.MessageBeanEntity;
import org.jivesoftware.jbit.base.entity.MessageUser;
import org.junit.BeforeClass;
import org.junit.Test;

/** The message manager's searches over rows stored through SQLiteMessage, shown and paged. */
public class SQLiteSearchMessageTest {

	/**
	 * Milliseconds in a day.
	 */
	private static final long DAY = 86400000L;
	/**
	 * Read once when the class loads, so all seeded dates share one reference time.
	 */
	private static final long NOW = System.currentTimeMillis();
	private static final List<MessageUser> TREE = new ArrayList<MessageUser>();

	@BeforeClass
	public static void stored() throws Exception {
		TestSession.start("me@host/res", "pbdevj");
		GlobalSingleUtil.getInstance().setXMPPDomain("host");
		store("bob@host/x", "me@host", "Bob", 30, "hello bob, long ago");
		store("bob@host/x", "me@host", "Bob", 2, "hello bob");
		store("me@host/res", "bob@host", "me", 2, "hi there");
		store("me@host/res", "carol@host", "me", 1, "hello carol");
		store("dave@host/x", "me@host", "Dave", 1, "hello dave");
		TREE.add(user("bob@host", "Bob", 0));
		TREE.add(user("carol@host", "carol", 0));
		// gmloge 1 marks the room entry and 0 the people; dave is deliberately not in the tree.
		TREE.add(user("room", "room", 1));
	}

	private static void store(String from, String to, String name, int daysAgo, String body) {
		// daysAgo times DAY is computed in long, so 30 days cannot overflow; the format matches
		// the other stored dates.
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S").format(NOW - daysAgo * DAY);
		new SQLiteMessage().insertSQLitedb(from, to, name, 0, date, body, 0);
	}

	private static MessageUser user(String jid, String name, int gmloge) {
		MessageUser mu = new MessageUser();
		mu.setJid(jid);
		mu.setName(name);
		mu.setGmloge(gmloge);
		mu.setTypename("好友");
		return mu;
	}

	private static List<String> bodies(List<MessageBeanEntity> rows) {
		List<String> list = new ArrayList<String>();
		for (MessageBeanEntity mb : rows) {
			list.add(mb.getBody());
		}
		return list;
	}

	/**
	 * Renders the rows in the given display mode into a text pane and returns its plain text.
	 */
	private static String text(MessageContents mc, List<MessageBeanEntity> rows, int loge) throws Exception {
		Document doc = mc.gettextpane(rows, loge).getDocument();
		return doc.getText(0, doc.getLength());
	}

	/** Mode 1 (every contact, last 7 days, text "hello"), shown with a heading per contact. */
	@Test
	public void everyContactByDateAndText() throws Exception {
		// Of the five rows, "hello bob, long ago" is older than 7 days, "hi there" lacks "hello",
		// and "hello dave" is from a contact not in TREE, which leaves bob's and carol's lines.
		List<MessageBeanEntity> rows = new SQLiteSearchMessage().sqlitemainmessage("", "", 1, 1, TREE, "hello");
		assertEquals(Arrays.asList("hello bob", "hello carol"), bodies(rows));
		assertEquals(1, rows.get(0).getSelid());
		assertEquals("Bob", rows.get(0).getFilename());
		assertEquals("carol", rows.get(1).getFilename());
		// Display mode 2 opens each contact's block with a heading, then the date, then the
		// sender's name.
		String shown = text(new MessageContents(), rows, 2);
		assertTrue(shown, shown.startsWith("与 Bob 的消息记录\n" + rows.get(0).getDate() + "\nBob\n"));
		assertTrue(shown, shown.contains("与 carol 的消息记录\n"));
		assertTrue(shown, shown.contains("hello carol\n"));
		// mode 4 names each block's kind, also when the kind was built at run time
		rows.get(0).setMgid(Integer.toString(0));
		rows.get(1).setMgid(Integer.toString(0));
		shown = text(new MessageContents(), rows, 4);
		assertTrue(shown, shown.startsWith("联系人======>与 Bob 的消息记录\n"));
		assertTrue(shown, shown.contains("联系人======>与 carol 的消息记录\n"));
		// An empty result renders as the no-records notice.
		assertTrue(text(new MessageContents(), new ArrayList<MessageBeanEntity>(), 1).startsWith("没有聊天记录"));
	}

	/** Mode 2 (the selected contact, all time): one header row per day, the name when the sender changes. */
	@Test
	public void oneContact() {
		// Oldest first over all time. Row 1 starts a new day after the 30-day-old row, so it
		// carries the "1" header mark and bob's name. Row 2 falls on the same day, so its date is
		// empty, but the sender changed, so "me" is shown.
		List<MessageBeanEntity> rows = new SQLiteSearchMessage().sqlitemainmessage("bob@host", "Bob", 2, 4, TREE, "");
		assertEquals(Arrays.asList("hello bob, long ago", "hello bob", "hi there"), bodies(rows));
		assertEquals("1", rows.get(1).getMgid());
		assertEquals("Bob", rows.get(1).getMessagename());
		assertEquals("", rows.get(2).getDate());
		assertEquals("me", rows.get(2).getMessagename());
	}

	/** Mode 2 with nothing selected: the warning (closed here by a timer) and one "err" row. */
	@Test
	public void noSelection() {
		// Mode 2 with no contact selected shows a modal warning; this timer disposes it, and the
		// finally block stops the timer even if the search throws.
		Timer closer = new Timer(100, e -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					w.dispose();
				}
			}
		});
		closer.start();
		List<MessageBeanEntity> rows;
		try {
			rows = new SQLiteSearchMessage().sqlitemainmessage("", "", 2, 4, TREE, "");
		} finally {
			closer.stop();
		}
		// The caller gets a single row flagged "err" with no body instead of an empty list.
		assertEquals(1, rows.size());
		assertEquals("err", rows.get(0).getErr());
		assertNull(rows.get(0).getBody());
	}

	/** 45 rows: pages of 20, 20 and 5. */
	@Test
	public void paging() {
		List<MessageBeanEntity> rows = new ArrayList<MessageBeanEntity>();
		for (int i = 0; i < 45; i++) {
			MessageBeanEntity mb = new MessageBeanEntity();
			mb.setBody("" + i);
			rows.add(mb);
		}
		MessageUserDividePage page = new MessageUserDividePage();
		page.initresultdata(rows);
		assertEquals(3, page.gettotalpage());
		// The int overload reports true for these 45 rows.
		assertTrue(page.getInitDividePagedata(rows.size()));
		// The first page is rows 0 to 19; the true argument asks for that initial page.
		assertEquals(bodies(rows.subList(0, 20)), bodies(page.getInitDividePagedata(rows, true)));
		assertEquals(2, page.getnextpage());
		assertEquals(bodies(rows.subList(20, 40)), bodies(page.nextpage(rows)));
		assertEquals(-1, page.getnextpage());
		// lastpage and a jump to page 3 both give the final five rows.
		assertEquals(bodies(rows.subList(40, 45)), bodies(page.lastpage(rows)));
		assertEquals(bodies(rows.subList(40, 45)), bodies(page.jumpturnpage(rows, 3)));
	}
}
