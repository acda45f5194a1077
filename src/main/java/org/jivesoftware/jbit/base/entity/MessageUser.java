package org.jivesoftware.jbit.base.entity;

/**
 * A contact or group in the message manager tree: jid, name, gmloge (0 contact, 1 group, 2 answering teacher, 3 recent contact) and the name of the contact group it is listed under (typename).
 */
public class MessageUser {

	private String jid;
	private String name;
	private int gmloge;
	private String typename;
	public String getJid() {
		return jid;
	}
	public void setJid(String jid) {
		this.jid = jid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getGmloge() {
		return gmloge;
	}
	public void setGmloge(int gmloge) {
		this.gmloge = gmloge;
	}
	public String getTypename() {
		return typename;
	}
	public void setTypename(String typename) {
		this.typename = typename;
	}
}
