/*
 * Static helpers that classify Smack messages by type and by the reason in their jabber:x:delay
 * extension. They also convert between XMPP addresses and the bare user ids kept in the message
 * table behind AppContext.getMessageMapper(). isHistoryMessageExist builds an entity record from a
 * packet to test whether it is already stored. getHistoryMessage and getHistoryMessageCount query
 * that table for the current product. Room names come from the shared static groupRoomNameMap,
 * which must be filled or replaced through setGroupRoomNameMap before getGroupChatRoomName can
 * resolve anything.
 */
package org.jivesoftware.jbit.base.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jivesoftware.jbit.base.LocalPreferencesPlugin;
import org.jivesoftware.jbit.spring.AppContext;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.packet.DelayInformation;
import org.jivesoftware.smackx.packet.VCard;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.UserManager;
import org.jivesoftware.sparkimpl.plugin.transcripts.HistoryMessage;
import org.jivesoftware.sparkimpl.settings.local.SettingsManager;

public class ChatUtil {

	/**
	 * One shared formatter produces the ask_respond_date string that isHistoryMessageExist hands
	 * to the mapper for matching.
	 */
	private static DateFormat	FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S z");
	
	private static Map<String, String>  groupRoomNameMap = new HashMap<String, String>();
	
	public static DelayInformation getDelayInformation(Message message) {

		return (DelayInformation) message
				.getExtension("x", "jabber:x:delay");
	}
	
	public static boolean	 isGroupChat(Message message) {
		return message.getType()==Message.Type.groupchat;
	}
	

	public static boolean	isChat(Message message) {
		return message.getType()==Message.Type.chat;
	}

	public static boolean isGroupHistoryMessage(DelayInformation inf) {

		return inf != null
				&& StringUtils.equalsIgnoreCase(inf.getReason(), "history");
	}

	public static boolean isOfflineMessage(DelayInformation inf) {

		return inf != null
				&& StringUtils.equalsIgnoreCase(inf.getReason(), "offline");
	}

	/**
	 * With no delay information the current time is used, so a live message is dated when it is
	 * handled.
	 */
	public static Date getMessageDate(DelayInformation inf) {

		Date sentDate;
		if (inf != null) {
			sentDate = inf.getStamp();
		} else {
			sentDate = new Date();
		}
		return sentDate;
	}

	/**
	 * Builds a probe record from the sender and receiver ids, the formatted date, the body and the
	 * product nickname. The type is 0 for chat, or 1 for group chat together with the room name.
	 * The mapper counts matching rows, and any count above zero means the message is already
	 * stored.
	 */
	public static boolean isHistoryMessageExist(DelayInformation inf,
			Message message) {
		org.jivesoftware.jbit.base.entity.Message record = new org.jivesoftware.jbit.base.entity.Message();

		record.setUser_id_from( parseMessageUserId(message.getFrom()) );
		record.setUser_id_to(	parseMessageUserId(message.getTo()) );

		String dateString = FORMATTER.format(getMessageDate(inf));

		record.setAsk_respond_date(dateString);
		record.setMessage_body(message.getBody());
		record.setProduct_nick( LocalPreferencesPlugin.getCurProduct() );
		if (isGroupChat(message)) {
			record.setMessage_type(1);
			record.setMessage_to_nick(getGroupChatRoomName(message.getFrom()));
		}
		else
			record.setMessage_type(0);

		return AppContext.getMessageMapper().getExsitMessageCount(record) > 0;
	}
	
	
	/**
	 * Drops the resource after the last slash and turns the escaped "\40" back into "@". For
	 * example, "a\40b/nick" becomes "a@b" before the lookup. Returns null when the map has no
	 * entry.
	 */
	public static String getGroupChatRoomName(String jid) {
		if (StringUtils.contains(jid, "/")) {
			jid = StringUtils.substringBeforeLast(jid, "/");
		}	
		jid = StringUtils.replace(jid, "\\40", "@");
		return groupRoomNameMap.get(jid);
	}
	
	/**
	 * Cuts before the last "@", then keeps what follows the last "/". For example,
	 * "alice@host/res" gives "alice", and "conf/alice@host" gives "alice". Null passes through as
	 * null.
	 */
	public static String parseMessageUserId(String messageUserId) {
		String userId = messageUserId;
		
		if (StringUtils.contains(userId, "@")) {
			userId = StringUtils.substringBeforeLast(messageUserId, "@");
		}
	
		if (StringUtils.contains( userId, "/")) {
			userId = StringUtils.substringAfterLast(userId, "/");
		}
		
		return userId;
	}


