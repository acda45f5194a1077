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
import org.jivesoftware.jbit.base.util.ToolUtil;
import org.jivesoftware.spark.SparkManager;

/**
 * 读取消息数据
 * 
 */
public class MessageXml {

	private DateUtil du = null;
	private FileUtil fu = null;
	private String fliepath = "";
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
		if (null == filename || filename.length() <= 0) {
			return messagelist;
		}
		// 消息文件目录
		fliepath = ConfigUtil.MESSAGEPATH;

		if (fu.isExist(fliepath)) {
			getXmlDb(filename, fliepath, messagelist);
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
			// The file read is MESSAGEPATH/filename.xml.
			xmlpath = path + File.separator + filename + ".xml";

			if (fu.isExist(xmlpath)) {
				document = reader.read(new File(xmlpath));
				getInitMessageList(document, filename, messagelist);
			}
		} catch (DocumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds rows from the message children of the messages element, emitting one row at each "to"
	 * child. Both levels are walked from last to first. from, body and date must therefore come
	 * after "to" in the file to be current when the row is built. Otherwise values carried over
	 * from the message handled before are used.
	 */
	private void getInitMessageList(Document document, String filename, List<MessageBeanEntity> messagelist) {

		MessageBeanEntity mb = null;
		new ToolUtil();

		String fnodename = "", snodename = "", nodemessageid = "", messagebody = "", messagedate = "";
		String messageto = "", messagefrom = "", messagefromtemp1 = "", messagefromtemp2 = "";
		String y = "", h = "", y1 = "";

		Element root = document.getRootElement();
		Element messages = root.element("messages");
		int rootsize = messages.nodeCount();

		for (int i = rootsize - 1; i >= 0; i--) {
			Node fnode = messages.node(i);
			if (fnode instanceof Element) {
				Element felement = (Element) fnode;
				fnodename = felement.getName();
				int nodesize = felement.nodeCount();
				for (int j = nodesize - 1; j >= 0; j--) {
					Node cnode = felement.node(j);
					if (cnode instanceof Element) {
						Element celement = (Element) cnode;
						if (StringUtils.equalsIgnoreCase(fnodename, "message")) {
							snodename = celement.getName();
							if (StringUtils.equalsIgnoreCase(snodename, "to")) {
								messageto = celement.getTextTrim();

								// 离线消息 判断消息id是否发至离线消息
								if (!StringUtils.equalsIgnoreCase(nodemessageid, ChatUtil.getIsOnlineMessageId())) {
									// Cuts everything from the last "." onward. A date text
									// without "." makes substring throw
									// StringIndexOutOfBoundsException.
									messagedate = messagedate.substring(0, messagedate.lastIndexOf("."));
									y = du.getMessageFormatDateymd(messagedate); // 消息日期
									h = du.getMessageFormatDatehms(messagedate); // 消息时分秒
									// Senders are compared by their parseName result, not the full
									// from value.
									messagefromtemp1 = org.jivesoftware.jbit.base.util.StringUtils.parseName(messagefrom);
									// 默认队列判断第一条显示信息
									if (y == "") {
										mb = new MessageBeanEntity();
										mb.setMessagename(SparkManager.getUserManager().getUserNicknameFromJID(messagefrom));
										mb.setDate(y);
										mb.setTime(h);
										mb.setFrom(messagefrom);
										mb.setTo(messageto);
										mb.setBody(messagebody);
										mb.setAskrespnddate(messagedate);
										messagelist.add(mb);
									} else if (y.compareTo(y1) == 0) {
										// 同一发送者的连续消息不重复显示名称
										if (messagefromtemp1.compareTo(messagefromtemp2) == 0) {
											mb = new MessageBeanEntity();
											mb.setMessagename("");
											mb.setDate("");
											mb.setTime(h);
											mb.setFrom(messagefrom);
											mb.setTo(messageto);
											mb.setBody(messagebody);
											mb.setAskrespnddate(messagedate);
											messagelist.add(mb);
										} else {
											mb = new MessageBeanEntity();
											mb.setMessagename(SparkManager.getUserManager().getUserNicknameFromJID(messagefrom));
											mb.setDate("");
											mb.setTime(h);
											mb.setFrom(messagefrom);
											mb.setTo(messageto);
											mb.setBody(messagebody);
											mb.setAskrespnddate(messagedate);
											messagelist.add(mb);
										}
									} else {
										mb = new MessageBeanEntity();
										mb.setMessagename(SparkManager.getUserManager().getUserNicknameFromJID(messagefrom));
										mb.setDate(y);
										mb.setTime(h);
										mb.setFrom(messagefrom);
										mb.setTo(messageto);
										mb.setBody(messagebody);
										mb.setAskrespnddate(messagedate);
										messagelist.add(mb);
									}

								}
								// 临时变量
								y1 = y;
								// y1 above and this tracker are updated even for messages skipped
								// by the id check. Grouping therefore compares with the previous
								// "to" handled, shown or not.
								messagefromtemp2 = messagefromtemp1;

							} else if ("from".equals(snodename)) {
								messagefrom = celement.getTextTrim();
								// For from values containing "conference.", only the part after
								// the last "/" is kept. That part is the room occupant's nickname.
								if (messagefrom.indexOf("conference.") != -1) {
									messagefrom = messagefrom.substring(
											messagefrom.lastIndexOf("/") + 1,
											messagefrom.length());
								}
							} else if ("body".equals(snodename)) {
								messagebody = celement.getTextTrim();
							} else if ("date" == snodename || "date".equals(snodename)) {
								if (!StringUtils.equalsIgnoreCase(ChatUtil.getIsOnlineMessageId(), nodemessageid)) {
									messagedate = celement.getTextTrim();
								}

							}
						}
					}
				}
			}
		}

	}

}
