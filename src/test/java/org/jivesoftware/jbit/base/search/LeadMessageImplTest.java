/*
 * Tests the message manager's .sql export, .sql import and .txt export over a local SQLite store
 * seeded with five rows for me@host under pbdevj. A repeating Swing timer disposes any showing
 * JDialog every 100 ms for the whole class, so the modal dialogs these calls open do not stall the
 * test. rows() flattens every stored field into one string per row, so whole tables can be
 * compared before and after each step.
 */
package org.jivesoftware.jbit.base.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.Timer;

import org.jivesoftware.jbit.TestSession;
import org.jivesoftware.jbit.base.GlobalSingleUtil;
import org.jivesoftware.jbit.base.entity.Message;
import org.jivesoftware.jbit.base.entity.MessageUser;
import org.jivesoftware.jbit.base.util.ConfigUtil;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The message manager's export (.sql and .txt) and import, run as its dialogs run
 * them; every dialog they open (file chooser, "done") is closed by a timer.
 */
public class LeadMessageImplTest {

	/**
	 * The working directory returned by TestSession.start; the export and import files are written
	 * here.
	 */
	private static File dir;
	private static LeadMessageJFileChooser lead;
	/**
	 * Runs on the event thread and repeats by default, so every dialog opened later in the class
	 * is closed too.
	 */
	private static final Timer CLOSER = new Timer(100, e -> {
		for (Window w : Window.getWindows()) {
			if (w instanceof JDialog && w.isShowing()) {
				w.dispose();
			}
		}
	});

	@BeforeClass
	public static void stored() throws Exception {
		dir = TestSession.start("me@host/res", "pbdevj");
		GlobalSingleUtil.getInstance().setXMPPDomain("host");
		SQLiteMessage store = new SQLiteMessage();
		// The seeded text holds an apostrophe, parentheses and a newline, and a sender name holds
		// an apostrophe, all of which the round trip in sqlExportThenImport must keep. Two rows
		// come from bob, two are sent by me to bob and carol, and one comes from dan.
		store.insertSQLitedb("bob@host/x", "me@host", "Bob", 0, "2024-03-01 09:00:00.5", "it's (fine)\nsecond line", 0);
		store.insertSQLitedb("bob@host/x", "me@host", "Bob", 0, "2024-03-01 09:00:10.0", "again", 0);
		store.insertSQLitedb("me@host/res", "bob@host", "me", 0, "2024-03-02 10:00:00.0", "reply)", 0);
		store.insertSQLitedb("me@host/res", "carol@host", "me", 0, "2024-03-02 11:00:00.0", "to carol", 0);
		store.insertSQLitedb("dan@host/x", "me@host", "D'Arcy", 0, "2024-03-03 08:00:00.0", "from dan", 0);
		// Started before any export or import runs, so their first dialog is already covered.
		CLOSER.start();
		lead = new LeadMessageJFileChooser(new ArrayList<MessageUser>());
	}

	@AfterClass
	public static void stop() {
		CLOSER.stop();
	}

	private static List<String> rows() {
		List<String> rows = new ArrayList<String>();
		// Reads back every message for the session's user and product through the same query the
		// export uses.
		for (Message m : new SQLiteMessage().getLeadAllMessage(ConfigUtil.MYUSER, ConfigUtil.CURPRODUCT)) {
			rows.add(m.getUser_id_from() + "|" + m.getUser_id_to() + "|" + m.getAsk_respond_date() + "|"
					+ m.getMessage_user_name() + "|" + m.getMessage_type() + "|" + m.getMessage_body() + "|"
					+ m.getRead_only_flag() + "|" + m.getAsk_respond_fdate() + "|" + m.getMessage_to_nick() + "|"
					+ m.getMessage_from_jid() + "|" + m.getMessage_to_jid() + "|" + m.getProduct_nick());
		}
		return rows;
	}

	/** An exported .sql (a name with a quote too), imported back (the old rows replaced), gives the same rows. */
	@Test
	public void sqlExportThenImport() {
		List<String> before = rows();
		// The five seeded rows.
		assertEquals(5, before.size());
		String file = new File(dir, "history.sql").getPath();
		lead.LeadMessagedb(file);
		// Emptying the store first means the final equality can only come from the imported file.
		new SQLiteMessage().deleteSQLiteAlldb(ConfigUtil.MYUSER, ConfigUtil.CURPRODUCT);
		assertEquals(Collections.emptyList(), rows());
		new DuctintoMessageJFileChooser().Ductinto(file);
		assertEquals(before, rows());
	}

	/** A file whose statements fail, or that holds none, leaves the old rows in place. */
	@Test
	public void failedImportKeepsOldRows() throws Exception {
		List<String> before = rows();
		File bad = new File(dir, "bad.sql");
		// A header comment line and two CRLF-separated statements, the second aimed at a table
		// that does not exist; the unchanged rows show the first insert is not kept either.
		Files.write(bad.toPath(), "/* head */\r\ninsert into Message(user_id_from) values('x')\r\ninsert into Nowhere values('y')".getBytes(StandardCharsets.UTF_8));
		new DuctintoMessageJFileChooser().Ductinto(bad.getPath());
		assertEquals(before, rows());
		// A header with no statements at all.
		Files.write(bad.toPath(), "/* head */\r\n".getBytes(StandardCharsets.UTF_8));
		new DuctintoMessageJFileChooser().Ductinto(bad.getPath());
		assertEquals(before, rows());
	}

	/** The .txt export: one block per contact, date and name shown once for a run of messages. */
	@Test
	public void textExport() throws Exception {
		MessageUser bob = new MessageUser();
		bob.setJid("bob@host");
		bob.setName("Bob");
		bob.setTypename("好友");
		File file = new File(dir, "history.txt");
		lead.LeadMessage(file.getPath(), Collections.singletonList(bob));
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		assertTrue(text, text.startsWith("导出用户：me   导出产品：pbdevjn   "));
		// The count is 3: the two messages from bob and the one reply to him; carol and dan are
		// left out because only bob is passed.
		assertTrue(text, text.contains("导出聊天记录总数：3\r\n"));
		// Within a block, each day's date appears once and the sender's name once per run of
		// lines. Times are shown as [HH:mm:ss], so the seeded ".5" second is dropped, and the
		// embedded newline is kept. Lines end in CRLF, with a blank line before a new day.
		assertTrue(text, text.endsWith("\r\n联系人======>与 Bob 的消息记录\r\n2024-03-01\r\nBob\r\n"
				+ "[09:00:00]  it's (fine)\r\nsecond line\r\n[09:00:10]  again\r\n"
				+ "\r\n2024-03-02\r\nme\r\n[10:00:00]  reply)\r\n"));
	}
}
