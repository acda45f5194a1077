/*
 * Shows user search results in a single-selection table and offers chat, add-contact and profile
 * actions on a row. showUsersFound builds the table and its mouse handlers on the first call and
 * only clears rows on later calls. It then fills rows whose column count depends on the current
 * product. A double-click or popup item reads the row's account and name cells by header name
 * through getColValueByName, builds a JID with the XMPP domain and hands it to the chat manager,
 * roster dialog or vCard manager.
 */
package org.jivesoftware.jbit.base.search;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;

import org.jivesoftware.jbit.base.GlobalSingleUtil;
import org.jivesoftware.jbit.base.LocalPreferencesPlugin;
import org.jivesoftware.resource.Default;
import org.jivesoftware.resource.Res;
import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.component.Table;
import org.jivesoftware.spark.ui.RosterDialog;
import org.jivesoftware.sparkimpl.profile.VCardManager;

/**
 * 用户搜索结果列队UI
 *  
 * 
 */
public class UserSearchResultUI extends JPanel {
	
	private static final long serialVersionUID = -4269792041986868149L;
	
	/**
	 * Created lazily by showUsersFound and null until the first search, which clearTable checks
	 * for.
	 */
	private UsersInfoTable resultsTable;

	public UserSearchResultUI() {
		setLayout(new BorderLayout());
	}

