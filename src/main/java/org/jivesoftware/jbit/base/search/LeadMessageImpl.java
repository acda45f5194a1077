/*
 * Turns stored chat messages into two export forms: SQL insert text, with one statement per
 * message, and a readable text transcript. The text path has two steps. MessageLead loads each
 * contact's messages through SQLiteMessage and flattens them into MessageBeanEntity rows, marking
 * which date and sender labels to leave out, and WriteMessageDocument then renders those rows.
 * Both header-writing methods read the shared ConfigUtil user and product settings, and use the du
 * field for the export timestamp.
 */
package org.jivesoftware.jbit.base.search;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.jbit.base.LocalPreferencesPlugin;
import org.jivesoftware.jbit.base.entity.Message;
import org.jivesoftware.jbit.base.entity.MessageBeanEntity;
import org.jivesoftware.jbit.base.entity.MessageUser;
import org.jivesoftware.jbit.base.util.ConfigUtil;
import org.jivesoftware.jbit.base.util.DateUtil;
import org.jivesoftware.jbit.base.util.StringUtils;

/**
 * 生成导出聊天记录的内容
 */
public class LeadMessageImpl {
	/**
	 * Supplies the export timestamp for the headers; MessageLead uses its own local instance
	 * instead.
	 */
	DateUtil du = new DateUtil();

	/**
	 * 生成数据库导出文件内容
	 * 
	 * @param list
	 * @param withHeader
	 * @return
	 */
	public StringBuffer WriteMessagedb(List<Message> list, boolean withHeader) {
		// Builds one insert line per message into a single buffer; when withHeader is true, a
		// comment line with user, product, date and row count comes first. An empty list with a
		// header yields only the header line.
		int size = list.size();
		StringBuffer sb = new StringBuffer();
		String body = "";
		if (withHeader) {
			String exportProduct = "";
			// Any product other than pbdevj is written as it is; pbdevj is exported under the name
			// pbdevjn.
			if(ConfigUtil.CURPRODUCT !="pbdevj" && !ConfigUtil.CURPRODUCT.equals("pbdevj")){
				exportProduct=ConfigUtil.CURPRODUCT;
			}else{
				exportProduct="pbdevjn";
			}
			sb.append("/* 导出用户："+StringUtils.unescapeNode(ConfigUtil.MYUSER) + "   "+"导出产品："+exportProduct+"   "+"导出日期:"+ du.getFormatDateTime()+ "   "+"类型：支持导入"+ "   "+"导出数据库记录总数："+ size+" */");
			sb.append("\r\n");
		}
		Message message;
		for (int i = 0; i < size; i++) {
			message = list.get(i);
			// Normalizes line breaks to CRLF in two passes; collapsing CRLF to LF first keeps the
			// second pass from doubling existing CRLFs, e.g. "a\r\nb\nc" becomes "a\nb\nc" and
			// then "a\r\nb\r\nc".
			body = org.apache.commons.lang3.StringUtils.replace(message.getMessage_body(), "\r\n", "\n");
			body = org.apache.commons.lang3.StringUtils.replace(body, "\n", "\r\n");
			// The column list is closed by the marker text rather than ")", and message bodies get
			// the same substitution below, so the line only parses as SQL once the marker is
			// turned back into ")".
			sb.append("insert into Message(user_id_from, user_id_to, ask_respond_date, message_user_name, message_type, message_body, read_only_flag,ask_respond_fdate,message_to_nick,message_from_jid,message_to_jid,product_nick\\hbbdql19790904060606 ");
			// Ids and JIDs pass through escapeNode rather than quote doubling; names, nicknames
			// and the body get their quotes doubled; date, type and flag values are written
			// unescaped.
			sb.append("values('" + StringUtils.escapeNode(message.getUser_id_from())
					+ "','" + StringUtils.escapeNode(message.getUser_id_to()) + "','"
					+ message.getAsk_respond_date() + "','"
					+ sqlLiteral(message.getMessage_user_name()) + "','"
					+ message.getMessage_type() + "','"+org.apache.commons.lang3.StringUtils.replace(org.apache.commons.lang3.StringUtils.replace(body, ")", "\\hbbdql19790904060606"), "'", "''")+ "','"
					+ message.getRead_only_flag() + "','"
					+ message.getAsk_respond_fdate() + "','"
					+ sqlLiteral(message.getMessage_to_nick()) + "','"
					+ StringUtils.escapeNode(message.getMessage_from_jid()) + "','"
					+ StringUtils.escapeNode(message.getMessage_to_jid()) + "','"
					+ sqlLiteral(message.getProduct_nick()) + "')");
			// CRLF is written only between statements, so the buffer has no trailing line break.
			if (i < (size - 1)) {
				sb.append("\r\n");
			}
		}
		return sb;

	}

