/*
 * Parses a jbit IQ reply into a JbitResponseIQ by walking the pull parser's events in a single
 * loop. A section element such as teacher_list, room_users or user_type sets resultType and
 * usually starts a fresh list. Later start tags are read only as children of the section named in
 * resultType, and their fields are taken by attribute position, so the server's attribute order is
 * part of the format. An end tag that matches the section, or the end of response, copies the
 * gathered value onto the IQ and stops the loop, leaving the parser on that end tag.
 */
package org.jivesoftware.jbit.base;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.jbit.base.entity.MessageBeanEntity;
import org.jivesoftware.jbit.base.group.GroupUserPojo;
import org.jivesoftware.jbit.base.search.GroupSearchPojo;
import org.jivesoftware.jbit.base.search.UserSearchPojo;
import org.jivesoftware.jbit.base.user.UserPojo;
import org.jivesoftware.jbit.base.user.UserProduct;
import org.jivesoftware.jbit.talkteacher.TalkTeacherPojo;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class JbitProvider implements IQProvider {
	
	/**
	 * A section that never appears leaves its field null on the returned IQ, while a section with
	 * no children yields an empty list rather than null. For example, <room_users><user name jid
	 * type affiliation/></room_users> goes like this: the room_users start tag sets resultType and
	 * a new list, and the user start tag adds one GroupUserPojo from attributes 0 to 3. The user
	 * end tag matches nothing, and the room_users end tag stores the list and ends the loop.
	 */
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		JbitResponseIQ iq = new JbitResponseIQ();
		// Empty rather than null, so the equals checks below can run before any section has been
		// seen.
		String resultType = "";
		
		List<TalkTeacherPojo> teacherList = null;
		String roomJoinMess = null;
		List<GroupUserPojo> groupUserList = null;
		List<GroupSearchPojo> groupSearchList = null;
		List<UserSearchPojo> userSearchList = null;
		List<MessageBeanEntity> groupMessageList = null;
		UserPojo userPojo = null;
		String roomCreateMess = null;
		String roomApplicantAuditMess = null;
		
		boolean done = false;
		while (!done) {
			int eventType = parser.next();
			
			if (eventType == XmlPullParser.START_TAG) {			
				//check the result information
				if (parser.getName().equals("teacher_list")) {
					resultType = "teacher_list";
					teacherList = new ArrayList<TalkTeacherPojo>();
					
					// Skips the remaining checks for this tag, which is already fully handled as a
					// section start.
					continue;
				} else if (resultType.equals("teacher_list") && parser.getName().equals("teacher")) {
					TalkTeacherPojo teacher = new TalkTeacherPojo();
					teacher.setName(parser.getAttributeValue(0));
					teacher.setJid(parser.getAttributeValue(1));
					
					teacherList.add(teacher);
				}
				
				if (parser.getName().equals("user_pic")) {
					resultType = "user_pic";
					
					continue;
				} else if (resultType.equals("user_pic") && parser.getName().equals("pic")) {
					// The pic start tag ends the loop at once, so nothing after it in the reply is
					// read.
					iq.setUserPic(parser.getAttributeValue(0));
					done = true;
				}
				
				if (parser.getName().equals("room_join")) {
					resultType = "room_join";
				}
				
				// The first attribute of a result element is taken as the join message; if several
				// result elements appear, the last one wins.
				if (resultType.equals("room_join") && parser.getName().equals("result")) {
					roomJoinMess = parser.getAttributeValue(0);
				}
				
				if (parser.getName().equals("room_users")) {
					resultType = "room_users";
					groupUserList = new ArrayList<GroupUserPojo>();
					
					continue;
				} else if (resultType.equals("room_users") && parser.getName().equals("user")) {
					GroupUserPojo user = new GroupUserPojo();
					user.setName(parser.getAttributeValue(0));
					user.setJid(parser.getAttributeValue(1));
					user.setType(parser.getAttributeValue(2));
					user.setAffiliation(parser.getAttributeValue(3));
					
					groupUserList.add(user);
				}
				
				if (parser.getName().equals("search_rooms")) {
					resultType = "search_rooms";
					groupSearchList = new ArrayList<GroupSearchPojo>();
					
					continue;
				} else if (resultType.equals("search_rooms") && parser.getName().equals("room")) {
					GroupSearchPojo group = new GroupSearchPojo();
					group.setName(parser.getAttributeValue(0));
					group.setRoomId(parser.getAttributeValue(1));
					group.setOccupants(parser.getAttributeValue(2));
					group.setRoomService(parser.getAttributeValue(3));
					
					groupSearchList.add(group);
				}
				
				if (parser.getName().equals("search_users")) {
					resultType = "search_users";
					userSearchList = new ArrayList<UserSearchPojo>();
					
					continue;
				} else if (resultType.equals("search_users") && parser.getName().equals("user")) {
					UserSearchPojo user = new UserSearchPojo();
					user.setJid(parser.getAttributeValue(0));
					user.setRealName(parser.getAttributeValue(1));
					user.setGroup(parser.getAttributeValue(2));
					user.setType(parser.getAttributeValue(3));
					user.setGameNickName(parser.getAttributeValue(4));
					
					userSearchList.add(user);
				}
				
				if (parser.getName().equals("user_type")) {
					resultType = "user_type";
					userPojo = new UserPojo();
					
					continue;
				} else if (resultType.equals("user_type") && parser.getName().equals("user")) {
					// Attributes 0 to 9 are read in fixed order; 8 and 9 are also stored globally
					// just below.
					userPojo.setRealname(parser.getAttributeValue(0));
					userPojo.setGroup(parser.getAttributeValue(1));
					userPojo.setUserType(parser.getAttributeValue(2));
					userPojo.setRole(parser.getAttributeValue(3));
					userPojo.setWisdom(parser.getAttributeValue(4));
					userPojo.setQuality(parser.getAttributeValue(5));
					userPojo.setPeas(parser.getAttributeValue(6));
					userPojo.setGameNickName(parser.getAttributeValue(7));
					userPojo.setXMPPDomain(parser.getAttributeValue(8));
					userPojo.setRoomService(parser.getAttributeValue(9));
					
					// This publishes the domain and room service to GlobalSingleUtil for the rest
					// of the client, as a side effect of parsing.
					GlobalSingleUtil.getInstance().setXMPPDomain(parser.getAttributeValue(8));
					GlobalSingleUtil.getInstance().setRoomService(parser.getAttributeValue(9));
				} 
				// Product and room elements must come before the closing user tag, because that
				// end tag finishes the user_type section.
				if (resultType.equals("user_type") && parser.getName().equals("product")) {
					UserProduct product = new UserProduct();
					product.setId(parser.getAttributeValue(0));
					product.setNick(parser.getAttributeValue(1));
					userPojo.getProductList().add(product);
				}
				if (resultType.equals("user_type") && parser.getName().equals("room")) {
					// Maps attribute 1 to attribute 0 in the user's room-owner map; a repeated
					// attribute 1 replaces the earlier entry.
					userPojo.getRoomOwner().put(parser.getAttributeValue(1), parser.getAttributeValue(0));
				}
				
				if (parser.getName().equals("room_create")) {
					resultType = "room_create";
					
					continue;
				} else if (resultType.equals("room_create") && parser.getName().equals("result")) {
					roomCreateMess = parser.getAttributeValue(0);
				}
				
				if (parser.getName().equals("room_join_result")) {
					resultType = "room_join_result";
					// Reuses userSearchList, so room_join_result and room_invite_result replies
					// come back through the same getter as search_users.
					userSearchList = new ArrayList<UserSearchPojo>();
					
					continue;
				} else if (resultType.equals("room_join_result") && parser.getName().equals("user")) {
					UserSearchPojo user = new UserSearchPojo();
					user.setJid(parser.getAttributeValue(0));
					user.setRealName(parser.getAttributeValue(1));
					user.setGroup(parser.getAttributeValue(2));
					user.setType(parser.getAttributeValue(3));
					user.setGameNickName(parser.getAttributeValue(4));
					
					userSearchList.add(user);
				}
				
				if (parser.getName().equals("room_invite_result")) {
					resultType = "room_invite_result";
					userSearchList = new ArrayList<UserSearchPojo>();
					
					continue;
				} else if (resultType.equals("room_invite_result") && parser.getName().equals("user")) {
					UserSearchPojo user = new UserSearchPojo();
					user.setJid(parser.getAttributeValue(0));
					user.setRealName(parser.getAttributeValue(1));
					user.setGroup(parser.getAttributeValue(2));
					user.setType(parser.getAttributeValue(3));
					user.setGameNickName(parser.getAttributeValue(4));
					
					userSearchList.add(user);
				}
				
				if (parser.getName().equals("room_join_audit")) {
					resultType = "room_join_audit";
					
					continue;
				} else if (resultType.equals("room_join_audit") && parser.getName().equals("result")) {
					// The first attribute of the result element inside room_join_audit becomes
					// roomApplicantAuditMess.
					roomApplicantAuditMess = parser.getAttributeValue(0);
				}
				
				if (parser.getName().equals("message_manage")) {
					resultType = "message_manage";
					groupMessageList = new ArrayList<MessageBeanEntity>();
					
					continue;
				} else if (resultType.equals("message_manage") && parser.getName().equals("teachercontents")) {
					MessageBeanEntity message = new MessageBeanEntity();
					
					message.setGroupname(parser.getAttributeValue(0));
					message.setGroupid(parser.getAttributeValue(1));
					message.setId(parser.getAttributeValue(2));
					message.setMgid(parser.getAttributeValue(3));
					message.setFrom(parser.getAttributeValue(4));
					message.setTo(parser.getAttributeValue(5));
					message.setAskrespnddate(parser.getAttributeValue(6));
					message.setBody(parser.getAttributeValue(7));
					
					groupMessageList.add(message);
				}
			} else if (eventType == XmlPullParser.END_TAG) {			
				if (resultType.equals("teacher_list") && parser.getName().equals("teacher_list")) {
					iq.setTeacherList(teacherList);
					done = true;
				}
				if (resultType.equals("room_join") && parser.getName().equals("room_join")) {
					iq.setRoomJoinMess(roomJoinMess);
					done = true;
				}
				if (resultType.equals("room_users") && parser.getName().equals("room_users")) {
					iq.setGroupUserList(groupUserList);
					done = true;
				}
				if (resultType.equals("search_rooms") && parser.getName().equals("search_rooms")) {
					iq.setGroupSearchList(groupSearchList);
					done = true;
				}
				if (resultType.equals("search_users") && parser.getName().equals("search_users")) {
					iq.setUserSearchList(userSearchList);
					done = true;
				}
				// The user_type section ends at the end of user rather than of user_type, so only
				// the first user element is parsed.
				if (resultType.equals("user_type") && parser.getName().equals("user")) {
					iq.setUser(userPojo);
					done = true;
				}
				if (resultType.equals("room_create") && parser.getName().equals("room_create")) {
					iq.setRoomCreateMess(roomCreateMess);
					done = true;
				}
				if (resultType.equals("room_join_result") && parser.getName().equals("room_join_result")) {
					iq.setUserSearchList(userSearchList);
					done = true;
				}
				if (resultType.equals("room_invite_result") && parser.getName().equals("room_invite_result")) {
					iq.setUserSearchList(userSearchList);
					done = true;
				}
				if (resultType.equals("room_join_audit") && parser.getName().equals("room_join_audit")) {
					iq.setRoomApplicantAuditMess(roomApplicantAuditMess);
					done = true;
				}
				// The end of response stops the loop even when no section matched, so an unknown
				// or empty reply returns an IQ with no result fields set.
				if (parser.getName().equals("response")) {
					done = true;
				}
				if (resultType.equals("message_manage") && parser.getName().equals("message_manage")) {
					iq.setGroupMessageList(groupMessageList);
					done = true;
				}
			}
		}
		return iq;
	}

}
