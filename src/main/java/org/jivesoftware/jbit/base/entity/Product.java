package org.jivesoftware.jbit.base.entity;

/**
 * A product of product.xml: id, nick, name and noticeip.
 */
public class Product {

	private String id;
	private String nick;
	private String name;
	private String noticeip;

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNoticeip() {
		return noticeip;
	}

	public void setNoticeip(String noticeip) {
		this.noticeip = noticeip;
	}

	/**
	 * The update server's address is the product's noticeip.
	 */
	public String getDownloadURL() {
		return noticeip;
	}

}
