/*
 * Asks the server to create a room by sending a SET IQ with node room_create, waits for the reply
 * and returns its room-create message string. The private constructor fills the request
 * parameters, so createRoomRequest is the only way to build and send one.
 */
package org.jivesoftware.jbit.base.group;

import java.util.HashMap;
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

public class GroupCreateIQ extends JbitRequestIQ {

	private GroupCreateIQ(String roomName, String roomDes, String roomId){
		super();
		setReqNode("room_create");
		Map<String, String> reqMap = new HashMap<String, String>();
		reqMap.put("param_roomname", roomName);
		reqMap.put("param_roomdes", roomDes);
		// The key is spelled param_roomId with a capital I, unlike the lowercase keys beside it,
		// and the name the server reads must match exactly.
		reqMap.put("param_roomId", roomId);
		setReqParam(reqMap);
	}
	
	public static String createRoomRequest(String roomName, String roomDes, String roomId,String jid) throws XMPPException {
		GroupCreateIQ groupCreateRequest = new GroupCreateIQ(roomName,roomDes,roomId);
		groupCreateRequest.setType(IQ.Type.SET);
		// The jid goes into the packet's from address only, not into the parameter map.
		groupCreateRequest.setFrom(jid);
		XMPPConnection con = SparkManager.getConnection();
		PacketCollector collector = con.createPacketCollector(new PacketIDFilter(groupCreateRequest.getPacketID()));
		con.sendPacket(groupCreateRequest);
		JbitResponseIQ response = (JbitResponseIQ)collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		collector.cancel();
		if (response == null) {
	           throw new XMPPException("Server timed out");
	       }
	       if (response.getType() == IQ.Type.ERROR) {
	           throw new XMPPException("Error registering user", response.getError());
	       }
        return response.getRoomCreateMess();
	}
}
