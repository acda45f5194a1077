/*
 * Turns stored chat history into flat lists of display rows for a message-manager view.
 * sqlitemainmessage branches on searchMode. List modes loop over MessageUser entries, query
 * messageStore once per matching entry and add rows with repeated dates and senders blanked.
 * Single-selection modes first check the selection with isuserjid. On failure they show a
 * showalert warning and return one error row; otherwise they return the rows built by
 * messageSqlite.getMessage. sqlitemainsetmessage applies the same grouping to contacts of one type
 * name, and sqlitemainsetjid joins the jids of those contacts into one string.
 */
package org.jivesoftware.jbit.base.search;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import org.jivesoftware.jbit.base.entity.Message;
import org.jivesoftware.jbit.base.entity.MessageBeanEntity;
import org.jivesoftware.jbit.base.entity.MessageUser;
import org.jivesoftware.jbit.base.util.ConfigUtil;
import org.jivesoftware.jbit.base.util.DateUtil;
import org.jivesoftware.jbit.base.util.StringUtils;
import org.jivesoftware.spark.SparkManager;

/**
 * Turns stored chat history into display rows (MessageBeanEntity), with one search mode for each
 * searchMode value.
 */
public class SQLiteSearchMessage {
	/**
	 * Used by sqlitemainmessage only to turn the date argument into a range start; the time
	 * formatting in that method goes through a local DateUtil.
	 */
	private DateUtil du = null;
	/**
	 * Per-entry query helper used by the list modes and by sqlitemainsetmessage. It is created
	 * once in the constructor and shared by every call on this instance.
	 */
	SQLiteMessage messageStore = null;
	List<MessageBeanEntity> mblist = null;
	/**
	 * Returns finished display rows for one selected contact or group; only the single-selection
	 * modes 2, 6 and 8 use it.
	 */
	MessageSQLite messageSqlite = null;

	/**
	 * Creates the helpers up front, so every search method can run right after construction with
	 * no separate setup call.
	 */
	public SQLiteSearchMessage() {
		du = new DateUtil();
		messageStore = new SQLiteMessage();
		mblist = new ArrayList<MessageBeanEntity>();
		messageSqlite =new MessageSQLite();
	}

