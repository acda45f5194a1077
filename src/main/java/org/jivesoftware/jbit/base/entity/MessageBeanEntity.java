/*
 * Carries one row of chat history as plain private fields with getters and setters, used both for
 * server search results and for display rows. Each row sets only the fields its source knows. The
 * rest stay null, or 0 for selid.
 */
package org.jivesoftware.jbit.base.entity;

/**
 * One row of a chat history view: a message from the server (id, groupid, groupname, mgid 0 chat / 1 group, from, to, askrespnddate, body) or a display row (selid 1 heads a conversation named filename; date, time, messagename, body; err marks a failed search).
 */
public class MessageBeanEntity {

	private String id;
	private String groupid;
	private String groupname;
	private String mgid;
	private String from;
	private String to;
	private String askrespnddate;
	private String body;
	/**
	 * Defaults to 0. The transcript search sets 1 on the first row of each file's result list to
	 * mark where a conversation starts; later rows of that list keep 0.
	 */
	private int selid;
	private String selname;
	private String filename;
	private String date;
	private String time;
	private String messagename;
	/**
	 * Stays null on normal rows. The message manager does not show a search result whose first row
	 * has err equal to "err", and keeps the rows it showed before.
	 */
	private String err;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getGroupid() {
		return groupid;
	}
	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}
	public String getGroupname() {
		return groupname;
	}
	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}
	public String getMgid() {
		return mgid;
	}
	public void setMgid(String mgid) {
		this.mgid = mgid;
	}
	public String getFrom() {
		return from;
	}
	public void setFrom(String from) {
		this.from = from;
	}
	public String getTo() {
		return to;
	}
	public void setTo(String to) {
		this.to = to;
	}
	public String getAskrespnddate() {
		return askrespnddate;
	}
	public void setAskrespnddate(String askrespnddate) {
		this.askrespnddate = askrespnddate;
	}
	public String getBody() {
		return body;
	}
	public void setBody(String body) {
		this.body = body;
	}
	public int getSelid() {
		return selid;
	}
	public void setSelid(int selid) {
		this.selid = selid;
	}
	public void setSelname(String selname) {
		this.selname = selname;
	}
	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getMessagename() {
		return messagename;
	}
	public void setMessagename(String messagename) {
		this.messagename = messagename;
	}
	public String getErr() {
		return err;
	}
	public void setErr(String err) {
		this.err = err;
	}
}
