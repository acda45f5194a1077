/*
 * Tests the server-backed jobs of a logged-in student against a stub XMPP server, with a second
 * connection playing the teacher. The setup starts the stub for jstudent1 under pbdevj, connects
 * jteacher, and only then logs the student in, so the teacher is online before the student's
 * session begins. The tests read what that login leaves in SparkManager and GlobalSingleUtil.
 * Where results arrive asynchronously, such as the teacher list model or the roster presence, a
 * test polls up to 100 times at 50 ms, about 5 seconds, before it asserts.
 */
package org.jivesoftware.jbit.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.jivesoftware.jbit.StubServerSession;
import org.jivesoftware.jbit.base.entity.Message;
import org.jivesoftware.jbit.base.entity.MessageBeanEntity;
import org.jivesoftware.jbit.base.search.MessageChatUtil;
import org.jivesoftware.jbit.base.search.MessageSearchIQ;
import org.jivesoftware.jbit.base.search.SQLiteMessage;
import org.jivesoftware.jbit.base.search.UserSearchIQ;
import org.jivesoftware.jbit.base.search.UserSearchPojo;
import org.jivesoftware.jbit.base.user.UserPojo;
import org.jivesoftware.jbit.base.util.StatusImage;
import org.jivesoftware.jbit.talkteacher.TalkTeacherList;
import org.jivesoftware.jbit.talkteacher.UserPicIQ;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message.Type;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.component.tabbedPane.SparkTabbedPane;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The server-backed jobs of a pbdevj student (jstudent1), his teacher already online. */
public class JbitServerTest {

	/**
	 * The teacher's own connection, shared by all tests: it sends the chat and room lines in
	 * serverHistoryLandsInLocalDatabase and supplies the presence that
	 * onlineTeacherKnownByResource waits for.
	 */
	private static XMPPConnection teacher;

	@BeforeClass
	public static void login() throws Exception {
		StubServerSession.start("jstudent1", "pbtalk", "pbdevj");
		// The teacher connects before the student logs in, so the student's roster can see the
		// teacher's presence.
		teacher = StubServerSession.connect("jteacher", "pbtalkteacher");
		StubServerSession.login("jstudent1", "pbtalk");
	}

	@AfterClass
	public static void stop() throws Exception {
		// The teacher's connection is closed before the stub server it talks to is stopped.
		teacher.disconnect();
		StubServerSession.stop();
	}

	private static List<String> jids(List<UserSearchPojo> users) {
		List<String> jids = new ArrayList<String>();
		for (UserSearchPojo u : users) {
			jids.add(u.getJid().replace("@localhost", "") + (u.getGameNickName().equals("") ? "" : ":" + u.getGameNickName()));
		}
		Collections.sort(jids);
		return jids;
	}

	@Test
	public void userTypeFillsUserPojoAndDomain() {
		UserPojo user = SparkManager.getSessionManager().getUserPojo();
		assertEquals("李明", user.getRealname());
		assertEquals("student", user.getUserType());
		assertTrue(user.containRole("3"));
		// With the one product this student holds, the joined id string is just "1".
		assertEquals("1", LocalPreferencesPlugin.getCurProductId());
		assertEquals("pbdevj", user.getProductList().get(0).getNick());
		assertEquals("jteacher@localhost", user.getRoomOwner().get("javaroom@conference.localhost"));
		assertEquals("localhost", GlobalSingleUtil.getInstance().getXMPPDomain());
		assertEquals("conference.localhost", GlobalSingleUtil.getInstance().getRoomService());
	}

	@Test
	public void teacherTabListsTeachersWhenSelected() throws Exception {
		TalkTeacherList tab = new TalkTeacherList();
		SparkTabbedPane pane = SparkManager.getWorkspace().getWorkspacePane();
		// The tab is added and selected on the event thread; the test name ties the teacher
		// listing to that selection.
		SwingUtilities.invokeAndWait(() -> {
			pane.addTab("答疑老师", null, tab);
			((JTabbedPane) pane.getComponent(0)).setSelectedComponent(tab);
		});
		// The list is the view inside the scroll pane that is the tab's first component.
		JList<?> list = (JList<?>) ((JScrollPane) tab.getComponent(0)).getViewport().getView();
		for (int i = 0; i < 100 && list.getModel().getSize() == 0; i++) {
			Thread.sleep(50);
		}
		assertEquals(1, list.getModel().getSize());
		assertEquals("王老师", list.getModel().getElementAt(0));
	}

