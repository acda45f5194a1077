/*
 * Fetches a user's avatar through a custom IQ request. getUserPic strips the domain from the JID
 * and sends a GET request with the remaining id as the user_pic parameter. It then blocks on a
 * packet collector keyed to the request's packet ID until a reply arrives or the Smack reply
 * timeout expires. A missing reply or an error-typed reply becomes an XMPPException; otherwise the
 * avatar string is read from the response.
 */
package org.jivesoftware.jbit.talkteacher;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jivesoftware.jbit.base.JbitRequestIQ;
import org.jivesoftware.jbit.base.JbitResponseIQ;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.spark.SparkManager;

/**
 * 用于获取用户头像，参数包括：用户id.
 */
public class UserPicIQ extends JbitRequestIQ {

	private UserPicIQ(String userId) {
		super();
		this.setReqNode("user_pic");

		Map<String,String> reqMap = new HashMap<String,String>();
		reqMap.put("param_userid",userId);
		this.setReqParam(reqMap);
	}

	public static String getUserPic(String jid) throws XMPPException {

		// substringBeforeLast keeps everything before the last '@', e.g. "alice@host/res" gives
		// "alice"; a JID with no '@' is passed through whole.
		String uid = StringUtils.substringBeforeLast(jid,"@");

		// Create the request packet
		UserPicIQ req = new UserPicIQ(uid);
		req.setType(IQ.Type.GET);

		XMPPConnection con = SparkManager.getConnection();
		// The collector is created before sending so that a reply arriving immediately is not
		// missed; it accepts only packets carrying this request's ID.
		PacketCollector collector = con.createPacketCollector(new PacketIDFilter(req.getPacketID()));
		JbitResponseIQ response;
		try {
			con.sendPacket(req);

			// Wait up to a certain number of seconds for a reply.
			response = (JbitResponseIQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		} finally {
			// Stop queuing results, also when the request could not be sent
			collector.cancel();
		}

		// nextResult returns null when the timeout passes with no matching packet.
		if (response == null) {
			throw new XMPPException("Server timed out");
		} else {
			if (response.getType() == IQ.Type.ERROR) {
				throw new XMPPException("Error registering user", response.getError());
			} else {
				// The cast on the wait line assumes the matching packet is a JbitResponseIQ; any
				// other packet type would throw ClassCastException there.
				return response.getUserPic();
			}
		}
	}

}
