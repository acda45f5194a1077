/*
 * Holds one user entry of a search or room answer as five independent string fields, which callers
 * fill through the setters and read through the getters; nothing is validated or derived.
 */
package org.jivesoftware.jbit.base.search;

/**
 * A user of a search_users, room_join_result or room_invite_result answer.
 */
public class UserSearchPojo {

	/**
	 * Every field stays null until its setter runs, and the setters store null or empty values as
	 * given.
	 */
	private String jid;
	private String realName;
	private String group;
	private String type;
	private String gameNickName;

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getGameNickName() {
		return gameNickName;
	}

	public void setGameNickName(String gameNickName) {
		this.gameNickName = gameNickName;
	}

}
