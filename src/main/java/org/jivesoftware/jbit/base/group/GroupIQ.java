/*
 * Sends a room join request as a SET IQ with node room_join and blocks for the reply, returning
 * its room-join message string; timeouts and error replies are thrown as XMPPException.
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

public class GroupIQ extends JbitRequestIQ{
	
	private GroupIQ(String roomId, String jid){
		super();
		setReqNode("room_join");
		Map<String, String> reqMap = new HashMap<String, String>();
		reqMap.put("param_jid", jid);
		// The map carries param_jid and param_room; for roomId "r1" and jid "u1" that is
		// {param_jid=u1, param_room=r1}, and no from address is set on the packet here.
		reqMap.put("param_room", roomId);
		setReqParam(reqMap);
	}

	public static String joinRoomRequest(String roomId, String jid) throws XMPPException {
		GroupIQ groupRequest = new GroupIQ(roomId, jid);
		groupRequest.setType(IQ.Type.SET);
		XMPPConnection con = SparkManager.getConnection();
		PacketCollector collector = con.createPacketCollector(new PacketIDFilter(groupRequest.getPacketID()));
		con.sendPacket(groupRequest);
		JbitResponseIQ response = (JbitResponseIQ)collector.nextResult(SmackConfiguration.getPacketReplyTimeout());

		// Cancelled before the null and error checks so the collector is released even when an
		// exception follows.
		collector.cancel();
		if (response == null) {
	           throw new XMPPException("Server timed out");
	       }
	       if (response.getType() == IQ.Type.ERROR) {
	           throw new XMPPException("Error registering user", response.getError());
	       }
        return response.getRoomJoinMess();
	}
	
	
}
