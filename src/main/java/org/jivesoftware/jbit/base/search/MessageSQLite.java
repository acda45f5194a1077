/*
 * Turns the stored chat rows that SQLiteMessage returns into display rows for a history view,
 * grouped by day and by sender. typeid picks a user, group or separate-chat query, and loge picks
 * the query variant for the first two. Each branch walks the messages in the order returned,
 * keeping the previous day and sender. A new day gives a row with date and name, a same-day
 * message from the same sender gives a row with blank name and date, and a same-day message from a
 * new sender shows the name but no date. For example, messages from A, A, B on one day give rows
 * "date+A", "time only" and "B without date". Only the user branch sets mgid.
 */
package org.jivesoftware.jbit.base.search;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.jbit.base.LocalPreferencesPlugin;
import org.jivesoftware.jbit.base.entity.Message;
import org.jivesoftware.jbit.base.entity.MessageBeanEntity;
import org.jivesoftware.jbit.base.util.ConfigUtil;
import org.jivesoftware.jbit.base.util.DateUtil;
import org.jivesoftware.jbit.base.util.ToolUtil;

public class MessageSQLite {
	/**
	 * loge is read only when typeid is "0" or "1", and betweendate and body are passed only to the
	 * search variants; the typeid "2" branch ignores all three.
	 */
	public List<MessageBeanEntity> getMessage(String userjid, String typeid,	int loge,String betweendate,String body ) {

		DateUtil du = new DateUtil();
		MessageBeanEntity mbe = null;
		// A new SQLiteMessage is made on each call, so nothing is kept between calls.
		SQLiteMessage messageStore = new SQLiteMessage();
		List<MessageBeanEntity> mbelist = new ArrayList<MessageBeanEntity>();
		List<Message> messages = null;
		Message message;

		/** 查询用户 */
		if (typeid == "0") {
			/** 默认队列判断第一条显示信息 */
			String date = "", prevDate = "", time = "", messagefrom = "", prevFrom = "", username = "";
			// Value 1 loads the default conversation, with the jid first passed through
			// ToolUtil.splititjid; the other values pass userjid unchanged.
			if (loge == 1) {
				ToolUtil tu = new ToolUtil();
				messages = messageStore.getMessage(ConfigUtil.MYUSER, tu.splititjid(userjid), typeid,LocalPreferencesPlugin.getCurProduct());
			} else if (loge == 2) {
				// Values 2 and 3 pass flag "1" and values 22 and 33 pass flag "0"; 2 and 22 pass
				// false as the last argument, and 3 and 33 pass true.
				messages = messageStore.getSelectMessage(ConfigUtil.MYUSER, userjid, typeid, LocalPreferencesPlugin.getCurProduct(), betweendate, body, "1", false);
			} else if (loge == 3) {
				messages = messageStore.getSelectMessage(ConfigUtil.MYUSER, userjid, typeid, LocalPreferencesPlugin.getCurProduct(), betweendate, body, "1", true);
			} else if (loge == 22) {
				// Unlike 2, 3 and 33, value 22 passes an empty string in place of betweendate.
				messages = messageStore.getSelectMessage(ConfigUtil.MYUSER, userjid, typeid, LocalPreferencesPlugin.getCurProduct(), "", body, "0", false);
			} else if (loge == 33) {
				messages = messageStore.getSelectMessage(ConfigUtil.MYUSER, userjid, typeid, LocalPreferencesPlugin.getCurProduct(), betweendate, body, "0", true);
			}

			int messagesize = messages.size();
			for (int i = 0; i < messagesize; i++) {
				message = messages.get(i);
				// Day and time both come from ask_respond_date through DateUtil; the grouping
				// compares the formatted day strings.
				date = du.getMessageFormatDateymd(message.getAsk_respond_date());
				time = du.getMessageFormatDatehms(message.getAsk_respond_date());
				username = message.getMessage_user_name();
				messagefrom = message.getUser_id_from();
				// prevDate starts as "", so the first message always opens a day row with its date
				// and name. These header rows get mgid "1" and the rows under them get "0".
				if (date.compareTo(prevDate) != 0) {
					mbe = new MessageBeanEntity();
					mbe.setMgid("1");
					mbe.setMessagename(username);
					mbe.setDate(date);
					mbe.setTime(time);
					mbe.setFrom(message.getUser_id_from());
					mbe.setTo(message.getUser_id_to());
					mbe.setBody(message.getMessage_body());
					mbe.setAskrespnddate(message.getAsk_respond_date());
					mbelist.add(mbe);
				} else {
					// Same day and same sender as the row before, so name and date are blanked and
					// only time and body are shown.
					if (prevFrom.compareTo(messagefrom) == 0) {
						mbe = new MessageBeanEntity();
						mbe.setMgid("0");
						mbe.setMessagename("");
						mbe.setDate("");
						mbe.setTime(time);
						mbe.setFrom(message.getUser_id_from());
						mbe.setTo(message.getUser_id_to());
						mbe.setBody(message.getMessage_body());
						mbe.setAskrespnddate(message.getAsk_respond_date());
						mbelist.add(mbe);
					} else {
						// Same day but a different sender, so the name is shown again without the
						// date.
						mbe = new MessageBeanEntity();
						mbe.setMgid("0");
						mbe.setMessagename(username);
						mbe.setDate("");
						mbe.setTime(time);
						mbe.setFrom(message.getUser_id_from());
						mbe.setTo(message.getUser_id_to());
						mbe.setBody(message.getMessage_body());
						mbe.setAskrespnddate(message.getAsk_respond_date());
						mbelist.add(mbe);
					}
				}
				// Updated after every row, so each message is compared with the one just before
				// it.
				prevDate = date;
				prevFrom = messagefrom;
			}

			return mbelist;
		}

		/** 查询组 */
		if (typeid == "1") {

			/** 默认队列判断第一条显示信息 */
			String date = "", prevDate = "", time = "", messagefrom = "", prevFrom = "", username = "";
			// Values 5 and 6 search cluster messages by betweendate and body, with flags "1" and
			// "0"; any other loge loads the whole group through getGroup.
			if (loge == 5) {
				// 查询群组内容
				messages = messageStore.getAllSelectClusterMessage(ConfigUtil.MYUSER, userjid, betweendate, LocalPreferencesPlugin.getCurProduct(), typeid, body, "1");
			} else if (loge == 6) {
				// 查询群组内容
				messages = messageStore.getAllSelectClusterMessage(ConfigUtil.MYUSER, userjid, betweendate, LocalPreferencesPlugin.getCurProduct(), typeid, body, "0");
			} else {
				// 查询群组消息
				messages = messageStore.getGroup(ConfigUtil.MYUSER, userjid, typeid, LocalPreferencesPlugin.getCurProduct());
			}

			int messagesize = messages.size();
			for (int i = 0; i < messagesize; i++) {
				message = messages.get(i);
				date = du.getMessageFormatDateymd(message.getAsk_respond_date());
				time = du.getMessageFormatDatehms(message.getAsk_respond_date());
				messagefrom = message.getUser_id_from();
				// Same grouping as the user branch, except that mgid is never set and the sender
				// name is read only for rows that show it.
				if (date.compareTo(prevDate) != 0) {
					username = message.getMessage_user_name();
					mbe = new MessageBeanEntity();
					mbe.setMessagename(username);
					mbe.setDate(date);
					mbe.setTime(time);
					mbe.setFrom(message.getUser_id_from());
					mbe.setTo(message.getUser_id_to());
					mbe.setBody(message.getMessage_body());
					mbe.setAskrespnddate(message.getAsk_respond_date());
					mbelist.add(mbe);
				} else {
					if (prevFrom.compareTo(messagefrom) == 0) {
						mbe = new MessageBeanEntity();
						mbe.setMessagename("");
						mbe.setDate("");
						mbe.setTime(time);
						mbe.setFrom(message.getUser_id_from());
						mbe.setTo(message.getUser_id_to());
						mbe.setBody(message.getMessage_body());
						mbe.setAskrespnddate(message.getAsk_respond_date());
						mbelist.add(mbe);
					} else {
						username = message.getMessage_user_name();
						mbe = new MessageBeanEntity();
						mbe.setMessagename(username);
						mbe.setDate("");
						mbe.setTime(time);
						mbe.setFrom(message.getUser_id_from());
						mbe.setTo(message.getUser_id_to());
						mbe.setBody(message.getMessage_body());
						mbe.setAskrespnddate(message.getAsk_respond_date());
						mbelist.add(mbe);
					}
				}
				prevDate = date;
				prevFrom = messagefrom;
			}
			return mbelist;
		}

		/** 独立聊天消息 */
		if (typeid == "2") {

			/** 默认队列判断第一条显示信息 */
			String date = "", prevDate = "", time = "", messagefrom = "", prevFrom = "", username = "";

			// 查询独立聊天信息
			messages = messageStore.getSelectIUserMessage(ConfigUtil.MYUSER, userjid, "0", LocalPreferencesPlugin.getCurProduct());

			int messagesize = messages.size();

			for (int i = 0; i < messagesize; i++) {
				message = messages.get(i);
				date = du.getMessageFormatDateymd(message.getAsk_respond_date());
				time = du.getMessageFormatDatehms(message.getAsk_respond_date());
				messagefrom = message.getUser_id_from();
				if (date.compareTo(prevDate) != 0) {
					username = message.getMessage_user_name();
					mbe = new MessageBeanEntity();
					mbe.setMessagename(username);
					mbe.setDate(date);
					mbe.setTime(time);
					mbe.setFrom(message.getUser_id_from());
					mbe.setTo(message.getUser_id_to());
					mbe.setBody(message.getMessage_body());
					mbe.setAskrespnddate(message.getAsk_respond_date());
					mbelist.add(mbe);
				} else {
					if (prevFrom.compareTo(messagefrom) == 0) {
						mbe = new MessageBeanEntity();
						mbe.setMessagename("");
						mbe.setDate("");
						mbe.setTime(time);
						mbe.setFrom(message.getUser_id_from());
						mbe.setTo(message.getUser_id_to());
						mbe.setBody(message.getMessage_body());
						mbe.setAskrespnddate(message.getAsk_respond_date());
						mbelist.add(mbe);
					} else {
						username = message.getMessage_user_name();
						mbe = new MessageBeanEntity();
						mbe.setMessagename(username);
						mbe.setDate("");
						mbe.setTime(time);
						mbe.setFrom(message.getUser_id_from());
						mbe.setTo(message.getUser_id_to());
						mbe.setBody(message.getMessage_body());
						mbe.setAskrespnddate(message.getAsk_respond_date());
						mbelist.add(mbe);
					}
				}
				prevDate = date;
				prevFrom = messagefrom;
			}

			return mbelist;
		}
		// Reached when no branch matched typeid, and returns the still-empty list.
		return mbelist;

	}
}
