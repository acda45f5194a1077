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
import org.jivesoftware.jbit.base.util.ToolUtil;
import org.jivesoftware.spark.SparkManager;
import org.xml.sax.SAXException;

/**
 * Searches the chat history XML files under ConfigUtil.MESSAGEPATH and turns each matching file
 * into a list of display rows.
 */
public class SearchMessageXml {
    /**
     * Per-call state is kept in these fields, so one instance should serve one search at a time.
     */
    private DateUtil du = null;
    private FileUtil fu = null;
    private String fliepath = "";
    private String xmlpath = "";
    private File star = null;
    private int sizes = 0;
    private String teachername = "";


    public SearchMessageXml() {
        du = new DateUtil();
        fu = new FileUtil();
    }

    // 创建不加载外部实体与外部 DTD 的读取器
    private SAXReader createReader() {
        // If a feature cannot be set, the exception is printed and the reader is still returned
        // with that feature at its default.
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
     * person selects the files: 1 for one-to-one chats, 5 for group chats, 10 for both. Any other
     * value returns an empty list. Each file that is read adds one inner list.
     */
    public List<List<MessageBeanEntity>> xmlMainMessage(int person, int date, String text) {
        List<List<MessageBeanEntity>> mblist = new ArrayList<List<MessageBeanEntity>>();
        //聊天记录的路径
        fliepath = ConfigUtil.MESSAGEPATH;
        // A missing history directory yields an empty list, not an error.
        if (fu.isExist(fliepath)) {
            String tempdate = du.getRangeStartDate(date);
            System.out.println("----      " + tempdate);
            List<String> list = new ArrayList<String>();
            star = new File(fliepath);
            // Entries are used as base names: ".xml" is appended to build the path, and names with
            // no file at that path are skipped.
            list = fu.findTxtFile(star, "xml");
            sizes = list.size();
            for (int i = 0; i < sizes; i++) {
                teachername = list.get(i);
                if (person == 1) {
                    // Names need an "@" and must not contain "_current"; the "conference." test
                    // separates one-to-one chats from group chats.
                    if ((teachername.indexOf("@") != -1) && (teachername.indexOf("_current") == -1) && (teachername.indexOf("conference.") == -1)) {
                        System.out.println(teachername);
                        SAXReader reader = createReader();
                        Document document = null;
                        try {
                            xmlpath = fliepath + File.separator + teachername + ".xml";
                            if (fu.isExist(xmlpath)) {
                                // A file that fails to parse is printed and skipped, and the
                                // remaining files are still searched.
                                document = reader.read(new File(xmlpath));
                                mblist.add(getInitMessageList(document, teachername, tempdate, text));
                            }
                        } catch (DocumentException e) {
                            e.printStackTrace();
                        }

                    }
                } else if (person == 5) {
                    if ((teachername.indexOf("@") != -1) && (teachername.indexOf("_current") == -1) && (teachername.indexOf("conference.") != -1)) {
                        System.out.println(teachername);
                        SAXReader reader = createReader();
                        Document document = null;
                        try {
                            xmlpath = fliepath + File.separator + teachername + ".xml";
                            if (fu.isExist(xmlpath)) {
                                document = reader.read(new File(xmlpath));
                                mblist.add(getInitMessageList(document, teachername, tempdate, text));
                            }
                        } catch (DocumentException e) {
                            e.printStackTrace();
                        }

                    }
                } else if (person == 10) {
                    if ((teachername.indexOf("@") != -1) && (teachername.indexOf("_current") == -1)) {
                        System.out.println(teachername);
                        SAXReader reader = createReader();
                        Document document = null;
                        try {
                            xmlpath = fliepath + File.separator + teachername + ".xml";
                            if (fu.isExist(xmlpath)) {
                                document = reader.read(new File(xmlpath));
                                mblist.add(getInitMessageList(document, teachername, tempdate, text));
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
     * Builds the rows for one file. The first row is a placeholder with every field empty except
     * the file name, so each returned list has at least one element and carries its source file.
     */
    private List<MessageBeanEntity> getInitMessageList(Document document, String filename, String tempdate, String text) {
        List<MessageBeanEntity> messagelist = new ArrayList<MessageBeanEntity>();
        MessageBeanEntity mb = null;
        ToolUtil tool = new ToolUtil();
        String fnodename = "";
        String snodename = "";
        String nodemessageid = "";
        String messagebody = "";
        String messagedate = "";
        String messageto = "";
        String messagefrom = "";
        String messagefromtemp1 = "";
        String messagefromtemp2 = "";

        String y = "";
        String h = "";
        String y1 = "";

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
        Element messages = root.element("messages");
        // The root element must have a messages child; otherwise root.element returns null and
        // nodeCount throws.
        int rootsize = messages.nodeCount();

//倒序遍历 messages 节点
        for (int i = rootsize - 1; i >= 0; i--) {
            Node fnode = messages.node(i);
            if (fnode instanceof Element) {
                Element felement = (Element) fnode;
                fnodename = felement.getName();
                int nodesize = felement.nodeCount();
//倒序遍历子节点
                for (int j = nodesize - 1; j >= 0; j--) {
                    Node cnode = felement.node(j);
                    if (cnode instanceof Element) {
                        Element celement = (Element) cnode;
                        if ("message" == fnodename || "message".equals(fnodename)) {
                            snodename = celement.getName();
//得到发送给谁
                            if ("to" == snodename || "to".equals(snodename)) {
                                messageto = celement.getTextTrim();
                                if ("is_online" != nodemessageid && !"is_online".equals(nodemessageid)) {
                                    //从消息日期中截取到该消息日期的秒,以直接进行日期的比较
                                    messagedate = messagedate.substring(0, messagedate.lastIndexOf("."));

                                    y = du.getMessageFormatDateymd(messagedate);
//按指定内容过滤
                                    if ((text.length() > 0) && (null != text)) {
                                        if (messagebody.indexOf(text) != -1) {
                                            if ((tempdate.compareTo("all") != 0)) {
                                                // The first message failing the date test ends the
                                                // scan and returns what was collected, so messages
                                                // earlier in the file are never checked. This holds
                                                // only while the file is in time order.
                                                if (du.compareDatebl(tempdate, y)) {
                                                    h = du.getMessageFormatDatehms(messagedate);
                                                    messagefromtemp1 = StringUtils.parseName(messagefrom);

                                                    // Row layout, the same in all four branches: a new
                                                    // day shows nickname and date, the same day with a
                                                    // different sender shows only the nickname, and the
                                                    // same day and sender shows neither, leaving time
                                                    // and body.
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
                                                    } else {

                                                        // y1 and messagefromtemp2 hold the day and sender of
                                                        // the previous kept row. They start empty, so the
                                                        // first kept row always shows its date.
                                                        if (y.compareTo(y1) == 0) {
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

                                                } else {
                                                    return messagelist;
                                                }
                                            } else  //不按日期过滤
                                            {
                                                h = du.getMessageFormatDatehms(messagedate);
                                                messagefromtemp1 = StringUtils.parseName(messagefrom);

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
                                                } else {

                                                    if (y.compareTo(y1) == 0) {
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
                                            }
                                            // Updated only for rows that were kept, so a body that
                                            // does not match text does not break the grouping of
                                            // the rows around it.
                                            y1 = y;
                                            messagefromtemp2 = messagefromtemp1;
                                        }

                                    } else   //不进行内容过滤
                                    {
                                        if ((tempdate.compareTo("all") != 0)) {
                                            if (du.compareDatebl(tempdate, y)) {
                                                h = du.getMessageFormatDatehms(messagedate);
                                                messagefromtemp1 = StringUtils.parseName(messagefrom);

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
                                                } else {

                                                    if (y.compareTo(y1) == 0) {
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

                                            } else {
                                                return messagelist;
                                            }
                                        } else  //不按日期过滤
                                        {
                                            h = du.getMessageFormatDatehms(messagedate);
                                            messagefromtemp1 = StringUtils.parseName(messagefrom);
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
                                            } else {

                                                if (y.compareTo(y1) == 0) {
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
                                        }
                                        y1 = y;
                                        messagefromtemp2 = messagefromtemp1;
                                    }
                                }

                            } else if ("from" == snodename || "from".equals(snodename)) {
                                // from, body and date are only remembered here; the row is built
                                // later, when the "to" child is reached.
                                messagefrom = celement.getTextTrim();
                                if (messagefrom.indexOf("conference.") != -1) {
                                    messagefrom = messagefrom.substring(messagefrom.lastIndexOf("/") + 1, messagefrom.length());
                                }
                            } else if ("body" == snodename || "body".equals(snodename)) {
                                messagebody = celement.getTextTrim();
                            } else if ("date" == snodename || "date".equals(snodename)) {
                                if ("is_online" != nodemessageid && !"is_online".equals(nodemessageid)) {
                                    messagedate = celement.getTextTrim();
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