	/**
	 * 生成服务器聊天记录插入语句
	 * 
	 * @param list
	 * @return
	 */
	public List<String> WriteMessageServerdb(List<Message> list) {
		// Returns one statement per message instead of one buffer, with a real closing parenthesis
		// and every value, the body included, passed through sqlLiteral; line breaks and
		// parentheses in the body are left untouched.
		int size = list.size();
		List<String> messagelist = new ArrayList<String>();
		Message message;
		for (int i = 0; i < size; i++) {
			message = list.get(i);
			messagelist.add("insert into Message(user_id_from, user_id_to, ask_respond_date, message_user_name, message_type, message_body, read_only_flag,ask_respond_fdate,message_to_nick,message_from_jid,message_to_jid,product_nick) values('"
					+ sqlLiteral(message.getUser_id_from())
					+ "','"
					+ sqlLiteral(message.getUser_id_to())
					+ "','"
					+ sqlLiteral(message.getAsk_respond_date())
					+ "','"
					+ sqlLiteral(message.getMessage_user_name())
					+ "','"
					+ sqlLiteral(message.getMessage_type())
					+ "','"
					+ sqlLiteral(message.getMessage_body())
					+ "','"
					+ sqlLiteral(message.getRead_only_flag())
					+ "','"
					+ sqlLiteral(message.getAsk_respond_fdate())
					+ "','"
					+ sqlLiteral(message.getMessage_to_nick())
					+ "','"
					+ sqlLiteral(message.getMessage_from_jid())
					+ "','"
					+ sqlLiteral(message.getMessage_to_jid()) + "','" + sqlLiteral(message.getProduct_nick())+ "')");
		}
		return messagelist;
	}

