/*
 * Holds one chat message record as plain state with no behaviour of its own; callers fill it field
 * by field and read it back. Every accessor reads or writes exactly one field, so nothing is
 * validated or derived, and any value, including null, is stored as given.
 */
package org.jivesoftware.jbit.base.entity;

public class Message {

	private int id;
	private String user_id_from;
	private String user_id_to;
	/**
	 * Starts as an empty string rather than null, so a record whose setter was never called still
	 * returns "" from its getter; message_body and ask_respond_fdate follow the same rule.
	 */
	private String ask_respond_date="";
	private String message_user_name;
	/**
	 * Kept as an int here, while NotReadMessage stores its message_type as a String, so moving a
	 * value between the two classes needs a conversion.
	 */
	private int message_type;
	private String message_body="";
	/**
	 * Defaults to 0 when a record is built without calling setRead_only_flag.
	 */
	private int read_only_flag = 0;
	private String ask_respond_fdate="";
	private String message_to_nick;
	private String message_from_jid;
	private String message_to_jid;
	private String product_nick;
	public String getMessage_from_jid() {
		return message_from_jid;
	}
	public void setMessage_from_jid(String message_from_jid) {
		this.message_from_jid = message_from_jid;
	}
	public String getMessage_to_jid() {
		return message_to_jid;
	}
	public void setMessage_to_jid(String message_to_jid) {
		this.message_to_jid = message_to_jid;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getUser_id_from() {
		return user_id_from;
	}
	public void setUser_id_from(String user_id_from) {
		this.user_id_from = user_id_from;
	}
	public String getUser_id_to() {
		return user_id_to;
	}
	public void setUser_id_to(String user_id_to) {
		this.user_id_to = user_id_to;
	}
	public String getAsk_respond_date() {
		return ask_respond_date;
	}
	public void setAsk_respond_date(String ask_respond_date) {
		this.ask_respond_date = ask_respond_date;
	}
	public String getMessage_user_name() {
		return message_user_name;
	}
	public void setMessage_user_name(String message_user_name) {
		this.message_user_name = message_user_name;
	}
	public int getMessage_type() {
		return message_type;
	}
	public void setMessage_type(int message_type) {
		this.message_type = message_type;
	}
	public String getMessage_body() {
		return message_body;
	}
	public void setMessage_body(String message_body) {
		this.message_body = message_body;
	}
	public int getRead_only_flag() {
		return read_only_flag;
	}
	public void setRead_only_flag(int read_only_flag) {
		this.read_only_flag = read_only_flag;
	}
	public String getAsk_respond_fdate() {
		return ask_respond_fdate;
	}
	public void setAsk_respond_fdate(String ask_respond_fdate) {
		this.ask_respond_fdate = ask_respond_fdate;
	}
	public String getMessage_to_nick() {
		return message_to_nick;
	}
	public void setMessage_to_nick(String message_to_nick) {
		this.message_to_nick = message_to_nick;
	}
	public String getProduct_nick() {
		return product_nick;
	}
	public void setProduct_nick(String product_nick) {
		this.product_nick = product_nick;
	}
	

	
}
