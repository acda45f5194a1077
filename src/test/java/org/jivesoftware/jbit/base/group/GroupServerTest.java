/*
 * Exercises room search, join requests, applicant audit, invitations and room creation against the
 * stub server while logged in as jteacher. The tests share the stub's room state, so each one
 * checks its own before and after. Replies are strings; as asserted, "1" is success, "0" is
 * refusal or no such room, and "2" is a repeated join request.
 */
package org.jivesoftware.jbit.base.group;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.jbit.StubServerSession;
import org.jivesoftware.jbit.base.LocalPreferencesPlugin;
import org.jivesoftware.jbit.base.search.GroupSearchIQ;
import org.jivesoftware.jbit.base.search.GroupSearchPojo;
import org.jivesoftware.jbit.base.search.UserSearchPojo;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.spark.SparkManager;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The group jobs of a teacher (jteacher, pbdevj and pbsvrm) who owns javaroom. */
public class GroupServerTest {

	/**
	 * The room jteacher owns, the target for audits and invitations.
	 */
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

	/**
	 * The full JID with resource from the live connection, used as the requester.
	 */
	private static String me() {
		return SparkManager.getConnection().getUser();
	}

	/**
	 * Unlike the sorted helper in JbitServerTest, this keeps the server's order and the full bare
	 * JIDs.
	 */
	private static List<String> ids(List<UserSearchPojo> users) {
		List<String> ids = new ArrayList<String>();
		for (UserSearchPojo u : users) {
			ids.add(u.getJid());
		}
		return ids;
	}

	/** A room as GroupSearchResultUI shows it and builds its JID. */
	private static String room(String name) throws XMPPException {
		// The search is limited to the session's current product ids, and exactly one match is
		// required; the room JID is the roomId with roomService appended, e.g. "svrmroom" plus
		// "@conference.localhost".
		List<GroupSearchPojo> rooms = GroupSearchIQ.getGroupSearchList(name, LocalPreferencesPlugin.getCurProductId());
		assertEquals(1, rooms.size());
		return rooms.get(0).getName() + " " + rooms.get(0).getOccupants() + " " + rooms.get(0).getRoomId() + rooms.get(0).getRoomService();
	}

	@Test
	public void searchAndAskToJoin() throws XMPPException {
		// pbsvrm is one of the teacher's products, pbdeva (游戏开发群) is not
		assertEquals(0, GroupSearchIQ.getGroupSearchList("游戏", LocalPreferencesPlugin.getCurProductId()).size());
		assertEquals("运维交流群 2 svrmroom@conference.localhost", room("运维"));
		// The first request succeeds with "1", a repeat for the same room gives "2", and an
		// unknown room gives "0".
		assertEquals("1", GroupIQ.joinRoomRequest("svrmroom@conference.localhost", me()));
		assertEquals("2", GroupIQ.joinRoomRequest("svrmroom@conference.localhost", me()));
		assertEquals("0", GroupIQ.joinRoomRequest("noroom@conference.localhost", me()));
	}

	@Test
	public void applicantsApprovedAndRejected() throws XMPPException {
		// jstudent3 applies too (the request names the applicant)
		assertEquals("1", GroupIQ.joinRoomRequest(ROOM, "jstudent3@localhost/pbtalk"));
		assertEquals("[jstudent2@localhost, jstudent3@localhost]", ids(GroupApplicantIQ.roomApplicantListRequest(ROOM)).toString());
		// Each pending applicant is audited once with "1" or "2"; a second audit of jstudent3
		// returns "0" because nothing is pending, and the list is then empty.
		assertEquals("1", GroupApplicantIQ.roomApplicantAuditRequest(ROOM, "jstudent2@localhost", "1"));
		assertEquals("1", GroupApplicantIQ.roomApplicantAuditRequest(ROOM, "jstudent3@localhost", "2"));
		assertEquals("0", GroupApplicantIQ.roomApplicantAuditRequest(ROOM, "jstudent3@localhost", "1"));
		assertEquals("[]", ids(GroupApplicantIQ.roomApplicantListRequest(ROOM)).toString());
	}

	@Test
	public void inviteListAndInvite() throws XMPPException {
		String me = SparkManager.getSessionManager().getJID();
		String products = LocalPreferencesPlugin.getCurProductId();
		// Candidates are filtered by a name fragment and by the current products: 吴 finds
		// sstudent1, and 刘 finds nobody.
		assertEquals("[sstudent1@localhost]", ids(GroupApplicantIQ.roomInviteListRequest(ROOM, me, "吴", products)).toString());
		// a pbdeva student is not offered for the teacher's products
		assertEquals("[]", ids(GroupApplicantIQ.roomInviteListRequest(ROOM, me, "刘", products)).toString());
		// An audit with "3" is the invite step here; repeating it returns "0", and the invited
		// user no longer appears as a candidate.
		assertEquals("1", GroupApplicantIQ.roomApplicantAuditRequest(ROOM, "sstudent1@localhost", "3"));
		assertEquals("0", GroupApplicantIQ.roomApplicantAuditRequest(ROOM, "sstudent1@localhost", "3"));
		assertEquals("[]", ids(GroupApplicantIQ.roomInviteListRequest(ROOM, me, "吴", products)).toString());
	}

	@Test
	public void createdRoomIsFound() throws XMPPException {
		// Creating with the same room id a second time returns "0", even with a different
		// description; the new room is then found with 1 occupant.
		assertEquals("1", GroupCreateIQ.createRoomRequest("答疑新群", "新建的群", "newroom", me()));
		assertEquals("0", GroupCreateIQ.createRoomRequest("答疑新群", "同一个群号", "newroom", me()));
		assertEquals("答疑新群 1 newroom@conference.localhost", room("新群"));
	}
}