	/**
	 * 转义单引号，用于 SQL 字符串常量
	 */
	private static String sqlLiteral(Object value) {
		// String.valueOf turns null into the text null, so a missing field is exported as the
		// string 'null' rather than SQL NULL; each quote is doubled, e.g. O'Neil becomes O''Neil.
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * 按联系人整理聊天记录，同日期、同发送人的消息省略重复的日期和名称
	 * 
	 * @param mlist
	 * @return
	 */
	public List<MessageBeanEntity> MessageLead(List<MessageUser> mlist) {
		// Produces one row per message, grouped by contact in mlist order; each contact's first
		// message becomes a header row (selid 1) carrying the contact nickname, and later rows
		// (selid 0) blank out labels that repeat the previous row.
		SQLiteMessage messageStore = new SQLiteMessage();
		List<MessageBeanEntity> mblist = new ArrayList<MessageBeanEntity>();
		List<Message> messages = null;
		MessageBeanEntity mb = null;
		MessageUser mu;
		Message me;
		DateUtil du = new DateUtil();
		for (int i = 0; i < mlist.size(); i++) {
			// The previous date and sender are reset for each contact, so comparisons never reach
			// into another contact's messages.
			String rowDate = "";
			String prevDate = "";
			String rowUser = "";
			String prevUser = "";
			String body = "";
			mu = mlist.get(i);
			// Gmloge 1 loads messages by the entry's name through the cluster query with "1";
			// every other value loads by the user part of the JID with "0".
			if (mu.getGmloge() == 1) {
				messages = messageStore.getMySelectClusterMessage(
						ConfigUtil.MYUSER, "1", mu.getName(),
						LocalPreferencesPlugin.getCurProduct(), "", "", "0",
						false);
			} else {
				messages = messageStore.getMySelectMessage(
						ConfigUtil.MYUSER, "0", StringUtils.parseName(mu
								.getJid()), LocalPreferencesPlugin
								.getCurProduct(), "", "", "0", false);
			}
			int size = messages.size();
			if (size > 0) {
				for (int j = 0; j < size; j++) {
					me = messages.get(j);
					// Comparison keys are the formatted date string and the sender name; the time
					// shown on each row comes from the raw date, formatted separately.
					rowDate = me.getAsk_respond_fdate();
					rowUser = me.getMessage_user_name();
					body = org.apache.commons.lang3.StringUtils.replace(me.getMessage_body(), "\r\n", "\n");
					body = org.apache.commons.lang3.StringUtils.replace(body, "\n", "\r\n");
					if (j == 0) {
						mb = new MessageBeanEntity();
						// Gmloge values 0 to 3 set the matching mgid and section label; any other
						// value leaves both unset, and WriteMessageDocument then prints nothing
						// for that header row.
						if (mu.getGmloge() == 1) {
							mb.setMgid("1");
							mb.setSelname("群");
						} else if (mu.getGmloge() == 0) {
							mb.setSelname("联系人");
							mb.setMgid("0");
						} else if (mu.getGmloge() == 2) {
							mb.setSelname("答疑老师");
							mb.setMgid("2");
						} else if (mu.getGmloge() == 3) {
							mb.setSelname("最近联系人");
							mb.setMgid("3");
						}

						mb.setSelid(1);
						mb.setFilename(me.getMessage_to_nick());
						mb.setDate(rowDate);
						mb.setTime(du.getMessageFormatDatehms(me.getAsk_respond_date()));
						mb.setMessagename(rowUser);
						mb.setBody(body);
						mblist.add(mb);
					} else {
						// Example for a contact whose messages are (d1, A), (d1, A), (d1, B), (d2,
						// B): row one is the header, row two keeps only time and body, row three
						// adds sender B, and row four repeats both date d2 and sender B.
						if (prevDate.compareTo(rowDate) == 0) {
							if (prevUser.compareTo(rowUser) == 0) {
								mb = new MessageBeanEntity();
								if (mu.getGmloge() == 1) {
									mb.setMgid("1");
									mb.setSelname("群");
								} else if (mu.getGmloge() == 0) {
									mb.setSelname("联系人");
									mb.setMgid("0");
								} else if (mu.getGmloge() == 2) {
									mb.setSelname("答疑老师");
									mb.setMgid("2");
								} else if (mu.getGmloge() == 3) {
									mb.setSelname("最近联系人");
									mb.setMgid("3");
								}

								mb.setSelid(0);
								mb.setFilename("");
								mb.setDate("");
								mb.setTime(du.getMessageFormatDatehms(me
										.getAsk_respond_date()));
								mb.setMessagename("");
								mb.setBody(body);
								mblist.add(mb);
							} else {
								mb = new MessageBeanEntity();
								if (mu.getGmloge() == 1) {
									mb.setMgid("1");
									mb.setSelname("群");
								} else if (mu.getGmloge() == 0) {
									mb.setSelname("联系人");
									mb.setMgid("0");
								} else if (mu.getGmloge() == 2) {
									mb.setSelname("答疑老师");
									mb.setMgid("2");
								} else if (mu.getGmloge() == 3) {
									mb.setSelname("最近联系人");
									mb.setMgid("3");
								}
								mb.setSelid(0);
								mb.setFilename("");
								mb.setDate("");
								mb.setTime(du.getMessageFormatDatehms(me.getAsk_respond_date()));
								mb.setMessagename(rowUser);
								mb.setBody(body);
								mblist.add(mb);
							}
						} else {
							mb = new MessageBeanEntity();
							if (mu.getGmloge() == 1) {
								mb.setMgid("1");
								mb.setSelname("群");
							} else if (mu.getGmloge() == 0) {
								mb.setSelname("联系人");
								mb.setMgid("0");
							} else if (mu.getGmloge() == 2) {
								mb.setSelname("答疑老师");
								mb.setMgid("2");
							} else if (mu.getGmloge() == 3) {
								mb.setSelname("最近联系人");
								mb.setMgid("3");
							}
							mb.setSelid(0);
							mb.setFilename("");
							mb.setDate(rowDate);
							mb.setTime(du.getMessageFormatDatehms(me.getAsk_respond_date()));
							mb.setMessagename(rowUser);
							mb.setBody(body);
							mblist.add(mb);
						}
					}
					// Saved after every branch, including the header row, so the second message is
					// compared against the first.
					prevDate = rowDate;
					prevUser = rowUser;
				}
			}
		}
		return mblist;
	}

	/**
	 * Renders the rows from MessageLead as a CRLF text transcript after a header line whose count
	 * is the number of rows, which equals the number of messages loaded.
	 */
	public StringBuffer WriteMessageDocument(List<MessageBeanEntity> messagelist) {
		int rowCount = messagelist.size();
		StringBuffer sb = new StringBuffer();
		String exportProduct = "";
		if(ConfigUtil.CURPRODUCT !="pbdevj" && !ConfigUtil.CURPRODUCT.equals("pbdevj")){
			exportProduct=ConfigUtil.CURPRODUCT;
		}else{
			exportProduct="pbdevjn";
		}
		sb.append("导出用户："+StringUtils.unescapeNode(ConfigUtil.MYUSER)+"   "+"导出产品："+exportProduct+"   "+"导出日期:"+ du.getFormatDateTime()+"   "+"类型：不支持导入"+"   "+"导出聊天记录总数："+rowCount);
		sb.append("\r\n");
		for (int i = 0; i < rowCount; i++) {
			MessageBeanEntity mb = messagelist.get(i);
			// A header row opens a section titled by its mgid, followed by date, sender and first
			// message; a header row with any other mgid writes nothing, so that message is dropped
			// too.
			if (mb.getSelid() == 1) {
				if ("0".equals(mb.getMgid())) {
					sb.append("\r\n联系人======>与 " + mb.getFilename() + " 的消息记录"+"\r\n"); // 写单个用户聊天
					sb.append(mb.getDate() + "\r\n");
					sb.append(mb.getMessagename() + "\r\n");
					sb.append(mb.getTime() + mb.getBody() + "\r\n");
				} else if ("1".equals(mb.getMgid())) {
					sb.append("\r\n群======>与 " + mb.getFilename() + " 的消息记录"+"\r\n");
					sb.append(mb.getDate() + "\r\n");
					sb.append(mb.getMessagename()+"\r\n");
					sb.append(mb.getTime() + mb.getBody() + "\r\n");
				} else if ("2".equals(mb.getMgid())) {
					sb.append("\r\n答疑老师======>与 " + mb.getFilename()+ " 的消息记录"+"\r\n");
					sb.append(mb.getDate()+"\r\n");
					sb.append(mb.getMessagename()+"\r\n");
					sb.append(mb.getTime() + mb.getBody() + "\r\n");
				} else if ("3".equals(mb.getMgid())) {
					sb.append("\r\n最近联系人======>与 " + mb.getFilename()+ " 的消息记录"+"\r\n");
					sb.append(mb.getDate()+"\r\n");
					sb.append(mb.getMessagename()+"\r\n");
					sb.append(mb.getTime() + mb.getBody() + "\r\n");
				}
			} else {
				// Non-header rows print only what MessageLead kept: a new date starts with a blank
				// line, then date and sender; a sender change prints the sender; otherwise only
				// time and body appear. The time is joined directly to the body with no separator.
				if (null != mb.getDate() && mb.getDate().length() > 0) {
					sb.append("\r\n" + mb.getDate() + "\r\n");
					sb.append(mb.getMessagename() + "\r\n");
					sb.append(mb.getTime() + mb.getBody() + "\r\n");
				} else if (null != mb.getMessagename() && mb.getMessagename().length() > 0) {
					sb.append(mb.getMessagename() + "\r\n");
					sb.append(mb.getTime() + mb.getBody() + "\r\n");
				} else {
					sb.append(mb.getTime() + mb.getBody() + "\r\n");
				}
			}
		}
		return sb;
	}

}