	/**
	 * searchMode selects the mode. 1, 3 and 7 scan list for entries with gmloge 0, 3 and 2. 2, 6
	 * and 8 load one selected contact, group or gmloge 2 entry. 4 and 10 scan every entry, and 5
	 * scans only groups (gmloge 1). 9 and any other value return an empty list.
	 */
	public List<MessageBeanEntity> sqlitemainmessage(String jid, String name, int searchMode, int date, List<MessageUser> list,String body) {
		// Each call returns a new list. The single-selection modes replace it with the list from
		// getMessage rather than adding to it.
		List<MessageBeanEntity> mblist = new ArrayList<MessageBeanEntity>();
		List<Message> messages = null;
		 // Worked out once and shared by every mode. Each query below has two branches: one tests
		 // for the all-range value, and the other passes this start date with a flag of "1".
		 String tempdate=du.getRangeStartDate(date);
		MessageBeanEntity mb = null;
		MessageUser mu;
		Message me;
		DateUtil du=new DateUtil();
		 // Holds the node part of a jid from StringUtils.parseName. Comparing it with
		 // ConfigUtil.MYUSER decides the final boolean of the user queries, which is true only
		 // when the entry is the current user's own node.
		 String userjid="";
		if(searchMode==1){
			for(int i=0;i<list.size();i++){
				String rowDate="";
				String prevDate="";
				String rowUser="";
				String prevUser="";
				mu=list.get(i);
				// prevDate and prevUser were just reset, so the grouping starts over for each entry. Its
				// first row always carries the full header, even when the previous entry ended on
				// the same date and sender.
				if(mu.getGmloge()==0){
					userjid =StringUtils.parseName(mu.getJid());
					// In this branch the date argument is empty and the flag is "0". The other
					// branch passes tempdate and "1". The true/false split follows whether the
					// entry is the current user.
					if(tempdate == "all"){
						if(userjid.compareTo(ConfigUtil.MYUSER)==0){
							messages = messageStore.getAllSelectUserMessage(ConfigUtil.MYUSER, StringUtils.parseName(mu.getJid()),"",ConfigUtil.CURPRODUCT,"0",body,"0",true);
						}else{
							messages = messageStore.getAllSelectUserMessage(ConfigUtil.MYUSER, StringUtils.parseName(mu.getJid()),"",ConfigUtil.CURPRODUCT,"0",body, "0",false);
						}
					}else{
						if(userjid.compareTo(ConfigUtil.MYUSER)==0){
							messages = messageStore.getAllSelectUserMessage(ConfigUtil.MYUSER,StringUtils.parseName(mu.getJid()),tempdate, ConfigUtil.CURPRODUCT,"0",body, "1",true);
						}else{
							messages = messageStore.getAllSelectUserMessage(ConfigUtil.MYUSER, StringUtils.parseName(mu.getJid()), tempdate,ConfigUtil.CURPRODUCT,"0",body, "1",false);
						}
					}
					// date and sender are only repeated when they differ from the previous row
					for (int j = 0; j < messages.size(); j++) {
						me=messages.get(j);
						rowDate=me.getAsk_respond_fdate();		
						rowUser=me.getMessage_user_name();
						// The first message of each entry becomes the block header. It is the only
						// row with selid 1 and the only row that carries the conversation
						// partner's nick as filename, so selid 1 marks where each entry's rows
						// begin in the shared list.
						if (j== 0) {
							mb = new MessageBeanEntity();
							mb.setSelid(1);
							mb.setFilename(me.getMessage_to_nick());
							mb.setDate(rowDate);
							mb.setTime(du.getMessageFormatDatehms(me.getAsk_respond_date()));
							mb.setMessagename(rowUser);
							mb.setBody(me.getMessage_body());
							mblist.add(mb);
						}else{
							// Example: messages (d1,A), (d1,A), (d1,B), (d2,B) give the rows
							// header d1/A, then blank/blank, then blank/B, then d2/B. The date is
							// shown again only when it changes, and the sender is shown whenever
							// the sender or the date changes.
							if(prevDate.compareTo(rowDate)==0){
								if(prevUser.compareTo(rowUser)==0){
									mb = new MessageBeanEntity();
									mb.setSelid(0);
									mb.setFilename("");
									mb.setDate("");
									mb.setTime(du.getMessageFormatDatehms(me.getAsk_respond_date()));
									mb.setMessagename("");
									mb.setBody(me.getMessage_body());
									mblist.add(mb);
								}else{
									mb = new MessageBeanEntity();
									mb.setSelid(0);
									mb.setFilename("");
									mb.setDate("");
									mb.setTime(du.getMessageFormatDatehms(me.getAsk_respond_date()));
									mb.setMessagename(rowUser);
									mb.setBody(me.getMessage_body());
									mblist.add(mb);
								}
							}else{
								mb = new MessageBeanEntity();
								mb.setSelid(0);
								mb.setFilename("");
								mb.setDate(rowDate);
								mb.setTime(du.getMessageFormatDatehms(me.getAsk_respond_date()));
								mb.setMessagename(rowUser);
								mb.setBody(me.getMessage_body());
								mblist.add(mb);
							}
						}
						// Updated after every row, the header included, so each message is
						// compared only with the one just before it for the same entry.
						prevDate=rowDate;
						prevUser=rowUser;
					}
				}
			}
		}else if(searchMode==2){
			// Type 0 accepts an entry of gmloge 0 or 3 whose full jid equals jid exactly. A bare
			// node name will not match.
			boolean inList=isuserjid(jid,0,list);
			// If nothing is selected, or the selection is not a listed contact, the code shows a
			// modal warning that blocks until closed. It then returns exactly one row with err set
			// to "err", which callers can test instead of an empty list.
			if ((jid.length() <= 0 && name.length() <= 0)||!inList) {
				showalert("消息管理器提示","请在【消息分组】面板中选择对应的联系人");
				mb = new MessageBeanEntity();
				mb.setErr("err");
				mblist.add(mb);
			} else {
				// Only the node part goes to getMessage. When it is the current user, the code
				// passes ConfigUtil.MYUSER instead, with the codes 33 or 3 in place of 22 or 2.
				userjid = StringUtils.parseName(jid);
				// Codes 33 and 22 go with the all-range branch, and 3 and 2 with a bounded range.
				// tempdate is passed in both cases, and the contact kind is "0".
				if(tempdate == "all"){
					if(userjid.compareTo(ConfigUtil.MYUSER)==0){
						mblist =messageSqlite.getMessage(ConfigUtil.MYUSER, "0",33,tempdate, body);
					}else{
						mblist =messageSqlite.getMessage(userjid, "0",22,tempdate, body);
					}
				}else{
					if(userjid.compareTo(ConfigUtil.MYUSER)==0){
						mblist =messageSqlite.getMessage(ConfigUtil.MYUSER, "0",3,tempdate, body);
					}else{
						mblist =messageSqlite.getMessage(userjid, "0",2,tempdate, body);
					}
				}
			}
		
		
		}else if(searchMode==3){
			for(int i=0;i<list.size();i++){
				String rowDate="";
				String prevDate="";
				String rowUser="";
				String prevUser="";
				mu=list.get(i);
				// Same query and row grouping as mode 1; only the filter differs, keeping entries
				// with gmloge 3.
				if(mu.getGmloge()==3){
					userjid =StringUtils.parseName(mu.getJid());
					if(tempdate == "all"){
						if(userjid.compareTo(ConfigUtil.MYUSER)==0){
							messages = messageStore.getAllSelectUserMessage(ConfigUtil.MYUSER, StringUtils.parseName(mu.getJid()),"",ConfigUtil.CURPRODUCT,"0",body,"0",true);
						}else{
							messages = messageStore.getAllSelectUserMessage(ConfigUtil.MYUSER, StringUtils.parseName(mu.getJid()),"",ConfigUtil.CURPRODUCT,"0",body, "0",false);
						}
					}else{
						if(userjid.compareTo(ConfigUtil.MYUSER)==0){
							messages = messageStore.getAllSelectUserMessage(ConfigUtil.MYUSER,StringUtils.parseName(mu.getJid()),tempdate, ConfigUtil.CURPRODUCT,"0",body, "1",true);
						}else{
							messages = messageStore.getAllSelectUserMessage(ConfigUtil.MYUSER, StringUtils.parseName(mu.getJid()), tempdate,ConfigUtil.CURPRODUCT,"0",body, "1",false);
						}
					}
					for (int j = 0; j < messages.size(); j++) {
						me=messages.get(j);
						rowDate=me.getAsk_respond_fdate();		
						rowUser=me.getMessage_user_name();
						if (j== 0) {
							mb = new MessageBeanEntity();
							mb.setSelid(1);
							mb.setFilename(me.getMessage_to_nick());
							mb.setDate(rowDate);
							mb.setTime(du.getMessageFormatDatehms(me.getAsk_respond_date()));
							mb.setMessagename(rowUser);
							mb.setBody(me.getMessage_body());
							mblist.add(mb);
						}else{
							if(prevDate.compareTo(rowDate)==0){
								if(prevUser.compareTo(rowUser)==0){
									mb = new MessageBeanEntity();
									mb.setSelid(0);
									mb.setFilename("");
									mb.setDate("");
									mb.setTime(du.getMessageFormatDatehms(me.getAsk_respond_date()));
									mb.setMessagename("");
									mb.setBody(me.getMessage_body());
									mblist.add(mb);
								}else{
									mb = new MessageBeanEntity();
									mb.setSelid(0);
									mb.setFilename("");
									mb.setDate("");
									mb.setTime(du.getMessageFormatDatehms(me.getAsk_respond_date()));
									mb.setMessagename(rowUser);
									mb.setBody(me.getMessage_body());
									mblist.add(mb);
								}
							}else{
								mb = new MessageBeanEntity();
								mb.setSelid(0);
								mb.setFilename("");
								mb.setDate(rowDate);
								mb.setTime(du.getMessageFormatDatehms(me.getAsk_respond_date()));
								mb.setMessagename(rowUser);
								mb.setBody(me.getMessage_body());
								mblist.add(mb);
							}
						}
						prevDate=rowDate;
						prevUser=rowUser;
					}
				}
			}
		}else if(searchMode==4){
			// Scans every entry whatever its gmloge and tags each row with the entry's kind, so
			// rows from different kinds can be told apart once they are mixed in one list. It
			// differs from mode 10 only in the final true passed to both queries.
			for(int i=0;i<list.size();i++){
				String rowDate="";
				String prevDate="";
				String rowUser="";
				String prevUser="";
				mu=list.get(i);
				// A group entry is queried by its display name with kind "1". Every other gmloge,
				// including values outside 0 to 3, is queried as a user by jid node with kind "0".
				if( mu.getGmloge()==1){
					if(tempdate == "all"){
						messages = messageStore.getMySelectClusterMessage(ConfigUtil.MYUSER, "1",mu.getName(),ConfigUtil.CURPRODUCT,tempdate, body, "0",true);
					}else{
						messages = messageStore.getMySelectClusterMessage(ConfigUtil.MYUSER, "1",mu.getName(),ConfigUtil.CURPRODUCT,tempdate, body, "1",true);
					}
				}else{
					if(tempdate == "all"){
						messages = messageStore.getMySelectMessage(ConfigUtil.MYUSER, "0", StringUtils.parseName(mu.getJid()),ConfigUtil.CURPRODUCT,tempdate, body, "0",true);
					}else{
						messages = messageStore.getMySelectMessage(ConfigUtil.MYUSER, "0", StringUtils.parseName(mu.getJid()),ConfigUtil.CURPRODUCT,tempdate, body, "1",true);
					}
				}
				// An entry with no messages adds nothing, not even a header, so the returned list
				// has no block for it.
				int size = messages.size();
				if (size > 0) {
					for (int j = 0; j < size; j++) {
						me = messages.get(j);
						rowDate=me.getAsk_respond_fdate();		
						rowUser=me.getMessage_user_name();
						if (j== 0) {
							// mgid is the entry's gmloge written as a string, and selname is the
							// matching label, for gmloge 0 to 3. Any other gmloge leaves both
							// unset on the row. The same tagging is repeated on every row of the
							// block, not only the header.
							mb = new MessageBeanEntity();
							if(mu.getGmloge()==1){
								mb.setMgid("1");
								mb.setSelname("群");
							}else if(mu.getGmloge()==0){
								mb.setSelname("联系人");
								mb.setMgid("0");
							}else if(mu.getGmloge()==2){
								mb.setSelname("答疑老师");
								mb.setMgid("2");
							}else if(mu.getGmloge()==3){
								mb.setSelname("最近联系人");
								mb.setMgid("3");
							}
							mb.setSelid(1);
							mb.setFilename(me.getMessage_to_nick());
							mb.setDate(rowDate);
							mb.setTime(du.getMessageFormatDatehms(me.getAsk_respond_date()));
							mb.setMessagename(rowUser);
							mb.setBody(me.getMessage_body());
							mblist.add(mb);
						}else{
							if(prevDate.compareTo(rowDate)==0){
								if(prevUser.compareTo(rowUser)==0){
									mb = new MessageBeanEntity();
									if(mu.getGmloge()==1){
										mb.setMgid("1");
										mb.setSelname("群");
									}else if(mu.getGmloge()==0){
										mb.setSelname("联系人");
										mb.setMgid("0");
									}else if(mu.getGmloge()==2){
										mb.setSelname("答疑老师");
										mb.setMgid("2");
									}else if(mu.getGmloge()==3){
										mb.setSelname("最近联系人");
										mb.setMgid("3");
									}
									mb.setSelid(0);
									mb.setFilename("");
									mb.setDate("");
									mb.setTime(du.getMessageFormatDatehms(me.getAsk_respond_date()));
									mb.setMessagename("");
									mb.setBody(me.getMessage_body());
									mblist.add(mb);
								}else{
									mb = new MessageBeanEntity();
									if(mu.getGmloge()==1){
										mb.setMgid("1");
										mb.setSelname("群");
									}else if(mu.getGmloge()==0){
										mb.setSelname("联系人");
										mb.setMgid("0");
									}else if(mu.getGmloge()==2){
										mb.setSelname("答疑老师");
										mb.setMgid("2");
									}else if(mu.getGmloge()==3){
										mb.setSelname("最近联系人");
										mb.setMgid("3");
									}
									mb.setSelid(0);
									mb.setFilename("");
									mb.setDate("");
									mb.setTime(du.getMessageFormatDatehms(me.getAsk_respond_date()));
									mb.setMessagename(rowUser);
									mb.setBody(me.getMessage_body());
									mblist.add(mb);
								}
							}else{
								mb = new MessageBeanEntity();
								if(mu.getGmloge()==1){
									mb.setMgid("1");
									mb.setSelname("群");
								}else if(mu.getGmloge()==0){
									mb.setSelname("联系人");
									mb.setMgid("0");
								}else if(mu.getGmloge()==2){
									mb.setSelname("答疑老师");
									mb.setMgid("2");
								}else if(mu.getGmloge()==3){
									mb.setSelname("最近联系人");
									mb.setMgid("3");
								}
								mb.setSelid(0);
								mb.setFilename("");
								mb.setDate(rowDate);
								mb.setTime(du.getMessageFormatDatehms(me.getAsk_respond_date()));
								mb.setMessagename(rowUser);
								mb.setBody(me.getMessage_body());
								mblist.add(mb);
							}
						}
						prevDate=rowDate;
						prevUser=rowUser;
					}
				}
			
			}
		}else if(searchMode==5){
			// Scans only group entries (gmloge 1) and queries each by group name with kind "1".
			// The flags "0" and "1" follow the same range rule as the other modes.
			for(int i=0;i<list.size();i++){
				String rowDate="";
				String prevDate="";
				String rowUser="";
				String prevUser="";
				mu=list.get(i);
				if( mu.getGmloge()==1){
					if(tempdate == "all"){
						messages = messageStore.getAllSelectClusterMessage(ConfigUtil.MYUSER, mu.getName(),"",ConfigUtil.CURPRODUCT, "1",body,"0");
					}else{
						messages = messageStore.getAllSelectClusterMessage(ConfigUtil.MYUSER, mu.getName(),tempdate,ConfigUtil.CURPRODUCT, "1",body,"1");
					}
					for (int j = 0; j < messages.size(); j++) {
						me=messages.get(j);
						rowDate=me.getAsk_respond_fdate();		
						// Here the sender is the raw sender id, not a stored name. Grouping
						// compares ids, so two senders who share a nickname still each get their
						// own name row.
						rowUser=me.getUser_id_from();
						if (j== 0) {
							mb = new MessageBeanEntity();
							mb.setSelid(1);
							mb.setFilename(me.getMessage_to_nick());
							mb.setDate(rowDate);
							mb.setTime(du.getMessageFormatDatehms(me.getAsk_respond_date()));
							// The nickname is looked up from a jid built as the escaped id, then
							// "@", then ConfigUtil.SERVERNAME. For example, the id bob is looked
							// up as the escaped bob followed by "@" and the server name.
							mb.setMessagename(SparkManager.getUserManager().getUserNicknameFromJID(StringUtils.escapeNode(rowUser)+"@"+ConfigUtil.SERVERNAME));
							mb.setBody(me.getMessage_body());
							mblist.add(mb);
						}else{
							if(prevDate.compareTo(rowDate)==0){
								if(prevUser.compareTo(rowUser)==0){
									mb = new MessageBeanEntity();
									mb.setSelid(0);
									mb.setFilename("");
									mb.setDate("");
									mb.setTime(du.getMessageFormatDatehms(me.getAsk_respond_date()));
									mb.setMessagename("");
									mb.setBody(me.getMessage_body());
									mblist.add(mb);
								}else{
									mb = new MessageBeanEntity();
									mb.setSelid(0);
									mb.setFilename("");
									mb.setDate("");
									mb.setTime(du.getMessageFormatDatehms(me.getAsk_respond_date()));
									mb.setMessagename(SparkManager.getUserManager().getUserNicknameFromJID(StringUtils.escapeNode(rowUser)+"@"+ConfigUtil.SERVERNAME));
									mb.setBody(me.getMessage_body());
									mblist.add(mb);
								}
							}else{
								mb = new MessageBeanEntity();
								mb.setSelid(0);
								mb.setFilename("");
								mb.setDate(rowDate);
								mb.setTime(du.getMessageFormatDatehms(me.getAsk_respond_date()));
								mb.setMessagename(SparkManager.getUserManager().getUserNicknameFromJID(StringUtils.escapeNode(rowUser)+"@"+ConfigUtil.SERVERNAME));
								mb.setBody(me.getMessage_body());
								mblist.add(mb);
							}
						}
						prevDate=rowDate;
						prevUser=rowUser;
					}
				}
			}
		}else if(searchMode==6){
			// Type 1 matches by group name, not jid, and needs gmloge 1, so the name argument is
			// what must match here.
			boolean inList=isuserjid(name,1,list);
			if ((jid.length() <= 0 && name.length() <= 0)||!inList) {
				showalert("消息管理器提示","请在【消息分组】面板中选择对应的群");
				mb = new MessageBeanEntity();
				mb.setErr("err");
				mblist.add(mb);
			} else {
				if(tempdate == "all"){
					// Groups use codes 6 for the all range and 5 otherwise, with kind "1" and the
					// group name as key.
					mblist =messageSqlite.getMessage(name, "1",6,tempdate, body);
				}else{					
					mblist =messageSqlite.getMessage(name, "1",5,tempdate, body);
				}
			}
			
		}else if(searchMode==7){
			// Same as mode 1 except that entries are filtered to gmloge 2. The parsed node is
			// passed on directly as the user argument.
			for(int i=0;i<list.size();i++){
				String rowDate="";
				String prevDate="";
				String rowUser="";
				String prevUser="";
				mu=list.get(i);
				if(mu.getGmloge()==2){
					userjid =StringUtils.parseName(mu.getJid());
					if (tempdate == "all") {
						if (userjid.compareTo(ConfigUtil.MYUSER) == 0) {
							messages = messageStore.getAllSelectUserMessage(ConfigUtil.MYUSER, userjid, "",ConfigUtil.CURPRODUCT, "0",body,"0",true);
						} else {
							messages = messageStore.getAllSelectUserMessage(ConfigUtil.MYUSER, userjid, "",ConfigUtil.CURPRODUCT, "0",body,"0",false);
						}
					} else {
						if (userjid.compareTo(ConfigUtil.MYUSER) == 0) {
							messages = messageStore.getAllSelectUserMessage(ConfigUtil.MYUSER,userjid, tempdate, ConfigUtil.CURPRODUCT,"0",body,"1",true);
						} else {
							messages = messageStore.getAllSelectUserMessage(ConfigUtil.MYUSER, userjid, tempdate,ConfigUtil.CURPRODUCT,"0",body,"1",false);
						}
					}
					for (int j = 0; j < messages.size(); j++) {
						me=messages.get(j);
						rowDate=me.getAsk_respond_fdate();		
						rowUser=me.getMessage_user_name();
						if (j== 0) {
							mb = new MessageBeanEntity();
							mb.setSelid(1);
							mb.setFilename(me.getMessage_to_nick());
							mb.setDate(rowDate);
							mb.setTime(du.getMessageFormatDatehms(me.getAsk_respond_date()));
							mb.setMessagename(rowUser);
							mb.setBody(me.getMessage_body());
							mblist.add(mb);
						}else{
							if(prevDate.compareTo(rowDate)==0){
								if(prevUser.compareTo(rowUser)==0){
									mb = new MessageBeanEntity();
									mb.setSelid(0);
									mb.setFilename("");
									mb.setDate("");
									mb.setTime(du.getMessageFormatDatehms(me.getAsk_respond_date()));
									mb.setMessagename("");
									mb.setBody(me.getMessage_body());
									mblist.add(mb);
								}else{
									mb = new MessageBeanEntity();
									mb.setSelid(0);
									mb.setFilename("");
									mb.setDate("");
									mb.setTime(du.getMessageFormatDatehms(me.getAsk_respond_date()));
									mb.setMessagename(rowUser);
									mb.setBody(me.getMessage_body());
									mblist.add(mb);
								}
							}else{
								mb = new MessageBeanEntity();
								mb.setSelid(0);
								mb.setFilename("");
								mb.setDate(rowDate);
								mb.setTime(du.getMessageFormatDatehms(me.getAsk_respond_date()));
								mb.setMessagename(rowUser);
								mb.setBody(me.getMessage_body());
								mblist.add(mb);
							}
						}
						prevDate=rowDate;
						prevUser=rowUser;
					}
				}
			}
		}else if(searchMode==8){
			// Type 2 needs an exact gmloge 2 match on the full jid. A contact with the same jid
			// but another gmloge fails the check.
			boolean inList=isuserjid(jid,2,list);
			if ((jid.length() <= 0 && name.length() <= 0)||!inList) {
				showalert("消息管理器提示","请在【消息分组】面板中选择对应的答疑老师");
				mb = new MessageBeanEntity();
				mb.setErr("err");
				mblist.add(mb);
			} else {
				// After validation this works like mode 2: the same code pairs 33/22 and 3/2, with
				// the current user's node replaced by ConfigUtil.MYUSER.
				userjid = StringUtils.parseName(jid);
				if(tempdate == "all"){
					if(userjid.compareTo(ConfigUtil.MYUSER)==0){
						mblist =messageSqlite.getMessage(ConfigUtil.MYUSER, "0",33,tempdate, body);
					}else{
						mblist =messageSqlite.getMessage(userjid, "0",22,tempdate, body);
					}
				}else{
					if(userjid.compareTo(ConfigUtil.MYUSER)==0){
						mblist =messageSqlite.getMessage(ConfigUtil.MYUSER, "0",3,tempdate, body);
					}else{
						mblist =messageSqlite.getMessage(userjid, "0",2,tempdate, body);
					}
				}
			}
		
		}else if(searchMode==9){
		
		}else if(searchMode==10){
			// Same scan, tagging and grouping as mode 4, except that false is passed as the last
			// argument of both queries.
			for(int i=0;i<list.size();i++){
				String rowDate="";
				String prevDate="";
				String rowUser="";
				String prevUser="";
				mu=list.get(i);
				if(mu.getGmloge()==1){
					if(tempdate == "all"){
						messages = messageStore.getMySelectClusterMessage(ConfigUtil.MYUSER, "1",mu.getName(),ConfigUtil.CURPRODUCT,tempdate, body, "0",false);
					}else{
						messages = messageStore.getMySelectClusterMessage(ConfigUtil.MYUSER, "1",mu.getName(),ConfigUtil.CURPRODUCT,tempdate, body, "1",false);
					}
				}else{
					if(tempdate == "all"){
						messages = messageStore.getMySelectMessage(ConfigUtil.MYUSER, "0", StringUtils.parseName(mu.getJid()),ConfigUtil.CURPRODUCT,tempdate, body, "0",false);
					}else{
						messages = messageStore.getMySelectMessage(ConfigUtil.MYUSER, "0", StringUtils.parseName(mu.getJid()),ConfigUtil.CURPRODUCT,tempdate, body, "1",false);
					}
				}
				int size = messages.size();
				if (size > 0) {
					for (int j = 0; j < size; j++) {
						me = messages.get(j);
						rowDate=me.getAsk_respond_fdate();		
						rowUser=me.getMessage_user_name();
						if (j== 0) {
							mb = new MessageBeanEntity();
							if(mu.getGmloge()==1){
								mb.setMgid("1");
								mb.setSelname("群");
							}else if(mu.getGmloge()==0){
								mb.setSelname("联系人");
								mb.setMgid("0");
							}else if(mu.getGmloge()==2){
								mb.setSelname("答疑老师");
								mb.setMgid("2");
							}else if(mu.getGmloge()==3){
								mb.setSelname("最近联系人");
								mb.setMgid("3");
							}
							mb.setSelid(1);
							mb.setFilename(me.getMessage_to_nick());
							mb.setDate(rowDate);
							mb.setTime(du.getMessageFormatDatehms(me.getAsk_respond_date()));
							mb.setMessagename(rowUser);
							mb.setBody(me.getMessage_body());
							mblist.add(mb);
						}else{
							if(prevDate.compareTo(rowDate)==0){
								if(prevUser.compareTo(rowUser)==0){
									mb = new MessageBeanEntity();
									if(mu.getGmloge()==1){
										mb.setMgid("1");
										mb.setSelname("群");
									}else if(mu.getGmloge()==0){
										mb.setSelname("联系人");
										mb.setMgid("0");
									}else if(mu.getGmloge()==2){
										mb.setSelname("答疑老师");
										mb.setMgid("2");
									}else if(mu.getGmloge()==3){
										mb.setSelname("最近联系人");
										mb.setMgid("3");
									}
									mb.setSelid(0);
									mb.setFilename("");
									mb.setDate("");
									mb.setTime(du.getMessageFormatDatehms(me.getAsk_respond_date()));
									mb.setMessagename("");
									mb.setBody(me.getMessage_body());
									mblist.add(mb);
								}else{
									mb = new MessageBeanEntity();
									if(mu.getGmloge()==1){
										mb.setMgid("1");
										mb.setSelname("群");
									}else if(mu.getGmloge()==0){
										mb.setSelname("联系人");
										mb.setMgid("0");
									}else if(mu.getGmloge()==2){
										mb.setSelname("答疑老师");
										mb.setMgid("2");
									}else if(mu.getGmloge()==3){
										mb.setSelname("最近联系人");
										mb.setMgid("3");
									}
									mb.setSelid(0);
									mb.setFilename("");
									mb.setDate("");
									mb.setTime(du.getMessageFormatDatehms(me.getAsk_respond_date()));
									mb.setMessagename(rowUser);
									mb.setBody(me.getMessage_body());
									mblist.add(mb);
								}
							}else{
								mb = new MessageBeanEntity();
								if(mu.getGmloge()==1){
									mb.setMgid("1");
									mb.setSelname("群");
								}else if(mu.getGmloge()==0){
									mb.setSelname("联系人");
									mb.setMgid("0");
								}else if(mu.getGmloge()==2){
									mb.setSelname("答疑老师");
									mb.setMgid("2");
								}else if(mu.getGmloge()==3){
									mb.setSelname("最近联系人");
									mb.setMgid("3");
								}
								mb.setSelid(0);
								mb.setFilename("");
								mb.setDate(rowDate);
								mb.setTime(du.getMessageFormatDatehms(me.getAsk_respond_date()));
								mb.setMessagename(rowUser);
								mb.setBody(me.getMessage_body());
								mblist.add(mb);
							}
						}
						prevDate=rowDate;
						prevUser=rowUser;
					}
				}
			
			}
		}
		// Modes 9 and any unmatched value never touch the list, so they return it empty.
		return mblist;
	}
	/**
	 * Looks up a selection in list, with type choosing the rule. For type 1, name equals userjid
	 * and gmloge is 1. For type 0, jid equals userjid and gmloge is 0 or 3. For any other type,
	 * jid equals userjid and gmloge equals type. Example: for type 0, an entry with gmloge 3 and
	 * the same jid returns true. It returns at the first match, or false for an empty list.
	 */
	public boolean isuserjid(String userjid,int type,List<MessageUser> list){
		int size=list.size();
		MessageUser mu;
		if(type==1){
			for(int i=0;i<size;i++){
				mu=list.get(i);
				if(mu.getName().compareTo(userjid)==0 && mu.getGmloge()==type){
					return true;
				}
			}
		}else{
			for(int i=0;i<size;i++){
				mu=list.get(i);
				if(mu.getJid().compareTo(userjid)==0){
					// Type 0 also accepts gmloge 3 entries, so a contact listed only among recent
					// contacts still passes the mode 2 check.
					if(type==0){
						if(mu.getGmloge()==0 || mu.getGmloge()==3){
							return true;
						}
					}else{
						if(mu.getGmloge()==type){
							return true;
						}
					}
				}
			}
		}
		return false;
	}
	/**
	 * Shows a modal warning dialog with no parent component and a single confirm button, and
	 * blocks until the user closes it. alertname becomes the title and alertcontents the message.
	 * The button pressed is ignored.
	 */
	public void showalert(String alertname,String alertcontents){
		Object[] options = { "确定" };
		JOptionPane.showOptionDialog(null, alertcontents, alertname,
				JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null,options, options[0]);
	}
	
