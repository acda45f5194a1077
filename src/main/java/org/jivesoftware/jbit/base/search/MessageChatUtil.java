/*
 * Turns chat records fetched from a server into per-conversation XML transcript files and into
 * rows in a local SQLite store, and makes "_current" copies of existing transcripts. BuildXMLDoc
 * first empties the transcript files, then replays the records, collecting single-chat and
 * group-chat messages in separate buffers until an end record names the file to write. SessionXML
 * reads each transcript back through SessionMessageXml and writes it reversed as a "_current"
 * file. BuildSQLiteDb normalises addresses, builds Message objects, turns them into SQL statements
 * and inserts them, reporting the outcome in a dialog. The two start flags are instance state kept
 * across calls.
 */
package org.jivesoftware.jbit.base.search;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import org.jdom.JDOMException;
import org.jivesoftware.jbit.base.entity.Message;
import org.jivesoftware.jbit.base.entity.MessageBeanEntity;
import org.jivesoftware.jbit.base.util.ConfigUtil;
import org.jivesoftware.jbit.base.util.FileUtil;
import org.jivesoftware.jbit.base.util.ToolUtil;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.util.StringUtils;

/**
 * 获取聊天记录，写入 XML 文件和本地数据库
 */
public class MessageChatUtil {
	/**
	 * True means the next group content record opens a new buffer with the transcript header; it
	 * is cleared once a buffer is opened and set again after an end record writes (or drops) the
	 * file.
	 */
	private boolean startGroupTranscript=true;
	private boolean startChatTranscript=true;

