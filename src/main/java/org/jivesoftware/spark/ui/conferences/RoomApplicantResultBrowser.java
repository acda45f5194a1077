/*
 * Displays room applicants in a table and offers a right-click menu to approve, reject, or view a
 * profile. showUsersFound creates the table on its first call and only clears and refills it after
 * that; each call also records the XMPP domain suffix. checkPopup builds a fresh menu for the row
 * under the mouse. Its actions rebuild a full JID from the account cell plus that suffix, then
 * send an audit request for the room set through setRoomJID. Popups come only from the table, so
 * the suffix is always set before an action can use it.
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

public class RoomApplicantResultBrowser extends JPanel {
	private static final long serialVersionUID = -2848861759676725123L;

	private UsersInfoTable resultsTable;

	/**
	 * 群JID
	 */
	private String roomJID;

	private String jidSuffix;

	/**
	 * Default Constructor
	 */
	public RoomApplicantResultBrowser() {
		setLayout(new BorderLayout());
	}

	/**
	 * Results found
	 */
	public void showUsersFound(String[] columnName, List<UserSearchPojo> userList) {

		// Only the first call uses columnName to build the headers; later calls keep the existing
		// columns and ignore the argument.
		if (resultsTable == null) {
			resultsTable = new UsersInfoTable(columnName);
			JScrollPane scrollPane = new JScrollPane(resultsTable);
			scrollPane.getViewport().setBackground(Color.white);
			add(scrollPane, BorderLayout.CENTER);
			// Both press and release are checked because the platform decides which of the two
			// events reports isPopupTrigger.
			resultsTable.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
				}

				@Override
				public void mouseReleased(MouseEvent e) {
					checkPopup(e);
				}

				@Override
				public void mousePressed(MouseEvent e) {
					checkPopup(e);
				}
			});
		} else {
			resultsTable.clearTable();
		}

		// Each row holds the JID's local part, the real name and the type, in the same order as
		// the three header names.
		for (UserSearchPojo user : userList) {
			String[] rowValues = new String[3];
			rowValues[0] = StringUtils.parseName(user.getJid());
			rowValues[1] = user.getRealName();
			rowValues[2] = user.getType();
			resultsTable.getTableModel().addRow(rowValues);
		}

		jidSuffix = "@" + GlobalSingleUtil.getInstance().getXMPPDomain();
	}

	/**
	 * Shows the popup menu for the row under the mouse.
	 * 
	 * @param e
	 *            the mouse event that caused the trigger.
	 */
	private void checkPopup(final MouseEvent e) {
		if (!e.isPopupTrigger()) {
			return;
		}

		// if no row is under the mouse do nothing.
		final int row = resultsTable.rowAtPoint(e.getPoint());
		// rowAtPoint returns -1 when the click falls below the last row or off the table, so no
		// menu is shown.
		if (row == -1) {
			return;
		}

		// The menu is rebuilt on each trigger, so every action captures the row that was under the
		// mouse at that moment.
		JPopupMenu menu = new JPopupMenu();

		// Approves the selected applicant's request to join the room.
		Action joinAction = new AbstractAction() {
			private static final long serialVersionUID = 4666803417426985117L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// getColValueByName returns "" when the lookup fails, and the isEmpty check then
				// skips the request.
				String jid = getColValueByName(row, RoomApplicantBrowser.COL_USERID);

				if (!org.apache.commons.lang3.StringUtils.isEmpty(jid)) {
					jid = StringUtils.escapeNode(jid) + jidSuffix;
					try {
						// "1" asks the server to approve. A reply of "1" means success and "0"
						// means failure; any other reply shows no message.
						String reply = GroupApplicantIQ.roomApplicantAuditRequest(roomJID, jid, "1");
						if (reply.equals("1")) {
							JOptionPane.showMessageDialog(SparkManager.getMainWindow(), "批准成功", Res.getString("title.group.chat"), JOptionPane.INFORMATION_MESSAGE);
							// The row leaves the table only after the server confirms, so the
							// applicant stays listed after a failure.
							resultsTable.getTableModel().removeRow(row);
						} else if (reply.equals("0")) {
							JOptionPane.showMessageDialog(SparkManager.getMainWindow(), "批准失败", Res.getString("title.group.chat"), JOptionPane.ERROR_MESSAGE);
						}
					} catch (XMPPException e1) {
						JOptionPane.showMessageDialog(SparkManager.getMainWindow(), "批准失败：" + e1.getMessage(), Res.getString("title.group.chat"), JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		};

		// Rejects the selected applicant's request to join the room.
		Action rejectAction = new AbstractAction() {
			private static final long serialVersionUID = 4666803417426985117L;

			@Override
			public void actionPerformed(ActionEvent e) {
				String jid = getColValueByName(row, RoomApplicantBrowser.COL_USERID);

				if (!org.apache.commons.lang3.StringUtils.isEmpty(jid)) {
					jid = StringUtils.escapeNode(jid) + jidSuffix;
					try {
						// Same flow as approval, but the audit code "2" asks the server to reject.
						String reply = GroupApplicantIQ.roomApplicantAuditRequest(roomJID, jid, "2");
						if (reply.equals("1")) {
							JOptionPane.showMessageDialog(SparkManager.getMainWindow(), "拒绝成功", Res.getString("title.group.chat"), JOptionPane.INFORMATION_MESSAGE);
							resultsTable.getTableModel().removeRow(row);
						} else if (reply.equals("0")) {
							JOptionPane.showMessageDialog(SparkManager.getMainWindow(), "拒绝失败", Res.getString("title.group.chat"), JOptionPane.ERROR_MESSAGE);
						}
					} catch (XMPPException e1) {
						JOptionPane.showMessageDialog(SparkManager.getMainWindow(), "拒绝失败：" + e1.getMessage(), Res.getString("title.group.chat"), JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		};

		// View user's profile.
		Action profileAction = new AbstractAction() {
			private static final long serialVersionUID = -7512464827932429454L;

			@Override
			public void actionPerformed(ActionEvent e) {
				VCardManager vcardSupport = SparkManager.getVCardManager();
				String jid = getColValueByName(row, RoomApplicantBrowser.COL_USERID);
				if (!org.apache.commons.lang3.StringUtils.isEmpty(jid)) {
					jid = StringUtils.escapeNode(jid) + jidSuffix;
					// Opens the applicant's profile in the workspace, using the same JID rebuilt
					// from the account cell.
					vcardSupport.viewProfile(jid, SparkManager.getWorkspace());
				}
			}
		};

		JMenuItem joinMenu = new JMenuItem(joinAction);
		// Setting the icon and name after the menu item is built still updates it, because a
		// JMenuItem follows the property changes of its Action.
		joinAction.putValue(Action.SMALL_ICON, SparkRes.getImageIcon("ACCEPT_INVITE_IMAGE"));
		joinAction.putValue(Action.NAME, "批准加入群");
		menu.add(joinMenu);

		JMenuItem rejectMenu = new JMenuItem(rejectAction);
		rejectAction.putValue(Action.SMALL_ICON, SparkRes.getImageIcon("REJECT_INVITE_IMAGE"));
		rejectAction.putValue(Action.NAME, "拒绝加入群");
		menu.add(rejectMenu);

		JMenuItem viewProfileMenu = new JMenuItem(profileAction);
		profileAction.putValue(Action.SMALL_ICON, SparkRes.getImageIcon("SMALL_PROFILE_IMAGE"));
		profileAction.putValue(Action.NAME, Res.getString("menuitem.view.profile"));
		menu.add(viewProfileMenu);

		// The menu opens at the mouse position, in the table's coordinates.
		menu.show(resultsTable, e.getX(), e.getY());
	}

	private final class UsersInfoTable extends Table {
		private static final long serialVersionUID = 6744301613258222898L;

		/**
		 * Single selection keeps at most one applicant selected at a time.
		 */
		UsersInfoTable(String[] headers) {
			super(headers);
			getColumnModel().setColumnMargin(0);
			setSelectionBackground(SELECTION_COLOR);
			setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			setRowSelectionAllowed(true);
		}
	}

	public void clearTable() {
		// Before the first showUsersFound call there is no table, so this does nothing.
		if (resultsTable != null) {
			resultsTable.clearTable();
		}
	}

	/**
	 * 房间JID
	 */
	public String getRoomJID() {
		return roomJID;
	}

	public void setRoomJID(String roomJID) {
		this.roomJID = roomJID;
	}

	/**
	 * 在表格中获取指定行列的值
	 */
	private String getColValueByName(int row, String colName) {
		String value = "";
		try {
			// The column is found by its header identifier and read through its model index, so
			// the cell is still found if the user drags columns. An unknown header or a bad row
			// raises an exception and gives "".
			TableColumn column = resultsTable.getColumn(colName);
			int col = column.getModelIndex();
			value = (String) resultsTable.getModel().getValueAt(row, col);
		} catch (Exception e1) {

		}
		return value;
	}
}
