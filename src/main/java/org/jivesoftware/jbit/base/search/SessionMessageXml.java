/*
 * Reads a saved chat-history XML file and turns its message elements into display rows. getXmlDb
 * builds the file path, parses the file with external entities turned off and hands the document
 * to getInitMessageList. getInitMessageList walks the messages newest first and stops after
 * ConfigUtil.SESSIONCOUNT child nodes. Sender, body and date are held in locals that carry over
 * from one message to the next, and a row is emitted when a to element is reached. Rows on the
 * same day or from the same sender as the row before have their date or name blanked, so the list
 * reads as grouped entries.
 */
package org.jivesoftware.jbit.base.search;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.jivesoftware.jbit.base.entity.MessageBeanEntity;
import org.jivesoftware.jbit.base.util.ConfigUtil;
import org.jivesoftware.jbit.base.util.DateUtil;
import org.jivesoftware.jbit.base.util.FileUtil;
import org.jivesoftware.jbit.base.util.StringUtils;
import org.jivesoftware.spark.SparkManager;
import org.xml.sax.SAXException;

/**
 * xml 消息记录文件解析
 */
public class SessionMessageXml {
	
	private DateUtil dateUtil = null;
	private FileUtil fileUtil = null;
	
	/**
	 * Full path of the file last requested by getXmlDb; it is reset on every call and read only
	 * inside that call.
	 */
	private String xmlpath = "";
	
	public SessionMessageXml(){
		dateUtil = new DateUtil();
		fileUtil = new FileUtil();
	}
	
