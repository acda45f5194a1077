/*
 * Shows the pending join applicants of one group room in a list. The constructor puts a result
 * browser inside a titled border. performSearch clears that browser and hands it the room JID. It
 * then fetches the applicant list on a background worker and, when the worker ends, either fills
 * the table or shows a no-results dialog. setRoomJID must be called before performSearch; ownerJID
 * is only stored and returned.
 */
package org.jivesoftware.spark.ui.conferences;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.jivesoftware.jbit.base.group.GroupApplicantIQ;
import org.jivesoftware.jbit.base.search.UserSearchPojo;
import org.jivesoftware.resource.Res;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.spark.util.SwingWorker;

public class RoomApplicantBrowser extends JPanel {
	private static final long serialVersionUID = -3536273128341310105L;

	private RoomApplicantResultBrowser searchResults;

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
	public RoomApplicantBrowser() {
		initQuestionForm();
		// initSearchResults must run before the add call below, since it is what creates
		// searchResults.
		initSearchResults();

		// Build UI
		setLayout(new GridBagLayout());

		// Grid row 2 with weight 1.0 in both directions lets the result list take all the panel's
		// spare space.
		add(searchResults, new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
	}

	private void initQuestionForm() {

	}

	private void initSearchResults() {
		searchResults = new RoomApplicantResultBrowser();
		searchResults.setBorder(BorderFactory.createTitledBorder("申请人列表"));
	}

	/**
	 * These header texts are also used as column identifiers: RoomApplicantResultBrowser looks up
	 * the account cell by COL_USERID, so the headers and that lookup must stay equal.
	 */
	public static final String COL_USERID = "账号";
	public static final String COL_USERNAME = "姓名";
	public static final String COL_USERTYPE = "类型";

	public void performSearch() {
		// Old rows are cleared at once, so stale applicants are not shown while the new request
		// runs.
		searchResults.clearTable();

		// The results browser sends its approve and reject requests for this room JID, so it must
		// get it before any menu action is used.
		searchResults.setRoomJID(roomJID);
		
		// construct does the network request away from the event thread, and finished then updates
		// the Swing components with its result.
		SwingWorker worker = new SwingWorker() {
			List<UserSearchPojo> userList;

			@Override
			public Object construct() {
				try {
					// With a null or empty room JID, no request is sent and userList stays null.
					// An XMPPException leaves it null too, so both cases end in the no-results
					// dialog.
					if (roomJID == null || roomJID.equals("")) {
						// do nothing
					} else {
						userList = GroupApplicantIQ.roomApplicantListRequest(roomJID);
					}
				} catch (XMPPException e) {
					// Ignore
				}
				return userList;
			}

			@Override
			public void finished() {
				// An empty but non-null list still goes to showUsersFound, which leaves a table
				// with headers and no rows.
				if (userList != null) {
					searchResults.showUsersFound(new String[] { COL_USERID, COL_USERNAME, COL_USERTYPE }, userList);
					// The layout is revalidated because the first showUsersFound call adds a new
					// scroll pane to the browser.
					searchResults.invalidate();
					searchResults.validate();
					searchResults.repaint();
				} else {
					JOptionPane.showMessageDialog(searchResults, Res.getString("message.no.results.found"), Res.getString("title.notification"), JOptionPane.ERROR_MESSAGE);
				}
			}
		};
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
