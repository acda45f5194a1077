package org.jivesoftware.spark.ui.conferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.jivesoftware.jbit.StubServerSession;
import org.jivesoftware.jbit.SwingDriver;
import org.jivesoftware.jbit.base.group.GroupIQ;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The room owner's browsers (jteacher owns javaroom; products pbdevj and pbsvrm). */
public class RoomBrowsersTest {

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

	@Test
	public void applicantsProfileApproveRejectWithColumnsMoved() throws Exception {
		// jstudent2 has applied already; jstudent3 applies now
		GroupIQ.joinRoomRequest(ROOM, "jstudent3@localhost/pbtalk");
		RoomApplicantBrowser browser = new RoomApplicantBrowser();
		browser.setRoomJID(ROOM);
		SwingDriver.show(browser);
		browser.performSearch();
		final JTable table = SwingDriver.table(browser, 2);
		// the user drags the name column before the account: the actions still act on the account
		SwingUtilities.invokeAndWait(() -> table.moveColumn(0, 1));
		assertEquals("[姓名|账号|类型, 张华|jstudent2|学生, 赵强|jstudent3|学生]", SwingDriver.rows(table));

		List<Object> dialogs = StubServerSession.closeDialogs();
		SwingDriver.popup(table, 0, 2);
		List<String> profile = SwingDriver.labels(SwingDriver.frame("个人资料 - jstudent2@localhost"));
		assertTrue(profile.toString(), profile.contains("学号: J2024002") && profile.contains("姓名: 张华"));
		SwingDriver.popup(table, 0, 0);
		assertEquals("[姓名|账号|类型, 赵强|jstudent3|学生]", SwingDriver.rows(table));
		SwingDriver.popup(table, 0, 1);
		assertEquals(0, table.getRowCount());
		assertEquals("[批准成功, 拒绝成功]", dialogs.toString());
	}

	@Test
	public void inviteFromTheTeachersProduct() throws Exception {
		RoomInviteBrowser browser = new RoomInviteBrowser();
		browser.setRoomJID(ROOM);
		// the teacher narrows the search to pbsvrm in the product box (全部, pbdevj, pbsvrm)
		((JComboBox<?>) ((RoomInviteConditionUI) browser.getComponent(0)).getComponent("productId")).setSelectedIndex(2);
		SwingDriver.show(browser);
		browser.performSearch();
		final JTable table = SwingDriver.table(browser, 2);
		assertEquals("[账号|姓名|类型, steacher|周老师|教师, sstudent1|吴敏|学员]", SwingDriver.rows(table));
		// the user drags the name column before the account: the invite still takes the account
		SwingUtilities.invokeAndWait(() -> table.moveColumn(0, 1));

		List<Object> dialogs = StubServerSession.closeDialogs();
		SwingDriver.popup(table, 1, 0);
		assertEquals("[邀请成功]", dialogs.toString());
		assertEquals("[姓名|账号|类型, 周老师|steacher|教师]", SwingDriver.rows(table));
	}
}
