/*
 * Sends a search_users request to the server and waits for the matching reply that carries the
 * user list. The private constructor packs the four search values as request parameters.
 * getUserSearchList builds that request, sends it as a GET on the shared connection and returns
 * the list taken from the response.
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
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.spark.SparkManager;

/**
 * 请求搜索用户列表IQ包
 * 
 * 
 */
public class UserSearchIQ extends JbitRequestIQ {

	private UserSearchIQ(String realName, String gameNickName, String productId, String loginId) {
		this.setReqNode("search_users");
		Map<String, String> reqMap = new HashMap<String, String>();
		reqMap.put("param_realname", realName);
		reqMap.put("param_gamenickname", gameNickName);
		// Only the login id is escaped, as the node part of a JID would be; the other values are
		// sent as given.
		reqMap.put("param_loginid", StringUtils.escapeNode(loginId));
		reqMap.put("param_productid", productId);
		this.setReqParam(reqMap);
	}

	/**
	 * 获取用户列队
	 */
	public static List<UserSearchPojo> getUserSearchList(String realName, String gameNickName, String productId, String loginId) throws XMPPException {
		UserSearchIQ req = new UserSearchIQ(realName, gameNickName, productId, loginId);
		// 设置请求类型为获取信息
		req.setType(IQ.Type.GET);
		XMPPConnection con = SparkManager.getConnection();
		// The collector is created before sending so a fast reply with this packet id is not
		// missed; the reply is then cast to JbitResponseIQ, so another packet type with the same
		// id would fail with ClassCastException.
		PacketCollector collector = con.createPacketCollector(new PacketIDFilter(req.getPacketID()));
		// Send search request stanza
		con.sendPacket(req);
		// Wait up to a certain number of seconds for a reply.
		JbitResponseIQ response = (JbitResponseIQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		// 停止收集响应包
		collector.cancel();
		// 如果响应为空，则抛出超时异常
		if (response == null) {
			// nextResult returns null when no reply came within the packet reply timeout.
			throw new XMPPException("Server timed out");
		}
		// 如果响应为错误，则抛出异常
		if (response.getType() == IQ.Type.ERROR) {
			throw new XMPPException("Error registering user", response.getError());
		}
		return response.getUserSearchList();
	}
}
