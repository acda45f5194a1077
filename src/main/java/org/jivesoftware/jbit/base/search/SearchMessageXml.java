/*
 * Searches locally stored XML chat transcripts and turns matching messages into display rows.
 * xmlMainMessage picks transcript files in ConfigUtil.MESSAGEPATH by their names and parses each
 * with a reader from createReader. It hands each dom4j document to getInitMessageList, which walks
 * the messages from the last node to the first. That method filters messages by text and by a
 * start day from DateUtil and groups consecutive rows by day and sender. The result holds one list
 * per parsed file. The path and name fields are working state that every xmlMainMessage call
 * rewrites, so they carry nothing from one call to the next.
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

public class SearchMessageXml {
    /**
     * Created once in the constructor; supplies the range start day, the day and time formatting,
     * and the date comparison used while scanning.
     */
    private DateUtil du = null;
    /**
     * Tests that the transcript directory and each .xml file exist, and lists the transcript
     * names.
     */
    private FileUtil fu = null;
    /**
     * Set from ConfigUtil.MESSAGEPATH at the start of each xmlMainMessage call; xmlpath,
     * messageDir, fileCount and transcriptName below are likewise rewritten per call or per file
     * and read only inside that call.
     */
    private String filepath = "";
    private String xmlpath = "";
    private File messageDir = null;
    private int fileCount = 0;
    private String transcriptName = "";


    /**
     * Builds both helpers; both methods use them without a null check, so instances need to come
     * from this constructor.
     */
    public SearchMessageXml() {
        du = new DateUtil();
        fu = new FileUtil();
    }

    // 创建不加载外部实体与外部 DTD 的读取器
    private SAXReader createReader() {
        // A new reader is built for each file, so its settings never depend on an earlier parse.
        SAXReader reader = new SAXReader();
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            e.printStackTrace();
        }
        return reader;
    }

    /**
     * chatKind selects the files: 1 for one-to-one chats, 5 for group chats, 10 for both. Any other
     * value returns an empty list. Each file that is read adds one inner list.
     */
    public List<List<MessageBeanEntity>> xmlMainMessage(int chatKind, int date, String text) {
        // Starts empty; when the directory is missing or chatKind matches no branch, the caller
        // gets this empty list.
        List<List<MessageBeanEntity>> mblist = new ArrayList<List<MessageBeanEntity>>();
        //聊天记录的路径
        filepath = ConfigUtil.MESSAGEPATH;
        if (fu.isExist(filepath)) {
            // getInitMessageList compares tempdate with "all" to switch date filtering off; any
            // other value is a start day.
            String tempdate = du.getRangeStartDate(date);
            // Prints the start day to standard output; every qualifying transcript name is printed
            // as well.
            System.out.println("----      " + tempdate);
            List<String> list;
            messageDir = new File(filepath);
            // The names are used without an extension, because ".xml" is appended again below to
            // build each full path.
            list = fu.findTxtFile(messageDir, "xml");
            fileCount = list.size();
            for (int i = 0; i < fileCount; i++) {
                transcriptName = list.get(i);
                if (chatKind == 1) {
                    if ((transcriptName.indexOf("@") != -1) && (transcriptName.indexOf("_current") == -1) && (transcriptName.indexOf("conference.") == -1)) {
                        System.out.println(transcriptName);
                        SAXReader reader = createReader();
                        Document document = null;
                        try {
                            // A name that maps to no file is skipped. A parse error is only
                            // printed, so that file adds no list and the outer list can be shorter
                            // than the number of matching names.
                            xmlpath = filepath + File.separator + transcriptName + ".xml";
                            if (fu.isExist(xmlpath)) {
                                document = reader.read(new File(xmlpath));
                                mblist.add(getInitMessageList(document, transcriptName, tempdate, text));
                            }
                        } catch (DocumentException e) {
                            e.printStackTrace();
                        }

                    }
                } else if (chatKind == 5) {
                    // Group transcripts: same rules as above, except that the name must contain
                    // "conference.".
                    if ((transcriptName.indexOf("@") != -1) && (transcriptName.indexOf("_current") == -1) && (transcriptName.indexOf("conference.") != -1)) {
                        System.out.println(transcriptName);
                        SAXReader reader = createReader();
                        Document document = null;
                        try {
                            xmlpath = filepath + File.separator + transcriptName + ".xml";
                            if (fu.isExist(xmlpath)) {
                                document = reader.read(new File(xmlpath));
                                mblist.add(getInitMessageList(document, transcriptName, tempdate, text));
                            }
                        } catch (DocumentException e) {
                            e.printStackTrace();
                        }

                    }
                } else if (chatKind == 10) {
                    // Both kinds: any name that has "@" and lacks "_current".
                    if ((transcriptName.indexOf("@") != -1) && (transcriptName.indexOf("_current") == -1)) {
                        System.out.println(transcriptName);
                        SAXReader reader = createReader();
                        Document document = null;
                        try {
                            xmlpath = filepath + File.separator + transcriptName + ".xml";
                            if (fu.isExist(xmlpath)) {
                                document = reader.read(new File(xmlpath));
                                mblist.add(getInitMessageList(document, transcriptName, tempdate, text));
                            }
                        } catch (DocumentException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }
        return mblist;
    }


    /**
     * Builds the rows for one transcript. Children of each message are visited in reverse, and
     * from, body and date are cached in locals until the "to" child emits a row. text must not be
     * null, since its length is read before the null test; an empty text turns content filtering
     * off.
     */
    private List<MessageBeanEntity> getInitMessageList(Document document, String filename, String tempdate, String text) {
        List<MessageBeanEntity> messagelist = new ArrayList<MessageBeanEntity>();
        MessageBeanEntity mb = null;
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

        // Placeholder first row: every display field is empty and only the file name is set, so
        // callers can tell which file the rows after it come from.
        mb = new MessageBeanEntity();
        mb.setMessagename("");
        mb.setDate("");
        mb.setTime("");
        mb.setFrom("");
        mb.setTo("");
        mb.setBody("");
        mb.setAskrespnddate("");
        mb.setFilename(filename);
        messagelist.add(mb);
        Element root = document.getRootElement();
        // The root must have a messages child; otherwise messages is null and nodeCount throws.
        Element messages = root.element("messages");
        int rootSize = messages.nodeCount();

//倒序遍历 messages 节点
        for (int i = rootSize - 1; i >= 0; i--) {
            // Because nodes are walked from the end, rows come out in the reverse of file order.
            Node messageNode = messages.node(i);
            // Text and other non-element nodes between messages are skipped.
            if (messageNode instanceof Element) {
                Element messageElement = (Element) messageNode;
                messageNodeName = messageElement.getName();
                int nodesize = messageElement.nodeCount();
//倒序遍历子节点
                for (int j = nodesize - 1; j >= 0; j--) {
                    // Reverse order matters: a "to" child written before from, body and date is
                    // reached after them, so its row uses this message's values. If "to" came
                    // after them, the row would use values left from the previously visited
                    // message.
                    Node childNode = messageElement.node(j);
                    if (childNode instanceof Element) {
                        Element childElement = (Element) childNode;
                        // Only elements named message produce rows; children of any other element
                        // are ignored.
                        if ("message" == messageNodeName || "message".equals(messageNodeName)) {
                            childName = childElement.getName();
//得到发送给谁
                            if ("to" == childName || "to".equals(childName)) {
                                // Reaching "to" is what emits a row; the filters below decide
                                // whether the row is kept.
                                messageto = childElement.getTextTrim();
                                if ("is_online" != messageId && !"is_online".equals(messageId)) {
                                    //从消息日期中截取到该消息日期的秒,以直接进行日期的比较
                                    messagedate = messagedate.substring(0, messagedate.lastIndexOf("."));

                                    // dateYmd serves both for the date limit and for deciding
                                    // whether a row shows its date.
                                    dateYmd = du.getMessageFormatDateymd(messagedate);
//按指定内容过滤
                                    if ((text.length() > 0) && (null != text)) {
                                        // Plain case-sensitive substring match on the trimmed
                                        // body: text "ok" keeps "it's ok" but not "OK".
                                        if (messagebody.indexOf(text) != -1) {
                                            if ((tempdate.compareTo("all") != 0)) {
                                                if (du.compareDatebl(tempdate, dateYmd)) {
                                                    timeHms = du.getMessageFormatDatehms(messagedate);
                                                    fromName = StringUtils.parseName(messagefrom);

                                                    // Taken when dateYmd is the same object as the ""
                                                    // literal; the row then always carries the nickname
                                                    // and is not compared with the previous row.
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
                                                    } else {

                                                        // lastDateYmd and lastFromName hold the day and sender of
                                                        // the previous kept row. They start empty, so the
                                                        // first kept row always shows its date.
                                                        if (dateYmd.compareTo(lastDateYmd) == 0) {
                                                            // Same day and same sender as the previous kept row:
                                                            // name and date are both blank, so the row reads as
                                                            // a continuation. For example, kept rows (D1,
                                                            // alice), (D1, alice), (D1, bob), (D2, bob) show
                                                            // alice/D1, blank/blank, bob/blank, bob/D2.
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
                                                                // Same day but a new sender: the nickname is shown
                                                                // while the date stays blank.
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
                                                            // A new day: both the nickname and the date are
                                                            // shown.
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

                                                } else {
                                                    // The first rejected day ends the whole file. The
                                                    // placeholder and the rows kept so far are returned,
                                                    // and the remaining nodes, which lie earlier in the
                                                    // file, are never examined even if they would match.
                                                    return messagelist;
                                                }
                                            } else  //不按日期过滤
                                            {
                                                // With no date limit, every body match is kept and
                                                // grouped the same way as above.
                                                timeHms = du.getMessageFormatDatehms(messagedate);
                                                fromName = StringUtils.parseName(messagefrom);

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
                                                } else {

                                                    if (dateYmd.compareTo(lastDateYmd) == 0) {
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
                                            }
                                            // Updated only after a kept row, so bodies that fail
                                            // the text match do not break a run of same-sender
                                            // rows.
                                            lastDateYmd = dateYmd;
                                            lastFromName = fromName;
                                        }

                                    } else   //不进行内容过滤
                                    {
                                        // No text given: only the date limit applies, with the
                                        // same early return and the same grouping.
                                        if ((tempdate.compareTo("all") != 0)) {
                                            if (du.compareDatebl(tempdate, dateYmd)) {
                                                timeHms = du.getMessageFormatDatehms(messagedate);
                                                fromName = StringUtils.parseName(messagefrom);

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
                                                } else {

                                                    if (dateYmd.compareTo(lastDateYmd) == 0) {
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

                                            } else {
                                                // The same early stop as in the text search: the
                                                // first rejected day returns the list built so far.
                                                return messagelist;
                                            }
                                        } else  //不按日期过滤
                                        {
                                            // No text and no date limit: every message with a "to"
                                            // child becomes a row.
                                            timeHms = du.getMessageFormatDatehms(messagedate);
                                            fromName = StringUtils.parseName(messagefrom);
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
                                            } else {

                                                if (dateYmd.compareTo(lastDateYmd) == 0) {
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
                                        }
                                        // Reached for every kept row in this branch, since a
                                        // rejected day has already returned.
                                        lastDateYmd = dateYmd;
                                        lastFromName = fromName;
                                    }
                                }

                            } else if ("from" == childName || "from".equals(childName)) {
                                messagefrom = childElement.getTextTrim();
                                if (messagefrom.indexOf("conference.") != -1) {
                                    messagefrom = messagefrom.substring(messagefrom.lastIndexOf("/") + 1, messagefrom.length());
                                }
                            } else if ("body" == childName || "body".equals(childName)) {
                                // Trimmed and cached; the text filter runs against this trimmed
                                // value.
                                messagebody = childElement.getTextTrim();
                            } else if ("date" == childName || "date".equals(childName)) {
                                if ("is_online" != messageId && !"is_online".equals(messageId)) {
                                    // The raw date, fractional part included, is cached here and
                                    // trimmed only when the "to" child is processed.
                                    messagedate = childElement.getTextTrim();
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached when no date stopped the scan; the list always holds at least the placeholder
        // row.
        return messagelist;
    }
}
