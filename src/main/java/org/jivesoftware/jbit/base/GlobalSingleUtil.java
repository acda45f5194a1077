/*
 * Holds session-wide strings in one eagerly created shared instance that callers reach through
 * getInstance. JbitProvider fills the XMPP domain and room service from a user_type reply. The
 * values start as null and are plain fields with no synchronization.
 */
package org.jivesoftware.jbit.base;

public class GlobalSingleUtil {
	private static GlobalSingleUtil instance = new GlobalSingleUtil();
	
	private String friendGroupName;
	
	private String xmppDomain;
	private String roomService;
	
	private GlobalSingleUtil() {}
	
	public static GlobalSingleUtil getInstance() {
		if (instance == null)
			instance = new GlobalSingleUtil();
		
		return instance;
	}

	public String getFriendGroupName() {
		return friendGroupName;
	}

	public void setFriendGroupName(String friendGroupName) {
		this.friendGroupName = friendGroupName;
	}

	public String getXMPPDomain() {
		return xmppDomain;
	}

	public void setXMPPDomain(String domain) {
		xmppDomain = domain;
	}

	public String getRoomService() {
		return roomService;
	}

	public void setRoomService(String roomService) {
		this.roomService = roomService;
	}

}
