/*
 * Sends a "message_manage" request IQ carrying a teacher id, date and group ids over Spark's XMPP
 * connection, then blocks until the reply with the same packet id arrives. It returns the reply's
 * group message list, and throws XMPPException on a timeout or an error reply.
 */
package org.jivesoftware.jbit.base.search;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.jbit.base.JbitRequestIQ;
import org.jivesoftware.jbit.base.JbitResponseIQ;
import org.jivesoftware.jbit.base.entity.MessageBeanEntity;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.spark.SparkManager;

public class MessageSearchIQ extends JbitRequestIQ {

	/**
	 * The only way to build this request is through getMessageSearchList; the three arguments
	 * become the request parameters teacher_id, teacher_date and teacher_group.
	 */
	private MessageSearchIQ(String teacherid, String teacherdate,
			String groupids) {
		this.setReqNode("message_manage");
		Map<String, String> reqMap = new HashMap<String, String>();
		reqMap.put("teacher_id", teacherid);
		reqMap.put("teacher_date", teacherdate);
		reqMap.put("teacher_group", groupids);
		this.setReqParam(reqMap);
	}

	/**
	 * 向服务器查询消息列表
	 * 
	 * @throws XMPPException
	 */
	public static List<MessageBeanEntity> getMessageSearchList(String teacherid,
			String teacherdate, String groupids) throws XMPPException {
		MessageSearchIQ req = new MessageSearchIQ(teacherid, teacherdate,
				groupids);
		
		// Prints the request's string form to standard output before it is sent.
		System.out.println(req);
		req.setType(IQ.Type.GET);
		XMPPConnection con = SparkManager.getConnection();
		// The collector is registered before sending, so a fast reply can't arrive before anything
		// is listening for it.
		PacketCollector collector = con.createPacketCollector(new PacketIDFilter(req.getPacketID()));
		con.sendPacket(req);
		// Blocks for up to Smack's packet reply timeout; null means no reply came within that
		// time.
		JbitResponseIQ response = (JbitResponseIQ) collector.nextResult(SmackConfiguration
				.getPacketReplyTimeout());
		// Cancelled at once so the collector stops queueing packets once the one reply has been
		// taken.
		collector.cancel();
		if (response == null) {
			throw new XMPPException("Server timed out");
		}
		// An ERROR reply is rethrown with the server's error attached.
		if (response.getType() == IQ.Type.ERROR) {
			throw new XMPPException("Error registering user", response.getError());
		}
		return response.getGroupMessageList();
	}
}
