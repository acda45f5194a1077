package org.jivesoftware.jbit.base.search;

/**
 * A room of a search_rooms answer. roomService is the suffix that makes roomId a room JID.
 */
public class GroupSearchPojo {

	private String name;
	private String roomId;
	private String occupants;
	private String roomService;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRoomId() {
		return roomId;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public String getOccupants() {
		return occupants;
	}

	public void setOccupants(String occupants) {
		this.occupants = occupants;
	}

	public String getRoomService() {
		return roomService;
	}

	public void setRoomService(String roomService) {
		this.roomService = roomService;
	}

}
