/*
 * Finds users who can be invited to one group room. The panel stacks a condition form, a search
 * button and a result list. performSearch reads the name field, plus a product choice where the
 * form has one, and queries the invitable users on a background worker. It then fills the result
 * browser or shows a no-results dialog. setRoomJID must be called first; ownerJID is only stored.
 */
package org.jivesoftware.spark.ui.conferences;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jivesoftware.jbit.base.LocalPreferencesPlugin;
import org.jivesoftware.jbit.base.group.GroupApplicantIQ;
import org.jivesoftware.jbit.base.search.UserSearchPojo;
import org.jivesoftware.jbit.base.user.UserProduct;
import org.jivesoftware.resource.Res;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.util.ResourceUtils;
import org.jivesoftware.spark.util.SwingWorker;

public class RoomInviteBrowser extends JPanel {
	private static final long serialVersionUID = -3536273128341310105L;

	private RoomInviteResultBrowser searchResults;
	private RoomInviteConditionUI searchForm;

	/**
	 * 群JID
	 */
	private String roomJID;
	/**
	 * 群主JID
	 */
	private String ownerJID;

	/**
	 * Default Constructor
	 */
	public RoomInviteBrowser() {
		// Both the form and the results must exist before the constructor adds them to the layout
		// below.
		initQuestionForm();
		initSearchResults();

		// Build UI
		setLayout(new GridBagLayout());
		// The form sits in row 0 and the button in row 1, right-aligned. The results take row 2
		// and all the spare vertical space.
		add(searchForm, new GridBagConstraints(0, 0, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		// Add Search Button
		JButton searchButton = new JButton();
		ResourceUtils.resButton(searchButton, Res.getString("button.search"));
		add(searchButton, new GridBagConstraints(0, 1, 3, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		searchButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Each click starts a new background search with the current form values.
				performSearch();
			}
		});
		add(searchResults, new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
	}

	private void initQuestionForm() {
		searchForm = new RoomInviteConditionUI();
		searchForm.setBorder(BorderFactory.createTitledBorder("邀请人查询"));
	}

	private void initSearchResults() {
		searchResults = new RoomInviteResultBrowser();
		searchResults.setBorder(BorderFactory.createTitledBorder("邀请人列表"));
	}

	/**
	 * These header names are passed to the result browser with each result list.
	 */
	public static final String COL_USERID = "账号";
	public static final String COL_USERNAME = "姓名";
	public static final String COL_USERTYPE = "类型";

	public void performSearch() {
		// Old results are cleared before the request, so they do not stay on screen during a new
		// search.
		searchResults.clearTable();

		searchResults.setRoomJID(roomJID);
		
		SwingWorker worker = new SwingWorker() {
			List<UserSearchPojo> userList;

			@Override
			public Object construct() {
				try {
					// With no room JID, no request is sent, userList stays null, and finished
					// shows the no-results dialog.
					if (roomJID == null || roomJID.equals("")) {
						// do nothing
					} else {
						// 获取查询条件，调用 roomInviteListRequest
						String realName = ((JTextField) searchForm.getComponent("realName")).getText();

						// For the product "pbdevj", the product id starts as the current product
						// id. The name filter comes from the form field stored under the key
						// "realName".
						if (LocalPreferencesPlugin.getCurProduct().equals("pbdevj")) {
							String productId = LocalPreferencesPlugin.getCurProductId();
							
							if (SparkManager.getSessionManager().getUserPojo().getUserType().equals("teacher")) {
								// The form adds the "productId" combo only for "pbdevj" users
								// whose type is "teacher", which is the same check made here, so
								// the combo exists in this branch.
								UserProduct selectedProduct = (UserProduct) ((JComboBox) searchForm.getComponent("productId")).getSelectedItem();
								// The default entry has an empty id and keeps the current product
								// id; any other entry replaces it with the chosen product's id.
								if (!selectedProduct.getId().equals("")) {
									productId = selectedProduct.getId();
								}

								// The request carries the room, the logged-in user's JID, the name
								// filter and the chosen product id.
								userList = GroupApplicantIQ.roomInviteListRequest(roomJID, SparkManager.getSessionManager().getJID(), realName, productId);
							}
						} else {
							// Other products offer no product choice and always search within the
							// current product id.
							userList = GroupApplicantIQ.roomInviteListRequest(roomJID, SparkManager.getSessionManager().getJID(), realName, LocalPreferencesPlugin.getCurProductId());
						}
					}
				} catch (XMPPException e) {
					// Ignore
				}
				return userList;
			}

			@Override
			public void finished() {
				// An empty but non-null list still fills the table with headers and no rows.
				if (userList != null) {
					searchResults.showUsersFound(new String[] { COL_USERID, COL_USERNAME, COL_USERTYPE }, userList);
					// The layout is revalidated because the first fill adds a new scroll pane to
					// the result browser.
					searchResults.invalidate();
					searchResults.validate();
					searchResults.repaint();
				} else {
					JOptionPane.showMessageDialog(searchResults, Res.getString("message.no.results.found"), Res.getString("title.notification"), JOptionPane.ERROR_MESSAGE);
				}
			}
		};
		// start runs construct in the background; finished then updates the UI when it completes.
		worker.start();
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
	 * 群主JID
	 */
	public String getOwnerJID() {
		return ownerJID;
	}

	public void setOwnerJID(String ownerJID) {
		this.ownerJID = ownerJID;
	}
}