	/**
	 * Builds grouped rows, in the same layout as mode 1, for every contact entry (gmloge 0) whose
	 * type name matches typename. Entries are handled in list order, and each entry's messages
	 * start with a selid 1 header row. An empty list returns an empty list.
	 */
	public List<MessageBeanEntity> sqlitemainsetmessage( List<MessageUser> list,String typename) {
		List<MessageBeanEntity> mblist = new ArrayList<MessageBeanEntity>();
		List<Message> messages = null;
		MessageBeanEntity mb = null;
		Message me;
		DateUtil du=new DateUtil();
		String userjid="";
		MessageUser mu;
		int size = list.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				String rowDate="";
				String prevDate="";
				String rowUser="";
				String prevUser="";
				mu=list.get(i);
				userjid=StringUtils.parseName(mu.getJid());
				// The type name must match by reference or by equals. Entries of other gmloge
				// values are skipped even when their type name matches.
				if(mu.getGmloge()==0 && (mu.getTypename()==typename || mu.getTypename().equals(typename))){
					if(userjid.compareTo(ConfigUtil.MYUSER)==0){
						// These queries pass "all" as the date, an empty body and the flag "1".
						// They do not use the range or body filter that sqlitemainmessage uses.
						messages = messageStore.getAllSelectUserMessage(ConfigUtil.MYUSER, StringUtils.parseName(mu.getJid()),"all",ConfigUtil.CURPRODUCT,"0","","1",true);
					}else{
						messages = messageStore.getAllSelectUserMessage(ConfigUtil.MYUSER, StringUtils.parseName(mu.getJid()),"all",ConfigUtil.CURPRODUCT,"0","","1",false);
					}
					// A null result is skipped, so that entry adds no rows and the loop goes on to
					// the next one.
					if(messages!=null){
						for(int j=0;j<messages.size();j++){
							me=messages.get(j);
							rowDate=me.getAsk_respond_fdate();
							rowUser=me.getMessage_user_name();
							if (j== 0) {
								mb = new MessageBeanEntity();
								mb.setSelid(1);
								mb.setFilename(me.getMessage_to_nick());
								mb.setDate(rowDate);
								mb.setTime(du.getMessageFormatDatehms(me.getAsk_respond_date()));
								mb.setMessagename(rowUser);
								mb.setBody(me.getMessage_body());
								mblist.add(mb);
							}else{
								// Same grouping rule as sqlitemainmessage: the date appears only
								// on a date change, and the sender on a date or sender change.
								if(prevDate.compareTo(rowDate)==0){
									if(prevUser.compareTo(rowUser)==0){
										mb = new MessageBeanEntity();
										mb.setSelid(0);
										mb.setFilename("");
										mb.setDate("");
										mb.setTime(du.getMessageFormatDatehms(me.getAsk_respond_date()));
										mb.setMessagename("");
										mb.setBody(me.getMessage_body());
										mblist.add(mb);
									}else{
										mb = new MessageBeanEntity();
										mb.setSelid(0);
										mb.setFilename("");
										mb.setDate("");
										mb.setTime(du.getMessageFormatDatehms(me.getAsk_respond_date()));
										mb.setMessagename(rowUser);
										mb.setBody(me.getMessage_body());
										mblist.add(mb);
									}
								}else{
									mb = new MessageBeanEntity();
									mb.setSelid(0);
									mb.setFilename("");
									mb.setDate(rowDate);
									mb.setTime(du.getMessageFormatDatehms(me.getAsk_respond_date()));
									mb.setMessagename(rowUser);
									mb.setBody(me.getMessage_body());
									mblist.add(mb);
								}
							}
							// Reset for each entry, so the grouping never runs across two
							// contacts' blocks.
							prevDate=rowDate;
							prevUser=rowUser;
						}
					}
				}
			}
			
		}
		return mblist;
	}
	/**
	 * Joins the full jids of the contact entries (gmloge 0) whose type name matches setname, with
	 * "','" between them. Example: matching jids a, b and c give the string a','b','c, with no
	 * quotes around the whole result. No match or an empty list returns an empty string.
	 */
	public String sqlitemainsetjid( List<MessageUser> list,String setname) {
		
		int size = list.size();
		MessageUser mu = new MessageUser();
		String jidnames="";
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				mu=list.get(i);
				if(mu.getGmloge()==0 && (mu.getTypename()==setname || mu.getTypename().equals(setname))){
					// The first match starts the string, and later matches are added after a
					// separator, so there is no leading separator.
					if(jidnames==""){
						jidnames=mu.getJid();
					}else{
						jidnames=jidnames+"','"+mu.getJid();
					}
				}
			}
		}
		return jidnames;
	}


}