	/**
	 * Returns the canonical form of filepath+name+".xml" only if it lies under the directory
	 * filepath resolves to, otherwise null. The base comes from appending "a" and taking the
	 * parent, so "/data/hist/" and "/data/hist/pre_" both give "/data/hist", and a name such as
	 * "../x" resolves outside it and yields null.
	 */
	private static File resolveTranscriptFile(String filepath,String name) throws IOException
	{
		File base=new File(filepath+"a").getAbsoluteFile().getParentFile().getCanonicalFile();
		File target=new File(filepath+name+".xml").getCanonicalFile();
		String basePath=base.getPath();
		// The trailing separator stops a sibling sharing the prefix from passing, e.g.
		// "/data/hist2/x.xml" would otherwise match base "/data/hist".
		if(!basePath.endsWith(File.separator)){
			basePath=basePath+File.separator;
		}
		if(!target.getPath().startsWith(basePath)){
			return null;
		}
		return target;
	}
	public void BuildXMLDoc(String filepath,List<MessageBeanEntity> serverMessageList) throws IOException, JDOMException 
	{
		FileUtil fu=new FileUtil();
		List<String> list;
		File dir=new File(filepath);
		// Each name is later joined as filepath+name+".xml", so filepath is expected to carry its
		// trailing separator.
		list=fu.findTxtFile(dir,"xml");
		int sizes=list.size();
		String filename="";

		for(int i=0;i<sizes;i++)
		{
			filename=list.get(i);
			// Resets every non-current transcript to an empty document before replay, so a
			// conversation with no end record in this list ends up empty rather than keeping old
			// content.
			if(filename.indexOf("@")!=-1&&(filename.indexOf("_current")==-1)){
				BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filepath+filename+".xml"),"UTF-8"));
				out.write("<transcript><messages></messages></transcript>");
				out.close();
			}
		}

		StringBuilder builder=null;
		StringBuilder groupbuilder=null;
		int msize=serverMessageList.size();
		for(int i=0;i<msize;i++)
		{
			MessageBeanEntity mb=serverMessageList.get(i);
			// mgid: 0 单聊, 1 群聊; id: 0 消息内容, 其他值表示会话结束
			if(Integer.parseInt(mb.getMgid())==0){
				// A content record appends one message element; only the body is XML-escaped,
				// while to, from and date go in as they are.
				if(Integer.parseInt(mb.getId())==0){
					if(startChatTranscript){
						builder=new StringBuilder();
						startChatTranscript=false;
						builder.append("<transcript><messages>");
					}
					builder.append("<message>");
					builder.append("<to>").append(mb.getTo()).append("</to>");
					builder.append("<from>").append(mb.getFrom()).append("</from>");
					builder.append("<body>").append(StringUtils.escapeForXML(mb.getBody())).append("</body>");
					builder.append("<date>").append(mb.getAskrespnddate()).append("</date>");
					builder.append("</message>");
				}
				else{
					// The end record's groupid names the file, with anything after the last "/"
					// dropped, e.g. "room@conf/alice" becomes "room@conf".
					String transcriptName=mb.getGroupid();
					if(transcriptName.indexOf("/")!=-1){
						transcriptName=transcriptName.substring(0,transcriptName.lastIndexOf("/"));	
					}
					builder.append("</messages></transcript>");
					// A null target means the name resolves outside the directory; the buffered
					// transcript is then discarded unwritten, but the flag below is still reset.
					File target=resolveTranscriptFile(filepath,transcriptName);
					if(target!=null){
						BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(target),"UTF-8"));
						out.write(builder.toString());
						out.close();
					}
					startChatTranscript=true;
				}
			}
			else if(Integer.parseInt(mb.getMgid())==1){
				if(Integer.parseInt(mb.getId())==0){
					if(startGroupTranscript){
						groupbuilder=new StringBuilder();
						startGroupTranscript=false;
						groupbuilder.append("<transcript><messages>");
					}
					groupbuilder.append("<message>");
					groupbuilder.append("<to>").append(mb.getTo()).append("</to>");
					groupbuilder.append("<from>").append(mb.getFrom()).append("</from>");
					groupbuilder.append("<body>").append(StringUtils.escapeForXML(mb.getBody())).append("</body>");
					groupbuilder.append("<date>").append(mb.getAskrespnddate()).append("</date>");
					groupbuilder.append("</message>");
				}	else{
					String transcriptName=mb.getGroupid();
					if(transcriptName.indexOf("/")!=-1){
						transcriptName=transcriptName.substring(0,transcriptName.lastIndexOf("/"));	
					}
					groupbuilder.append("</messages></transcript>");
					File target=resolveTranscriptFile(filepath,transcriptName);
					if(target!=null){
						BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(target),"UTF-8"));
						out.write(groupbuilder.toString());
						out.close();
					}
					startGroupTranscript=true;
				}
			}	
		}
	}

	public void SessionXML(String filepath) throws IOException, JDOMException
	{
		List<MessageBeanEntity> sessionMessageList;
		SessionMessageXml smx=new SessionMessageXml();
		FileUtil fu=new FileUtil();
		List<String> list;
		File dir=new File(filepath);
		list=fu.findTxtFile(dir,"xml");
		int sizes=list.size();
		String filename="";
		StringBuilder builder=null;
			for(int i=0;i<sizes;i++)
			{
				filename=list.get(i);
				// Same filter as in BuildXMLDoc, so files already ending in "_current" are not
				// copied again.
				if(filename.indexOf("@")!=-1&&(filename.indexOf("_current")==-1)){
					// Forcing the flag here gives each transcript file its own fresh buffer.
					startChatTranscript=true;
					sessionMessageList=smx.getXmlDb(filename,filepath);
					int msize=sessionMessageList.size();
					if(msize>0){
						// Walks the list from last to first, so the "_current" file holds the
						// messages in the reverse of the order getXmlDb returned them.
						for(int j=msize-1;j>=0;j--){
							MessageBeanEntity mb=sessionMessageList.get(j);
							if(startChatTranscript){
								builder=new StringBuilder();
								startChatTranscript=false;
								builder.append("<transcript><messages>");
							}
							builder.append("<message>");
							builder.append("<to>").append(mb.getTo()).append("</to>");
							builder.append("<from>").append(mb.getFrom()).append("</from>");
							builder.append("<body>").append(StringUtils.escapeForXML(mb.getBody())).append("</body>");
							builder.append("<date>").append(mb.getAskrespnddate()).append("</date>");
							builder.append("</message>");
						}
						builder.append("</messages></transcript>");
						BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filepath+filename+"_current"+".xml"),"UTF-8"));
						out.write(builder.toString());
						out.close();
						}
					else{
						BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filepath+filename+"_current"+".xml"),"UTF-8"));
						out.write("<transcript><messages></messages></transcript>");
						out.close();
				}
			}
		}
	}
	public void BuildSQLiteDb(List<MessageBeanEntity> serverMessageList) throws IOException, JDOMException
	{
		ToolUtil toolUtil=new ToolUtil();
		Message message;
		LeadMessageImpl exporter=new LeadMessageImpl();
		int messagelistsize=serverMessageList.size();

		SQLiteMessage messageStore=new SQLiteMessage();
		MessageBeanEntity mbe;
		List<Message> list=new ArrayList<Message>();
		if(messagelistsize>0){
			// Old rows for the current user and product are deleted only when the server returned
			// records; an empty list leaves the store untouched and shows the notice below.
			messageStore.deleteSQLiteAlldb(ConfigUtil.MYUSER,ConfigUtil.CURPRODUCT);
				for(int i=0;i<messagelistsize;i++){
					mbe=serverMessageList.get(i);
					// Records with an empty date or body are skipped.
					if(mbe.getAskrespnddate().length()>0&&mbe.getBody().length()>0){
						String from=mbe.getFrom();
						String fromname="";
						if(from.indexOf("/")!=-1){
							// For an address with several "@", the part before "/" is reduced by
							// parseName, escaped by escapeNode and re-qualified with SERVERNAME,
							// and the nickname is looked up by that rebuilt address.
							if(toolUtil.hasSeveralAt(from)){
								from=from.substring(0, from.indexOf("/"));
								from=org.jivesoftware.jbit.base.util.StringUtils.parseName(from);
								from=org.jivesoftware.jbit.base.util.StringUtils.escapeNode(from)+"@"+ConfigUtil.SERVERNAME;
								fromname = SparkManager.getUserManager().getUserNicknameFromJID(from);
							}
							else{
								// Otherwise only the resource is stripped, but the nickname lookup
								// uses the full original sender address.
								from=from.substring(0, from.indexOf("/"));
								fromname = SparkManager.getUserManager().getUserNicknameFromJID(mbe.getFrom());
							}
						}
						else{
							if(toolUtil.hasSeveralAt(from)){
								from=org.jivesoftware.jbit.base.util.StringUtils.parseName(from);
								from=org.jivesoftware.jbit.base.util.StringUtils.escapeNode(from)+"@"+ConfigUtil.SERVERNAME;
								fromname =SparkManager.getUserManager().getUserNicknameFromJID(from);
							}
							else{
								fromname = SparkManager.getUserManager().getUserNicknameFromJID(mbe.getFrom());
							}
						}
						// Stays empty and is what group records pass as recipient, while single
						// chats pass the normalised address.
						String toname="";
						String to=mbe.getTo();
						if(to.indexOf("/")!=-1){
							if(toolUtil.hasSeveralAt(to)){
								to=to.substring(0, to.indexOf("/"));
								to=org.jivesoftware.jbit.base.util.StringUtils.parseName(to);
								to=org.jivesoftware.jbit.base.util.StringUtils.escapeNode(to)+"@"+ConfigUtil.SERVERNAME;
							}
							else{
								to=to.substring(0, to.indexOf("/"));
							}
						}
						else{
							if(toolUtil.hasSeveralAt(to)){
								to=org.jivesoftware.jbit.base.util.StringUtils.parseName(to);
								to=org.jivesoftware.jbit.base.util.StringUtils.escapeNode(to)+"@"+ConfigUtil.SERVERNAME;
							}
						}
						// Single chats pass an empty group name and final flag 0; group chats pass
						// the record's group name and 1.
						if(Integer.parseInt(mbe.getMgid())==0){
							message=messageStore.buildServerMessage(from,to,fromname,"",Integer.parseInt(mbe.getMgid()),mbe.getAskrespnddate(),mbe.getBody(),0);
							if(message!=null){
								list.add(message);
							}
						}
						else if(Integer.parseInt(mbe.getMgid())==1){
							message=messageStore.buildServerMessage(from,toname,fromname,mbe.getGroupname(),Integer.parseInt(mbe.getMgid()),mbe.getAskrespnddate(),mbe.getBody(),1);
							if(message!=null){
								list.add(message);
							}
						}
					}
				}
				if(list.size()>0){
					// Statement generation sits outside the try, so its exceptions propagate to
					// the caller instead of showing the warning.
					List<String> insertStatements=exporter.WriteMessageServerdb(list);
					try{
						int listsize=insertStatements.size();
						// Below DUCTINTOLIMIT all statements go in one batch; otherwise
						// DuctintoLimit splits them and each part is inserted in turn. Any
						// exception while inserting is caught and shown as a dialog asking the
						// user to fetch again.
						if(listsize<ConfigUtil.DUCTINTOLIMIT){
							messageStore.batchInsertBySql(insertStatements);
							JOptionPane.showMessageDialog(null, "获取服务器聊天记录成功");
						}
						else{
							List<List<String>> batches=toolUtil.DuctintoLimit(insertStatements);
							int limitlistsize=batches.size();
							List<String> batch;
							for(int i=0;i<limitlistsize;i++){
								batch=batches.get(i);
								messageStore.batchInsertBySql(batch);
							}
							JOptionPane.showMessageDialog(null,"获取服务器聊天记录成功");
						}
					}catch(Exception e){
						Object[] options = { "确定"};
						JOptionPane.showOptionDialog(null,"获取服务器聊天记录出错，请重新获取","获取服务器聊天记录提示",JOptionPane.DEFAULT_OPTION,JOptionPane.WARNING_MESSAGE,null,options,options[0]);
					}
				}
		}
		else{
			Object[] options = { "确定"};
			JOptionPane.showOptionDialog(null,"服务器上没有您的聊天记录","获取服务器聊天记录提示",JOptionPane.DEFAULT_OPTION,JOptionPane.WARNING_MESSAGE,null,options,options[0]);
		}
	}
}
