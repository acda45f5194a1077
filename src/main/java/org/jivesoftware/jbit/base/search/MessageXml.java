/*
 * Reads a saved message history file "<filename>.xml" from ConfigUtil.MESSAGEPATH with dom4j and
 * turns its message elements into MessageBeanEntity display rows. These are grouped by day and
 * sender: a new day shows date and name, and a repeated same-day sender shows neither. Messages
 * and their children are walked from last to first, and field values carry over from one message
 * to the next. Each "to" child is the point where a row is built from the values read so far.
 * filepath and xmlpath are rewritten on every call.
 */
package org.jivesoftware.jbit.base.search;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.jivesoftware.jbit.base.entity.MessageBeanEntity;
import org.jivesoftware.jbit.base.util.ChatUtil;
import org.jivesoftware.jbit.base.util.ConfigUtil;
import org.jivesoftware.jbit.base.util.DateUtil;
import org.jivesoftware.jbit.base.util.FileUtil;
import org.jivesoftware.spark.SparkManager;

/**
 * 读取消息数据
 * 
 */
public class MessageXml {

	private DateUtil du = null;
	private FileUtil fu = null;
	private String filepath = "";
	private String xmlpath = "";

	public MessageXml() {
		du = new DateUtil();
		fu = new FileUtil();
	}

	/**
	 * 读取xml消息内容
	 * 
	 * @param filename
	 *            xml文件名称
	 */
	public List<MessageBeanEntity> xmlMainMessage(String filename) {

		List<MessageBeanEntity> messagelist = new ArrayList<MessageBeanEntity>();
		// A null or empty name returns an empty list without touching the disk.
		if (null == filename || filename.length() <= 0) {
			return messagelist;
		}
		// 消息文件目录
		filepath = ConfigUtil.MESSAGEPATH;

		// A missing message directory also gives an empty list.
		if (fu.isExist(filepath)) {
			getXmlDb(filename, filepath, messagelist);
		}
		return messagelist;
	}

	/**
	 * 读取xml消息文件
	 * 
	 * @param filename
	 *            文件名称
	 * @param path
	 *            文件目录
	 * @param messagelist
	 *            初始化消息集合
	 */
	private void getXmlDb(String filename, String path, List<MessageBeanEntity> messagelist) {

		SAXReader reader = new SAXReader();
		Document document = null;
		try {
			xmlpath = path + File.separator + filename + ".xml";

			if (fu.isExist(xmlpath)) {
				document = reader.read(new File(xmlpath));
				getInitMessageList(document, filename, messagelist);
			}
		} catch (DocumentException e) {
			e.printStackTrace();
		}
	}

	private void getInitMessageList(Document document, String filename, List<MessageBeanEntity> messagelist) {

		MessageBeanEntity mb = null;

		String messageNodeName = "", childName = "", messageId = "", messagebody = "", messagedate = "";
		String messageto = "", messagefrom = "", fromName = "", lastFromName = "";
		String dateYmd = "", timeHms = "", lastDateYmd = "";

		Element root = document.getRootElement();
		// The root element must have a "messages" child.
		Element messages = root.element("messages");
		// nodeCount includes text and whitespace nodes, which is why each node is checked with
		// instanceof Element before use.
		int rootSize = messages.nodeCount();

		for (int i = rootSize - 1; i >= 0; i--) {
			Node messageNode = messages.node(i);
			if (messageNode instanceof Element) {
				Element messageElement = (Element) messageNode;
				messageNodeName = messageElement.getName();
				int nodesize = messageElement.nodeCount();
				// Because children are read backwards, the from, body and date a "to" sees are the
				// ones that follow it in document order; any of these not yet seen keeps the value
				// from the message handled before.
				for (int j = nodesize - 1; j >= 0; j--) {
					Node childNode = messageElement.node(j);
					if (childNode instanceof Element) {
						Element childElement = (Element) childNode;
						if (StringUtils.equalsIgnoreCase(messageNodeName, "message")) {
							childName = childElement.getName();
							if (StringUtils.equalsIgnoreCase(childName, "to")) {
								messageto = childElement.getTextTrim();

								// 离线消息 判断消息id是否发至离线消息
								if (!StringUtils.equalsIgnoreCase(messageId, ChatUtil.getIsOnlineMessageId())) {
									// Cuts the text at the last ".", so a value ending in "30.250"
									// ends in "30"; the date text must contain a ".".
									messagedate = messagedate.substring(0, messagedate.lastIndexOf("."));
									dateYmd = du.getMessageFormatDateymd(messagedate); // 消息日期
									timeHms = du.getMessageFormatDatehms(messagedate); // 消息时分秒
									// The parsed name is used only to compare consecutive senders,
									// while the shown name comes from the nickname lookup.
									fromName = org.jivesoftware.jbit.base.util.StringUtils.parseName(messagefrom);
									// 默认队列判断第一条显示信息
									if (dateYmd == "") {
										mb = new MessageBeanEntity();
										mb.setMessagename(SparkManager.getUserManager().getUserNicknameFromJID(messagefrom));
										mb.setDate(dateYmd);
										mb.setTime(timeHms);
										mb.setFrom(messagefrom);
										mb.setTo(messageto);
										mb.setBody(messagebody);
										mb.setAskrespnddate(messagedate);
										messagelist.add(mb);
									} else if (dateYmd.compareTo(lastDateYmd) == 0) {
										// 同一发送者的连续消息不重复显示名称
										if (fromName.compareTo(lastFromName) == 0) {
											mb = new MessageBeanEntity();
											mb.setMessagename("");
											mb.setDate("");
											mb.setTime(timeHms);
											mb.setFrom(messagefrom);
											mb.setTo(messageto);
											mb.setBody(messagebody);
											mb.setAskrespnddate(messagedate);
											messagelist.add(mb);
										} else {
											mb = new MessageBeanEntity();
											mb.setMessagename(SparkManager.getUserManager().getUserNicknameFromJID(messagefrom));
											mb.setDate("");
											mb.setTime(timeHms);
											mb.setFrom(messagefrom);
											mb.setTo(messageto);
											mb.setBody(messagebody);
											mb.setAskrespnddate(messagedate);
											messagelist.add(mb);
										}
									} else {
										// A new day gives a row with both the date and the
										// sender's nickname.
										mb = new MessageBeanEntity();
										mb.setMessagename(SparkManager.getUserManager().getUserNicknameFromJID(messagefrom));
										mb.setDate(dateYmd);
										mb.setTime(timeHms);
										mb.setFrom(messagefrom);
										mb.setTo(messageto);
										mb.setBody(messagebody);
										mb.setAskrespnddate(messagedate);
										messagelist.add(mb);
									}

								}
								// 临时变量
								lastDateYmd = dateYmd;
								// lastDateYmd above and this tracker are updated even for messages skipped
								// by the id check. Grouping therefore compares with the previous
								// "to" handled, shown or not.
								lastFromName = fromName;

							} else if ("from".equals(childName)) {
								messagefrom = childElement.getTextTrim();
								if (messagefrom.indexOf("conference.") != -1) {
									messagefrom = messagefrom.substring(
											messagefrom.lastIndexOf("/") + 1,
											messagefrom.length());
								}
							} else if ("body".equals(childName)) {
								messagebody = childElement.getTextTrim();
							} else if ("date" == childName || "date".equals(childName)) {
								if (!StringUtils.equalsIgnoreCase(ChatUtil.getIsOnlineMessageId(), messageId)) {
									messagedate = childElement.getTextTrim();
								}

							}
						}
					}
				}
			}
		}

	}

}
