/*
 * Carries the values JbitProvider extracts from one jbit reply. Each reply fills at most one
 * result field, chosen by the section element it contains, and the rest stay null.
 */
package org.jivesoftware.jbit.base;

import java.util.List;

import org.jivesoftware.jbit.base.entity.MessageBeanEntity;
import org.jivesoftware.jbit.base.group.GroupUserPojo;
import org.jivesoftware.jbit.base.search.GroupSearchPojo;
import org.jivesoftware.jbit.base.search.UserSearchPojo;
import org.jivesoftware.jbit.base.user.UserPojo;
import org.jivesoftware.jbit.talkteacher.TalkTeacherPojo;
import org.jivesoftware.smack.packet.IQ;

public class JbitResponseIQ extends IQ {
	
	//课程列表
	private List<TalkTeacherPojo> teacherList;
	//课程室加入结果
	private String roomJoinMess;
	//群内用户列表
	private List<GroupUserPojo> groupUserList;
	//群搜索结果
	private List<GroupSearchPojo> groupSearchList;
	//用户搜索结果
	private List<UserSearchPojo> userSearchList;
	//群内留言
	private List<MessageBeanEntity> groupMessageList;
	//用户信息
	private UserPojo user;
	//群创建结果
	private String roomCreateMess;
	//群邀请/加入结果
	private String roomApplicantAuditMess;
	//用户图标是否最新
	private String userPic;
	
	/**
	 * Returns null: the object only holds values read by JbitProvider and has no child XML to
	 * send.
	 */
	public String getChildElementXML() {
		return null;
	}

	public List<TalkTeacherPojo> getTeacherList() {
		return teacherList;
	}

	public void setTeacherList(List<TalkTeacherPojo> teacherList) {
		this.teacherList = teacherList;
	}

	/**
	 * This is the first attribute of the last result element inside room_join, or null if the
	 * reply had none.
	 */
	public String getRoomJoinMess() {
		return roomJoinMess;
	}

	public void setRoomJoinMess(String roomJoinMess) {
		this.roomJoinMess = roomJoinMess;
	}

	public List<GroupUserPojo> getGroupUserList() {
		return groupUserList;
	}

	public void setGroupUserList(List<GroupUserPojo> groupUserList) {
		this.groupUserList = groupUserList;
	}

	public List<GroupSearchPojo> getGroupSearchList() {
		return groupSearchList;
	}

	public void setGroupSearchList(List<GroupSearchPojo> groupSearchList) {
		this.groupSearchList = groupSearchList;
	}

	/**
	 * Filled alike by search_users, room_join_result and room_invite_result replies, so the caller
	 * must know which request it sent to read the list correctly.
	 */
	public List<UserSearchPojo> getUserSearchList() {
		return userSearchList;
	}

	public void setUserSearchList(List<UserSearchPojo> userSearchList) {
		this.userSearchList = userSearchList;
	}

	/**
	 * The user arrives with its product list and room-owner map already filled from the children
	 * of the user element.
	 */
	public UserPojo getUser() {
		return user;
	}

	public void setUser(UserPojo user) {
		this.user = user;
	}

	public String getRoomCreateMess() {
		return roomCreateMess;
	}

	public void setRoomCreateMess(String roomCreateMess) {
		this.roomCreateMess = roomCreateMess;
	}

	public String getRoomApplicantAuditMess() {
		return roomApplicantAuditMess;
	}

	public void setRoomApplicantAuditMess(String roomApplicantAuditMess) {
		this.roomApplicantAuditMess = roomApplicantAuditMess;
	}

	public List<MessageBeanEntity> getGroupMessageList() {
		return groupMessageList;
	}

	public void setGroupMessageList(List<MessageBeanEntity> groupMessageList) {
		this.groupMessageList = groupMessageList;
	}

	/**
	 * Holds the first attribute of the pic element in a user_pic reply.
	 */
	public String getUserPic() {
		return userPic;
	}

	public void setUserPic(String userPic) {
		this.userPic = userPic;
	}
	
}