	public static List<HistoryMessage> getHistoryMessage(int message_type,
			String fromJID, String toJID, String message_body, boolean isCurrent) {
		fromJID = parseMessageUserId(fromJID);
		toJID = parseMessageUserId(toJID);
		List<org.jivesoftware.jbit.base.entity.Message> ltMsg = AppContext.getMessageMapper()
				.getHistoryMessage(message_type, fromJID, toJID, message_body, SettingsManager.getLocalPreferences().getCurProduct(), isCurrent);
		List<HistoryMessage> lthMsg = new ArrayList<HistoryMessage>();
		// For a past-history query the mapper's row order is kept as is.
		if (!isCurrent) {
			for (org.jivesoftware.jbit.base.entity.Message message : ltMsg) {
				lthMsg.add(changeMessageToHistoryMessage(message));
			}
		} else {
			// For the current conversation the rows are walked from last to first, so they come
			// out in reverse of the mapper's order.
			int idx = ltMsg.size() - 1;
			while (idx >= 0) {
				HistoryMessage hMsg = changeMessageToHistoryMessage(ltMsg
						.get(idx));
				lthMsg.add(hMsg);
				idx--;
			}
		}
		return lthMsg;
	}

	/**
	 * Stored ids are bare, so full addresses are rebuilt with ConfigUtil.SERVERNAME as the domain.
	 * The stored date string is parsed back by DateUtil.
	 */
	private static HistoryMessage changeMessageToHistoryMessage(
			org.jivesoftware.jbit.base.entity.Message message) {
		HistoryMessage hMsg = new HistoryMessage();
		hMsg.setBody(message.getMessage_body());
		hMsg.setDate(DateUtil.formatStringToDateTime(message
				.getAsk_respond_date()));
		hMsg.setFrom(message.getUser_id_from()
				+ "@"
				+ ConfigUtil.SERVERNAME);
		hMsg.setTo(message.getUser_id_to()
				+ "@"
				+ ConfigUtil.SERVERNAME);
		return hMsg;
	}
	
	public static int getHistoryMessageCount(int message_type,
			String fromJID, String toJID, String message_body
			) {
		return AppContext.getMessageMapper().getHistoryMessageCount(message_type, parseMessageUserId(fromJID), parseMessageUserId(toJID), message_body, SettingsManager.getLocalPreferences().getCurProduct());
	}
	
	public static boolean isCancelFileSendMessage(Message message) {
		// A cancelled file send is recognised by the packet id, not by the body.
		return StringUtils.equalsIgnoreCase(message.getPacketID(), "cancelFileSend");
	}
	
	public static String getIsOnlineMessageId() {
		return SettingsManager.getLocalPreferences().getCurProduct()
		+ "_is_online";
	}
	
	/**
	 * Returns the live map, so changes made by a caller are seen by getGroupChatRoomName.
	 */
	public static Map<String, String> getGroupRoomNameMap() {
		return groupRoomNameMap;
	}

	public static void setGroupRoomNameMap(Map<String, String> groupRoomNameMap) {
		ChatUtil.groupRoomNameMap = groupRoomNameMap;
	}

	/**
	 * Replaces the local part with the vCard's USER_STUNO field and keeps the domain after the
	 * last "@". A jid without "@" gets an empty domain, giving "number@".
	 */
	public static String getDisplayJid(VCard vcard, String jid) {
		jid = UserManager.unescapeJID(jid);
		String studentNo = vcard.getField(ConfigUtil.USER_STUNO);
		String domain = "";
		if (StringUtils.contains(jid, "@")) {
			domain = StringUtils.substringAfterLast(jid, "@");
		}
		jid = studentNo + "@" + domain;
		return jid;
	}
	/**
	 * Acts only when our own full JID's resource contains "teacher". It then blocks the calling
	 * thread for two seconds and sends an available presence to jid. An interruption is ignored,
	 * and the presence is still sent.
	 */
	public static void sendOnlineStatusToJid_Teacher(String jid) {
		String fullJID = SparkManager.getUserManager().getFullJID( SparkManager.getSessionManager().getJID() );
		String resource = StringUtils.substringAfterLast(fullJID, "/");
		if (StringUtils.contains(resource, "teacher")) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			Presence online = new Presence(Presence.Type.available);
			online.setTo(jid);
			SparkManager.getConnection().sendPacket(online);
		}
	}
}
