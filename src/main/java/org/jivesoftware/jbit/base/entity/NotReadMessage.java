/*
 * Holds one message record as plain fields with one getter and setter each and no logic between
 * them. Unlike Message, its date field is a java.util.Date and its type a String, and it adds
 * conference room, conference sender and offline fields.
 */
package org.jivesoftware.jbit.base.entity;

import java.util.Date;

public class NotReadMessage {

	private int id;
	private String user_id_from;
	private String user_id_to;
	private String message_user_name;
	private String conference_room;
	private String conference_from_user;
	public String getConference_from_user() {
		return conference_from_user;
	}
	public void setConference_from_user(String conference_from_user) {
		this.conference_from_user = conference_from_user;
	}
	/**
	 * The setter stores the given Date object itself, so later changes the caller makes to that
	 * object are seen through getAsk_respond_date.
	 */
	private Date ask_respond_date;
	private String message_type;
	private String message_body;
	/**
	 * Starts false until setIsOffline is called; the accessor pair is named
	 * getIsOffline/setIsOffline, so code that looks the property up by name must use that
	 * spelling.
	 */
	private boolean isOffline = false;
	private String product_nick;
	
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
	public Date getAsk_respond_date() {
		return ask_respond_date;
	}
	public void setAsk_respond_date(Date ask_respond_date) {
		this.ask_respond_date = ask_respond_date;
	}
	public String getMessage_type() {
		return message_type;
	}
	public void setMessage_type(String message_type) {
		this.message_type = message_type;
	}
	public String getMessage_body() {
		return message_body;
	}
	public void setMessage_body(String message_body) {
		this.message_body = message_body;
	}
	
	public boolean getIsOffline() {
		return isOffline;
	}
	public void setIsOffline(boolean isOffline) {
		this.isOffline = isOffline;
	}
	public String getConference_room() {
		return conference_room;
	}
	public void setConference_room(String conference_room) {
		this.conference_room = conference_room;
	}
	public String getProduct_nick() {
		return product_nick;
	}
	public void setProduct_nick(String product_nick) {
		this.product_nick = product_nick;
	}
	public String getMessage_user_name() {
		return message_user_name;
	}
	public void setMessage_user_name(String message_user_name) {
		this.message_user_name = message_user_name;
	}
	
	
	
}
