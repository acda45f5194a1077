/*
 * Shows users found by a search in a table and offers a right-click menu to invite one into a
 * group chat room or view their profile. showUsersFound builds the table once, refills it on later
 * calls and records the domain suffix. checkPopup builds a fresh menu for the row under the
 * pointer on each popup trigger. Both menu actions read that row's account column through
 * getColValueByName and rebuild a full JID from it. setRoomJID must be called before an invite,
 * because the request sends roomJID as it stands.
 */
package org.jivesoftware.spark.ui.conferences;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;

import org.jivesoftware.jbit.base.GlobalSingleUtil;
import org.jivesoftware.jbit.base.group.GroupApplicantIQ;
import org.jivesoftware.jbit.base.search.UserSearchPojo;
import org.jivesoftware.resource.Res;
import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.component.Table;
import org.jivesoftware.sparkimpl.profile.VCardManager;

/**
 * 邀请加群检索结果显示Browser
 */
public class RoomInviteResultBrowser extends JPanel {
	private static final long serialVersionUID = -2848861759676725123L;
	private UsersInfoTable resultsTable;
	private String roomJID;// 所邀请加入的群JID
	private String jidSuffix;// 用户jid后缀

	public RoomInviteResultBrowser() {
		setLayout(new BorderLayout());
	}

	/**
	 * 显示检索的用户列表
	 * 
	 * @param columnName 表格列名
	 * @param userList 用户列表
	 */
	public void showUsersFound(String[] columnName, List<UserSearchPojo> userList) {
		// The table, scroll pane and mouse listener are created only on the first call, so the
		// listener is registered once; later calls reuse them.
		if (resultsTable == null) {
			resultsTable = new UsersInfoTable(columnName);
			// Add Result Table
			final JScrollPane scrollPane = new JScrollPane(resultsTable);

			// Make sure we can see the background color.
			scrollPane.getViewport().setBackground(Color.white);
			add(scrollPane, BorderLayout.CENTER);

			// Listener for popup menu.
			resultsTable.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					// Do nothing.
				}

				public void mouseReleased(MouseEvent e) {
					checkPopup(e);
				}

				public void mousePressed(MouseEvent e) {
					checkPopup(e);
				}
			});
		}
		else {
			// A new search replaces the old rows instead of appending to them.
			resultsTable.clearTable();
		}
		for (UserSearchPojo user : userList) {
			final String rowValues[] = new String[3];
			// Only the node part before '@' is shown, e.g. "alice@host" becomes "alice"; the menu
			// actions rebuild the full JID by appending jidSuffix.
			rowValues[0] = StringUtils.parseName(user.getJid());
			rowValues[1] = user.getRealName();
			rowValues[2] = user.getType();

			resultsTable.getTableModel().addRow(rowValues);
		}
		// The popup actions read this to turn the shown account back into a JID; it can only be
		// used after this call, because the table and its listener exist only once showUsersFound
		// has run.
		jidSuffix = "@" + GlobalSingleUtil.getInstance().getXMPPDomain();
	}

	/**
	 * Check for popups.
	 * 
	 * @param e the mouse event.
	 */
	private void checkPopup(MouseEvent e) {
		// Both press and release call this method because platforms differ in which of the two is
		// the popup trigger.
		if (!e.isPopupTrigger()) {
			return;
		}

		final int row = resultsTable.rowAtPoint(e.getPoint());

		// rowAtPoint gives -1 when the pointer is below the last row, so no menu is shown there.
		if (row == -1) {
			return;
		}
		JPopupMenu menu = new JPopupMenu();

		// Set action for inviting the user into the room.
		Action joinAction = new AbstractAction() {
			private static final long serialVersionUID = 4666803417426985117L;

			public void actionPerformed(ActionEvent e) {
				// The column is found by its header text, so the headers given to showUsersFound
				// must include this name; otherwise an empty string comes back.
				String jid = getColValueByName(row, "账号");
				jid = StringUtils.escapeNode(jid) + jidSuffix;
				try {
					String reply = GroupApplicantIQ.roomApplicantAuditRequest(roomJID, jid, "3");
					// Only "1" removes the user from the table; "0" shows a failure dialog, and
					// any other reply shows nothing.
					if (reply.equals("1")) {
						JOptionPane.showMessageDialog(SparkManager.getMainWindow(), "邀请成功",
								Res.getString("title.group.chat"), JOptionPane.INFORMATION_MESSAGE);
						resultsTable.getTableModel().removeRow(row);
					}
					else if (reply.equals("0")) {
						JOptionPane.showMessageDialog(SparkManager.getMainWindow(), "邀请失败",
								Res.getString("title.group.chat"), JOptionPane.ERROR_MESSAGE);
					}
				}
				catch (XMPPException e1) {
					JOptionPane.showMessageDialog(SparkManager.getMainWindow(), "邀请失败：" + e1.getMessage(),
							Res.getString("title.group.chat"), JOptionPane.ERROR_MESSAGE);
				}
			}
		};

		// Set action for viewing users's profile.
		Action profileAction = new AbstractAction() {
			private static final long serialVersionUID = -7512464827932429454L;

			public void actionPerformed(ActionEvent e) {
				VCardManager vcardSupport = SparkManager.getVCardManager();
				String jid = getColValueByName(row, "账号");
				jid = StringUtils.escapeNode(jid) + jidSuffix;
				vcardSupport.viewProfile(jid, SparkManager.getWorkspace());
			}
		};

		final JMenuItem joinMenu = new JMenuItem(joinAction);
		joinAction.putValue(Action.SMALL_ICON, SparkRes.getImageIcon("ACCEPT_INVITE_IMAGE"));
		joinAction.putValue(Action.NAME, "邀请加入群");
		menu.add(joinMenu);

		final JMenuItem viewProfileMenu = new JMenuItem(profileAction);
		profileAction.putValue(Action.SMALL_ICON, SparkRes.getImageIcon("SMALL_PROFILE_IMAGE"));
		profileAction.putValue(Action.NAME, Res.getString("menuitem.view.profile"));
		menu.add(viewProfileMenu);

		// Show menu
		menu.show(resultsTable, e.getX(), e.getY());
	}

	/**
	 * Defines the basic table to show
	 */
	private final class UsersInfoTable extends Table {
		private static final long serialVersionUID = 6744301613258222898L;

		UsersInfoTable(String[] headers) {
			super(headers);
			getColumnModel().setColumnMargin(0);
			setSelectionBackground(Table.SELECTION_COLOR);
			// Only one row can be highlighted at a time.
			setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			setRowSelectionAllowed(true);
		}
	}

	public void clearTable() {
		if (resultsTable != null) {
			resultsTable.clearTable();
		}
	}

	public String getRoomJID() {
		return roomJID;
	}

	public void setRoomJID(String roomJID) {
		this.roomJID = roomJID;
	}

	/**
	 * 取某行指定列的值
	 * 
	 * @param row 行号
	 * @param colName 列名
	 * @return 取值
	 */
	private String getColValueByName(int row, String colName) {
		String value = "";
		try {
			// JTable.getColumn throws IllegalArgumentException when no column has this identifier;
			// the catch turns that, or any other failure such as a bad row, into the empty string
			// set above.
			TableColumn column = resultsTable.getColumn(colName);
			int col = column.getModelIndex();
			value = (String) resultsTable.getModel().getValueAt(row, col);
		}
		catch (Exception e1) {

		}
		return value;
	}
}
