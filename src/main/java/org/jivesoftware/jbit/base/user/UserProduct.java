package org.jivesoftware.jbit.base.user;

/**
 * A product the user belongs to: its id and nick.
 */
public class UserProduct {

	private String id;
	private String nick;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	/**
	 * Shown in the product combo box.
	 */
	public String toString() {
		return nick;
	}

}
