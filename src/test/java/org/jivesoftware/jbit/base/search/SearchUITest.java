/*
 * Drives SearchCard's user and group search panels through SwingDriver while logged in to the stub
 * server as jteacher, a teacher with the products pbdevj and pbsvrm. Reply dialogs are captured
 * through StubServerSession.closeDialogs. The user test temporarily switches the session to pbdeva
 * and restores the current product and product list in a finally block, so later tests still see
 * pbdevj.
 */
package org.jivesoftware.jbit.base.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jivesoftware.jbit.StubServerSession;
import org.jivesoftware.jbit.SwingDriver;
import org.jivesoftware.jbit.base.user.UserPojo;
import org.jivesoftware.jbit.base.user.UserProduct;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.sparkimpl.settings.local.SettingsManager;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** SearchCard's two tabs for a pbdevj teacher (jteacher, products pbdevj and pbsvrm). */
public class SearchUITest {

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
	public void userRowsPerProductAndDoubleClickChat() throws Exception {
		UserSearchUI ui = new UserSearchUI();
		// the teacher narrows the search to pbsvrm in the product box (全部, pbdevj, pbsvrm)
		((JComboBox<?>) ((UserSearchConditionUI) ui.getComponent(0)).getComponent("productId")).setSelectedIndex(2);
		SwingDriver.show(ui);
		ui.performSearch();
		final JTable table = SwingDriver.table(ui, 2);
		// The first entry is the header row, and each row's cells are joined by "|".
		assertEquals("[账号|姓名|中心|类型, steacher|周老师|稽查培训组|教师, sstudent1|吴敏|稽查一班|学员]", SwingDriver.rows(table));
		SwingUtilities.invokeAndWait(() -> {
			table.setRowSelectionInterval(1, 1);
			// Row 1 is sstudent1 (吴敏); the event's click count of 2 makes it a double-click, and
			// the next line expects a frame titled with that name.
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 2, false, MouseEvent.BUTTON1));
		});
		SwingDriver.frame("吴敏");

		// a pbdeva session searches by game nickname and shows it
		UserPojo user = SparkManager.getSessionManager().getUserPojo();
		List<UserProduct> products = user.getProductList();
		UserProduct pbdeva = new UserProduct();
		pbdeva.setId("2");
		pbdeva.setNick("pbdeva");
		// Switching both the saved current product and the user's product list to pbdeva adds the
		// 昵称 column and searches by game nickname.
		SettingsManager.getLocalPreferences().setCurProduct("pbdeva");
		user.setProductList(Collections.singletonList(pbdeva));
		try {
			ui = new UserSearchUI();
			((JTextField) ((UserSearchConditionUI) ui.getComponent(0)).getComponent("gameNickName")).setText("飞翔");
			ui.performSearch();
			assertEquals("[账号|姓名|昵称|中心|类型, astudent1|刘洋|飞翔的鱼|游戏一班|学生]", SwingDriver.rows(SwingDriver.table(ui, 1)));
		} finally {
			SettingsManager.getLocalPreferences().setCurProduct("pbdevj");
			// The original list object is put back, so other tests see the teacher's products
			// again.
			user.setProductList(products);
		}
	}

	@Test
	public void roomRowInfoAndJoinFromPopup() throws Exception {
		GroupSearchUI ui = new GroupSearchUI();
		((JTextField) ((GroupSearchConditionUI) ui.getComponent(0)).getComponent("roomId")).setText("运维");
		SwingDriver.show(ui);
		ui.performSearch();
		JTable table = SwingDriver.table(ui, 1);
		assertEquals("[群ID|名称, svrmroom|运维交流群]", SwingDriver.rows(table));

		// From here on, dialogs the popups open are recorded in this list.
		List<Object> dialogs = StubServerSession.closeDialogs();
		SwingDriver.popup(table, 0, 0);
		// Menu item 1 twice asks to join: the first shows the success message and the second the
		// refusal of a repeat, the "1" and "2" replies seen in GroupServerTest.
		SwingDriver.popup(table, 0, 1);
		SwingDriver.popup(table, 0, 1);
		assertTrue(dialogs.toString(), dialogs.get(0).toString().startsWith("群: svrmroom@conference.localhost\n"));
		assertEquals("[您申请加入群成功,请等待群确认, 您已经申请加入群,不可以重复申请]", dialogs.subList(1, 3).toString());

		// rooms on two services: a row's room JID takes that row's service
		GroupSearchResultUI results = new GroupSearchResultUI();
		// The second row sits on another service, so the popup on row 0 proves the room JID uses
		// that row's own service.
		results.showUsersFound(new String[] { "群ID", "名称" }, Arrays.asList(room("svrmroom", "@conference.localhost"), room("x", "@conference.other")));
		SwingDriver.show(results);
		SwingDriver.popup(SwingDriver.table(results, 2), 0, 0);
		assertTrue(dialogs.toString(), dialogs.get(3).toString().startsWith("群: svrmroom@conference.localhost\n"));
	}

	/**
	 * The name equals the room id, and the service string starts with "@" because it is appended
	 * directly to the id.
	 */
	private static GroupSearchPojo room(String roomId, String roomService) {
		GroupSearchPojo room = new GroupSearchPojo();
		room.setRoomId(roomId);
		room.setName(roomId);
		room.setRoomService(roomService);
		return room;
	}
}
