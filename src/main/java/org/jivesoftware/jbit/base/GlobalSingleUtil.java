package org.jivesoftware.jbit.base;

/**
 * Process-wide holder of shared values; JbitProvider sets the XMPP domain and room service from a
 * user_type response.
 */
public class GlobalSingleUtil {
	private static GlobalSingleUtil instance = new GlobalSingleUtil();
	
	private String friendGroupName;
	
	private String XMPPDomain;
	private String RoomService;
	
	private GlobalSingleUtil() {}
	
	public static GlobalSingleUtil getInstance() {
		// The field is set at class load and is private, so this branch never runs.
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
		return XMPPDomain;
	}

	public void setXMPPDomain(String domain) {
		XMPPDomain = domain;
	}

	public String getRoomService() {
		return RoomService;
	}

	public void setRoomService(String roomService) {
		RoomService = roomService;
	}

}
