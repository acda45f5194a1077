package org.jivesoftware.jbit.base.group;

/**
 * A user of a room_users answer: name, jid, type and affiliation, in that attribute order.
 */
public class GroupUserPojo {

	private String name;
	private String jid;
	private String type;
	private String affiliation;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAffiliation() {
		return affiliation;
	}

	public void setAffiliation(String affiliation) {
		this.affiliation = affiliation;
	}

}
