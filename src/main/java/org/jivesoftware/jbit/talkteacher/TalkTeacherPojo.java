package org.jivesoftware.jbit.talkteacher;

/**
 * A teacher of the teacher_list answer: name and jid, in that attribute order.
 */
public class TalkTeacherPojo {

	private String name;
	private String jid;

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

}