	// 显示搜索结果
	public void showUsersFound(String[] columnName,List<UserSearchPojo> userList) {

		// Headers are fixed by the first call; columnName passed later is ignored because the
		// existing table is reused.
		if (resultsTable == null) {
			// Build table
			resultsTable = new UsersInfoTable(columnName);

			final JScrollPane scrollPane = new JScrollPane(resultsTable);
			scrollPane.getViewport().setBackground(Color.white);
			add(scrollPane, BorderLayout.CENTER);

			resultsTable.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					// Uses the selected row rather than the click point; -1 means nothing is
					// selected.
					if (e.getClickCount() == 2) {
						int row = resultsTable.getSelectedRow();
						if (row != -1) {
							openChatRoom(row);
						}
					}
				}

				@Override
				public void mouseReleased(MouseEvent e) {
					// Checked on both press and release because the popup trigger fires on one or
					// the other depending on the platform.
					checkPopup(e);
				}

				@Override
				public void mousePressed(MouseEvent e) {
					checkPopup(e);
				}
			});
		}
		else {
			resultsTable.clearTable();
		}

		//根据产品不同,显示不同的列队
		if(LocalPreferencesPlugin.getCurProduct().equals("pbdeva")){
			for (final UserSearchPojo user : userList) {
				final String[] obj = new String[5];
				// The first cell holds only the node part of the JID, which the actions later join
				// with the XMPP domain.
				obj[0] = StringUtils.parseName(user.getJid());
				obj[1] = user.getRealName();
				obj[2] = user.getGameNickName();
				obj[3] = user.getGroup();
				obj[4] = user.getType();
				resultsTable.getTableModel().addRow(obj);
			}
		}else if(LocalPreferencesPlugin.getCurProduct().equals("pbdevj")){
			for (final UserSearchPojo user : userList) {
				final String[] obj = new String[4];
				obj[0] = StringUtils.parseName(user.getJid());
				obj[1] = user.getRealName();
				obj[2] = user.getGroup();
				obj[3] = user.getType();
				resultsTable.getTableModel().addRow(obj);
			}
		}else if(LocalPreferencesPlugin.getCurProduct().equals("pbsvrm")){
			for (final UserSearchPojo user : userList) {
				final String[] obj = new String[4];
				obj[0] = StringUtils.parseName(user.getJid());
				obj[1] = user.getRealName();
				obj[2] = user.getGroup();
				obj[3] = user.getType();
				resultsTable.getTableModel().addRow(obj);
			}
		}
	}

	
	/**
	 * Displays a popup menu for operations on a search result row.
	 *
	 * @param e the MouseEvent to check.
	 */
	private void checkPopup(MouseEvent e) {
		if (!e.isPopupTrigger()) {
			return;
		}

		// The popup uses the row under the pointer, which may differ from the selected row.
		final int row = resultsTable.rowAtPoint(e.getPoint());
		if (row == -1) {
			return;
		}

		JPopupMenu menu = new JPopupMenu();

		// Construct Actions for this menu.
		Action addContactAction = new AbstractAction() {
			private static final long serialVersionUID = 9155517637121678315L;

			public void actionPerformed(ActionEvent e) {
				RosterDialog dialog = new RosterDialog();
				// Here the account cell is used unescaped, while chat and profile escape it with
				// escapeNode.
				String jid = getColValueByName(row, "账号") + "@" + GlobalSingleUtil.getInstance().getXMPPDomain();
				String nickname = getColValueByName(row, "姓名");
				dialog.setDefaultNickname(nickname);
				dialog.setDefaultJID(jid);
				dialog.showRosterDialog();
			}
		};

		Action chatAction = new AbstractAction() {
			private static final long serialVersionUID = 4666803417426985117L;

			public void actionPerformed(ActionEvent e) {
				openChatRoom(row);
			}
		};

		Action profileAction = new AbstractAction() {
			private static final long serialVersionUID = -7512464827932429454L;

			public void actionPerformed(ActionEvent e) {
				VCardManager vcardSupport = SparkManager.getVCardManager();
				String jid = StringUtils.escapeNode(getColValueByName(row, "账号")) + "@" + GlobalSingleUtil.getInstance().getXMPPDomain();
				vcardSupport.viewProfile(jid, SparkManager.getWorkspace());
			}
		};

		// Add as contact appears only when ADD_CONTACT_DISABLED is false in the defaults.
		if (!Default.getBoolean("ADD_CONTACT_DISABLED")) {
			// Add as Contact Menu
			JMenuItem addAsContact = new JMenuItem(addContactAction);
			addContactAction.putValue(Action.SMALL_ICON, SparkRes.getImageIcon("SMALL_ADD_IMAGE"));
			addContactAction.putValue(Action.NAME, Res.getString("menuitem.add.as.contact"));
			menu.add(addAsContact);
		}

		// Chat Menu
		JMenuItem chatMenu = new JMenuItem(chatAction);
		chatAction.putValue(Action.SMALL_ICON, SparkRes.getImageIcon("SMALL_MESSAGE_IMAGE"));
		chatAction.putValue(Action.NAME, Res.getString("menuitem.chat"));
		menu.add(chatMenu);

		// View Profile Menu
		JMenuItem viewProfileMenu = new JMenuItem(profileAction);
		profileAction.putValue(Action.SMALL_ICON, SparkRes.getImageIcon("SMALL_PROFILE_IMAGE"));
		profileAction.putValue(Action.NAME, Res.getString("menuitem.view.profile"));
		menu.add(viewProfileMenu);

		menu.show(resultsTable, e.getX(), e.getY());

	}

	private final class UsersInfoTable extends Table {

		private static final long serialVersionUID = 6744301613258222898L;
		
		UsersInfoTable(String[] headers) {
			super(headers);
			getColumnModel().setColumnMargin(0);
			setSelectionBackground(SELECTION_COLOR);
			setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			setRowSelectionAllowed(true);
		}
		
	}

	private void openChatRoom(int row) {
		// The account cell is escaped and joined with the domain, e.g. account bob gives "bob@"
		// followed by the domain.
		String jid =  StringUtils.escapeNode(getColValueByName(row, "账号")) + "@" + GlobalSingleUtil.getInstance().getXMPPDomain();
		String nickname = getColValueByName(row, "姓名");
		SparkManager.getChatManager().activateChat(jid, nickname);
	}

	// 获取列值
	private String getColValueByName(int row, String colName) {
		// Returns an empty string when the header is missing or the cell is not a String, because
		// getColumn or the cast throws and the exception is swallowed; using the model index keeps
		// the lookup right after columns are dragged.
		String value = "";
		try {
			TableColumn column = resultsTable.getColumn(colName);
			int col = column.getModelIndex();
			value = (String) resultsTable.getModel().getValueAt(row, col);
		} catch (Exception e1) {
		}
		return value;
	}

	// 清除队列
	public void clearTable() {
		// Does nothing before the first search has built the table.
		if (resultsTable != null) {
			resultsTable.clearTable();
		}
	}
}