	@SuppressWarnings({ "static-access", "null", "rawtypes", "unchecked", "unused" })
	public List<MessageBeanEntity> getXmlDb(String filename, String path){
		List<MessageBeanEntity> messagelist = new ArrayList<MessageBeanEntity>();
		SAXReader reader = new SAXReader();
		// 禁止解析外部实体
		try {
			// Both kinds of external entity are turned off so the parser does not load outside
			// content referenced by the history file; if the parser rejects a feature, the error
			// is printed and parsing goes ahead anyway.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			e.printStackTrace();
		}
		Document document = null;
		// For example, path "logs" and filename "bob" give "logs", the platform separator, then
		// "bob.xml".
		xmlpath = path + File.separator + filename+".xml";
		try {
			if(fileUtil.isExist(xmlpath)){
				document = reader.read(new File(xmlpath));
				messagelist = getInitMessageList(document, filename);
			}
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		return messagelist;
	}
	
	@SuppressWarnings({ "null", "rawtypes", "unchecked", "static-access" })
	private List<MessageBeanEntity> getInitMessageList(Document document, String filename){
		List<MessageBeanEntity> messagelist = new ArrayList<MessageBeanEntity>();
		MessageBeanEntity messageBean = null;
		
		int i = 0;
		int j = 0;
		int rootSize = 0;
		int elementSize = 0;
		String messageNodeName = "";
		String childName = "";
		String messageId = "";
		String messagebody = "";
		String messagedate = "";
		String messageto = "";
		String messagefrom = "";
		String fromName = "";
		String lastFromName = "";
		String dateYmd = "";
		String timeHms = "";
		String lastDateYmd = "";
		int count = 0;
		
		Element root = document.getRootElement();
		// The root needs a messages child; without one this returns null and nodeCount throws.
		Element messages = root.element("messages");
		rootSize = messages.nodeCount();
		// Walks from the last child to the first, so the returned list is in reverse file order.
		for(i=rootSize-1;i>=0;i--){
			// count rises for every child node, text nodes included, so whitespace between
			// messages also uses up the SESSIONCOUNT limit.
			count += 1;
			if(count <= ConfigUtil.SESSIONCOUNT){
				Node messageNode = messages.node(i);
				if(messageNode instanceof Element){
					Element messageElement = (Element)messageNode;
					messageNodeName = messageElement.getName();
					elementSize = messageElement.nodeCount();
					// Children are read last to first as well, so from, body and date must come
					// after to in the file to belong to the same row; otherwise the values left
					// from the message processed before are used.
					for(j=elementSize-1;j>=0;j--){
						Node childNode = messageElement.node(j);
						if(childNode instanceof Element){
							Element childElement = (Element)childNode;
							// Only elements named message produce rows; other element names are
							// skipped entirely.
							if("message" == messageNodeName || "message".equals(messageNodeName)){
								childName = childElement.getName();
								if("to" == childName || "to".equals(childName)){
									messageto = childElement.getTextTrim();
									if("is_online" != messageId && !"is_online".equals(messageId)){
										// Keeps the text before the last '.', dropping a trailing
										// fraction; a date with no '.' makes substring throw, and
										// getXmlDb does not catch that.
										messagedate = messagedate.substring(0, messagedate.lastIndexOf("."));
										dateYmd = dateUtil.getMessageFormatDateymd(messagedate);
										timeHms = dateUtil.getMessageFormatDatehms(messagedate);
										fromName = StringUtils.parseName(messagefrom);
										// A day that formats to empty gets a full row with
										// nickname, with no grouping against the previous row.
										if(dateYmd == ""){
											messageBean = new MessageBeanEntity();
											messageBean.setMessagename(SparkManager.getUserManager().getUserNicknameFromJID(messagefrom));
											messageBean.setDate(dateYmd);
											messageBean.setTime(timeHms);
											messageBean.setFrom(messagefrom);
											messageBean.setTo(messageto);
											messageBean.setBody(messagebody);
											messageBean.setAskrespnddate(messagedate);
											messagelist.add(messageBean);
										} else {
											// Same day as the previous row: the date is blanked,
											// and the nickname too when the sender name also
											// matches; e.g. two messages from alice on one day
											// give the later one full date and name and the
											// earlier one blanks.
											if(dateYmd.compareTo(lastDateYmd)==0) {
												if(fromName.compareTo(lastFromName)==0) {
													messageBean = new MessageBeanEntity();
													messageBean.setMessagename("");
													messageBean.setDate("");
													messageBean.setTime(timeHms);
													messageBean.setFrom(messagefrom);
													messageBean.setTo(messageto);
													messageBean.setBody(messagebody);
													messageBean.setAskrespnddate(messagedate);
													messagelist.add(messageBean);
												} else {
													messageBean = new MessageBeanEntity();
													messageBean.setMessagename(SparkManager.getUserManager().getUserNicknameFromJID(messagefrom));
													messageBean.setDate("");
													messageBean.setTime(timeHms);
													messageBean.setFrom(messagefrom);
													messageBean.setTo(messageto);
													messageBean.setBody(messagebody);
													messageBean.setAskrespnddate(messagedate);
													messagelist.add(messageBean);
												}
											} else {
												// A new day gets a full row with nickname and date.
												messageBean = new MessageBeanEntity();
												messageBean.setMessagename(SparkManager.getUserManager().getUserNicknameFromJID(messagefrom));
												messageBean.setDate(dateYmd);
												messageBean.setTime(timeHms);
												messageBean.setFrom(messagefrom);
												messageBean.setTo(messageto);
												messageBean.setBody(messagebody);
												messageBean.setAskrespnddate(messagedate);
												messagelist.add(messageBean);
											}
										}
									}
									// Updated after every to element, so the next message is
									// compared with this one.
									lastDateYmd = dateYmd;
									lastFromName = fromName;
								} else if("from" == childName || "from".equals(childName)){
									messagefrom = childElement.getTextTrim();
									// For group-chat senders only the text after the last '/' is
									// kept.
									if(messagefrom.indexOf("conference.") != -1){
										messagefrom = messagefrom.substring(messagefrom.lastIndexOf("/")+1, messagefrom.length());
									}
								} else if("body" == childName || "body".equals(childName)){
									messagebody = childElement.getTextTrim();
								} else if(("date" == childName || "date".equals(childName)) && ("is_online" != messageId && !"is_online".equals(messageId)) ) {
									messagedate = childElement.getTextTrim();
								} 
							}
						}
					}
				}
			}
		}
		return messagelist;
	}
}
