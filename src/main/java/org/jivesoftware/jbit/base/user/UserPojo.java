/*
 * Holds a user's profile as plain string properties, plus a map of room owners and a list of
 * products. The constructor creates empty collections, so those two getters return non-null values
 * until a setter replaces them with the caller's collection. containRole treats the role string as
 * a comma-separated list of role ids.
 */
package org.jivesoftware.jbit.base.user;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserPojo {
	private String realname;
	private String group;
	private String role;
	private String wisdom;
	private String quality;
	private String peas;

	private String gameNickName;
	private String	userType;
	
	/**
	 * Starts as an empty HashMap. setRoomOwner replaces the reference itself, so passing null
	 * makes getRoomOwner return null.
	 */
	private Map<String, String>	roomOwner;
	private String							xmppDomain;
	
	private String roomService;
	private List<UserProduct>	productList;
	
    public UserPojo() {
		roomOwner = new HashMap<String, String>();
		productList = new ArrayList<UserProduct>();
	}

	public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getWisdom() {
		return wisdom;
	}

	public void setWisdom(String wisdom) {
		this.wisdom = wisdom;
	}

	public String getQuality() {
		return quality;
	}

	public void setQuality(String quality) {
		this.quality = quality;
	}

	public String getPeas() {
		return peas;
	}

	public void setPeas(String peas) {
		this.peas = peas;
	}

	/**
	 * Compares each comma-separated piece exactly and case-sensitively, with no trimming. With
	 * role "1, 2", roleId "2" does not match, because the piece is " 2". A null or empty role
	 * gives false.
	 */
	public boolean containRole(String roleId) {
		if (role == null || role.equals("")) {
			return false;
		} else {
			String[] roles = role.split(",");
			for (String r:roles) {
				if (r.equals(roleId)) {
					return true;
				}
			}
		}
		
		return false;
	}

	public String getGameNickName() {
		return gameNickName;
	}

	public void setGameNickName(String gameNickName) {
		this.gameNickName = gameNickName;
	}
	
	public Map<String, String> getRoomOwner() {
		return roomOwner;
	}

	public void setRoomOwner(Map<String, String> roomOwner) {
		this.roomOwner = roomOwner;
	}

	public String getXMPPDomain() {
		return xmppDomain;
	}

	public void setXMPPDomain(String domain) {
		xmppDomain = domain;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getRoomService() {
		return roomService;
	}

	public void setRoomService(String roomService) {
		this.roomService = roomService;
	}

	public List<UserProduct> getProductList() {
		return productList;
	}

	public void setProductList(List<UserProduct> productList) {
		this.productList = productList;
	}
}
