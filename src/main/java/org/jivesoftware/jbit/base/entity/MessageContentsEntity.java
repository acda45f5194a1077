/*
 * Pairs a contents string with a date string; both start as empty strings, so the getters return
 * "" rather than null until set.
 */
package org.jivesoftware.jbit.base.entity;

public class MessageContentsEntity {
	private String teachercontents="";
	private String teacherdate="";
	public String getTeachercontents() {
		return teachercontents;
	}
	public void setTeachercontents(String teachercontents) {
		this.teachercontents = teachercontents;
	}
	public String getTeacherdate() {
		return teacherdate;
	}
	public void setTeacherdate(String teacherdate) {
		this.teacherdate = teacherdate;
	}

}
