/*
 * The class builds an IQ request with node "search_rooms" and the parameters room name, user JID
 * and product ID. It sends the request with a GET and waits for the matching reply. The
 * constructor is private, so requests are made only through getGroupSearchList. That method uses
 * the current session JID and connection from SparkManager, and turns a timeout or an error reply
 * into an XMPPException.
 */
package org.jivesoftware.jbit.base.search;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.jbit.base.JbitRequestIQ;
import org.jivesoftware.jbit.base.JbitResponseIQ;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.spark.SparkManager;

public class GroupSearchIQ extends JbitRequestIQ{

	/**
	 * 
	 * @param roomName 群名称
	 * @param userJID 用户
	 * @param productId 产品ID
	 */
	private GroupSearchIQ(String roomName, String userJID , String productId) {
		this.setReqNode("search_rooms");
		Map<String,String> reqMap = new HashMap<String,String>();
		reqMap.put("param_roomname", roomName);
		reqMap.put("param_userjid", userJID);
		reqMap.put("param_product", productId);
		this.setReqParam(reqMap);
	}

	/**
	 * 群搜索
	 */
	public static List<GroupSearchPojo> getGroupSearchList(String roomName , String productId) throws XMPPException {
		GroupSearchIQ req = new GroupSearchIQ(roomName , SparkManager.getSessionManager().getJID() , productId);
		req.setType(IQ.Type.GET);
		XMPPConnection con = SparkManager.getConnection();
		// The collector is created before sending so a fast reply is not lost. It filters on this
		// request's packet ID, so it ignores other traffic.
		PacketCollector collector = con.createPacketCollector(new PacketIDFilter(req.getPacketID()));
		con.sendPacket(req);
		// This waits at most the configured reply timeout and returns null when nothing arrives.
		// The cast requires the reply to have been parsed as a JbitResponseIQ.
		JbitResponseIQ response = (JbitResponseIQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		// The collector is cancelled before the result is checked, so it is released on timeout
		// and on error too.
		collector.cancel();

		if (response == null) {
			throw new XMPPException("Server timed out");
		}
		else if (response.getType() == IQ.Type.ERROR) {
			throw new XMPPException("Error registering user",response.getError());
		}
		// A normal reply gives the room list that the response carries.
		return response.getGroupSearchList();
	}
}