	@Test
	public void userSearchPerProduct() throws XMPPException {
		String me = SparkManager.getSessionManager().getUsername();
		// Empty first and second arguments list every product-1 user except the searcher, so
		// jstudent1 is absent; "张" narrows this to jstudent2, "飞翔" under product 2 matches
		// astudent1's nickname 飞翔的鱼, and an unknown name gives an empty list.
		assertEquals("[jstudent2, jstudent3, jteacher]", jids(UserSearchIQ.getUserSearchList("", "", "1", me)).toString());
		assertEquals("[jstudent2]", jids(UserSearchIQ.getUserSearchList("张", "", "1", me)).toString());
		assertEquals("[astudent1:飞翔的鱼]", jids(UserSearchIQ.getUserSearchList("", "飞翔", "2", me)).toString());
		assertEquals("[jteacher, sstudent1, steacher]", jids(UserSearchIQ.getUserSearchList("", "", "3", me)).toString());
		assertEquals("[]", jids(UserSearchIQ.getUserSearchList("无此人", "", "1", me)).toString());
	}

	@Test
	public void userPicAndErrorReply() throws XMPPException {
		assertEquals("20240301080000", UserPicIQ.getUserPic("jteacher@localhost"));
		try {
			// An error reply from the server surfaces as an XMPPException whose XMPPError carries
			// the condition.
			UserPicIQ.getUserPic("nobody@localhost");
			fail("an error reply must throw");
		} catch (XMPPException e) {
			assertEquals("item-not-found", e.getXMPPError().getCondition());
		}
	}

	@Test
	public void serverHistoryLandsInLocalDatabase() throws Exception {
		// a chat and a room line said now: the server keeps what it delivers
		PacketCollector chat = SparkManager.getConnection().createPacketCollector(new MessageTypeFilter(Type.chat));
		teacher.getChatManager().createChat("jstudent1@localhost", null).sendMessage("今天的作业已发布。");
		MultiUserChat room = new MultiUserChat(teacher, "javaroom@conference.localhost");
		// The teacher joins the room before speaking in it, so the room line reaches the
		// occupants.
		room.join("jteacher");
		room.sendMessage("下课。");
		// Both waits are capped at 5 seconds, and a non-null result proves delivery, which per the
		// comment above is what makes the server keep the lines.
		assertNotNull(chat.nextResult(5000));
		assertNotNull(room.nextMessage(5000));
		// Cancelling removes the collector, so it stops queueing chat packets for the rest of the
		// run.
		chat.cancel();
		List<MessageBeanEntity> rows = MessageSearchIQ.getMessageSearchList(SparkManager.getSessionManager().getJID(), "", "");
		// two conversations: 4 chat messages + end row, 3 group messages + end row, in date order
		assertEquals(9, rows.size());
		// Each conversation's newest line sits just before its end row: the chat occupies rows 0
		// to 3 and ends at 4, and the group occupies rows 5 to 7 and ends at 8, so the new lines
		// are at rows 3 and 7.
		assertEquals("今天的作业已发布。", rows.get(3).getBody());
		assertEquals("下课。", rows.get(7).getBody());
		// The dialog capture is armed before BuildSQLiteDb, so the success message it shows is
		// recorded and closed rather than left blocking.
		List<Object> dialogs = StubServerSession.closeDialogs();
		new MessageChatUtil().BuildSQLiteDb(rows);
		assertEquals("[获取服务器聊天记录成功]", dialogs.toString());
		List<Message> stored = new SQLiteMessage().getLeadAllMessage("jstudent1", "pbdevj");
		// 7 is the 9 server rows minus the two end rows, which are not stored as messages.
		assertEquals(7, stored.size());
		List<String> bodies = new ArrayList<String>();
		for (Message m : stored) {
			// The message type prefixes each body: 0 for the chat line and 1 for the room line, as
			// the check below expects.
			bodies.add(m.getMessage_type() + m.getMessage_body());
		}
		assertTrue(bodies.toString(), bodies.contains("0今天的作业已发布。") && bodies.contains("1下课。"));
	}

	@Test
	public void onlineTeacherKnownByResource() throws Exception {
		// Waits until the roster reports the teacher available, because StatusImage judges from
		// the presence the student's connection has received.
		for (int i = 0; i < 100 && !SparkManager.getConnection().getRoster().getPresence("jteacher@localhost").isAvailable(); i++) {
			Thread.sleep(50);
		}
		assertTrue(StatusImage.getisTeacher("jteacher@localhost"));
	}
}
