package org.jivesoftware.jbit.base.search;

import java.util.List;

import org.jivesoftware.jbit.base.LocalPreferencesPlugin;
import org.jivesoftware.jbit.base.entity.Message;
import org.jivesoftware.jbit.base.util.ConfigUtil;
import org.jivesoftware.jbit.base.util.DateUtil;
import org.jivesoftware.jbit.base.util.StringUtils;
import org.jivesoftware.jbit.spring.AppContext;
import org.jivesoftware.spark.SparkManager;

/**
 * Builds Message rows for chat history, and stores or queries them through the message mapper.
 * Every inserted row is tagged with the current product and with ConfigUtil.MYUSER as
 * message_from_jid.
 */
public class SQLiteMessage {

    /**
     * 将发出的信息存入SQLite 数据库
     *
     * @param from     发送人
     * @param to       发送给
     * @param username 用户名
     * @param type     信息类型
     * @param date     发送时间
     * @param body     发送内容
     * @param loge 是该用户信息还是服务器信息
     */

    public void insertSQLitedb(String from, String to, String username,
                                int type, String date, String body,int loge) {
        // Nothing is stored when from is null or empty; the method then returns without touching
        // the database.
        if((from!=null)&&(from.length()>0)){
        DateUtil du = new DateUtil();
        Message message = new Message();
        String parseto="";
        // Drops the resource part, so "a@host/res" becomes "a@host" before parsing.
        if(from.indexOf("/") != -1){
        	from = from.substring(0, from.indexOf("/"));
        }
          // to must be non-null; a null to throws NullPointerException here.
          if(to.indexOf("/") != -1){
       	  to = to.substring(0, to.indexOf("/"));
         }
       if((to.length()>0)&&(to!=null)){
        	// parseto stays empty when to is empty, which selects the fallback branch under loge
        	// 1.
        	parseto = StringUtils.parseName(to);
        }
        String parsefrom = StringUtils.parseName(from);
        message.setMessage_type(type);
        message.setAsk_respond_date(date);
        message.setMessage_body(body);
        // The current session user, parsed the same way as from, decides direction: a different
        // name means the message came in, an equal name means it went out.
        String sessionUser = StringUtils.parseName(SparkManager.getSessionManager().getJID());
        // loge 0: an incoming row uses the sender as partner with username as its nickname. An
        // outgoing row uses the recipient, with the nickname looked up from the unparsed to.
        if (loge==0) {
            message.setUser_id_from(parsefrom);
            message.setUser_id_to(parseto );
            message.setMessage_user_name(username);
            if (sessionUser.compareTo(parsefrom) != 0){
            message.setMessage_to_nick(username);
            message.setMessage_to_jid(parsefrom);
            }else {
            	message.setMessage_to_nick(SparkManager.getUserManager().getUserNicknameFromJID(to));
                message.setMessage_to_jid(parseto);
            }
        }else if(loge==1){
            message.setMessage_user_name(SparkManager.getUserManager().getUserNicknameFromJID(from));
            message.setMessage_to_nick(username);
            if (sessionUser.compareTo(parsefrom) != 0){
               message.setUser_id_from(parsefrom);
               message.setMessage_to_jid(parsefrom);
               message.setUser_id_to(ConfigUtil.MYUSER);
            }else {
               if((parseto.length()>0)&&(parseto!=null))	{
             	   message.setUser_id_from(parsefrom);
            	   message.setMessage_to_jid(parseto);
                   message.setUser_id_to(ConfigUtil.MYUSER);
                   } else {
               	   message.setUser_id_from(parsefrom);
          		   message.setMessage_to_jid(parsefrom);
                   message.setUser_id_to(ConfigUtil.MYUSER);
                   }
            }
        }
        message.setMessage_from_jid(ConfigUtil.MYUSER);
        // The day part is derived from the same date string and stored separately for day-based
        // filtering.
        message.setAsk_respond_fdate(du.getMessageFormatDateymd(date));
        message.setProduct_nick(LocalPreferencesPlugin.getCurProduct());
       AppContext.getMessageMapper().insertMessage(message);
    }
   }

    /**
     * 根据获得的信息构建 Message 对象(不写入数据库)
     *
     * @param from      发送人
     * @param to        发送给
     * @param username  用户名
     * @param groupname 群名
     * @param type      信息类型
     * @param date      发送时间
     * @param body      发送内容
     * @param loge 是该用户信息还是服务器信息
     * @return 构建的信息, from 为空时返回 null
     */

    public Message buildServerMessage(String from, String to, String username,String groupname,
                                int type, String date, String body,int loge) {
        if((from!=null)&&(from.length()>0)){
        DateUtil du = new DateUtil();
        Message message = new Message();
        String parsefrom = StringUtils.parseName(from);
        message.setMessage_type(type);
        message.setAsk_respond_date(date);
        message.setMessage_body(body);
        String sessionUser = StringUtils.parseName(SparkManager.getSessionManager().getJID());
        if (loge==0) {
            message.setUser_id_from(parsefrom);
            message.setUser_id_to(StringUtils.parseName(to));
            message.setMessage_user_name(username);
            if (sessionUser.compareTo(parsefrom) != 0){
            message.setMessage_to_nick(username);
            message.setMessage_to_jid(parsefrom);
            }else {
            	message.setMessage_to_nick(SparkManager.getUserManager().getUserNicknameFromJID(to));
                message.setMessage_to_jid(StringUtils.parseName(to));
            }
        }else if(loge==1){
            // In this variant both nicknames come straight from username and groupname rather than
            // from a lookup.
            message.setMessage_user_name(username);
            message.setMessage_to_nick(groupname);
            if (sessionUser.compareTo(parsefrom) != 0){
               message.setUser_id_from(parsefrom);
               message.setMessage_to_jid(parsefrom);
               message.setUser_id_to(ConfigUtil.MYUSER);
            }else {
           	// to must be non-null here. An empty to makes the sender the partner jid.
           	if((to.length()>0)&&(to!=null))	{
           		message.setUser_id_from(parsefrom);
           		message.setMessage_to_jid(StringUtils.parseName(to));
               	message.setUser_id_to(ConfigUtil.MYUSER);
                }
           	else {
           		message.setUser_id_from(parsefrom);
           		message.setMessage_to_jid(parsefrom);
                message.setUser_id_to(ConfigUtil.MYUSER);
           	}
            }
        }
        message.setMessage_from_jid(ConfigUtil.MYUSER);
        message.setAsk_respond_fdate(du.getMessageFormatDateymd(date));
        message.setProduct_nick(LocalPreferencesPlugin.getCurProduct());
        return message;
    }
       // Reached only when from is null or empty.
       return null;
    }


    /**
     * 将 信息 存入 SQLite
     *
     * @param from     发送用户
     * @param to       未使用, 接收方固定为当前用户
     * @param username 用户名
     * @param type     信息类型
     * @param date     发送时间
     * @param body     信息内容
     * @param loge 是该用户信息还是服务器信息
     */

    public void insertSQLiteChatdb(String from, String to, String username, int type, String date, String body,int loge) {
        if(from.indexOf("/") != -1){
        from = from.substring(from.lastIndexOf("/")+1, from.length());
        }
        // The to argument is ignored; the recipient is always the escaped ConfigUtil.MYUSER.
        insertSQLitedb(from, StringUtils.escapeNode(ConfigUtil.MYUSER), username, type, date, body, loge);
    }


    /**
     * 清空该用户在 SQLite 数据库中的信息
     */
    public void deleteSQLiteAlldb(String myjid,String productnick) {
    	 // Removes every stored message for this jid, within the given product only.
    	 AppContext.getMessageMapper().deleteMessageUserAll(myjid,productnick);
    }


    /**
     * 获得该用户的所有信息(服务器或当前用户)
     *
     * @param myjid    服务器或当前用户
     * @param userjid  用户
     * @param typeid 信息类型
     * @param productnick  产品
     * @return Message 信息 List
     */

    public List<Message> getMessage(String myjid, String userjid, String typeid,String productnick) {
    	return AppContext.getMessageMapper().getMessage(myjid,userjid,typeid,productnick);
    }
    /* 获得组内所有信息*/
    public List<Message> getGroup(String myjid, String clusterjid, String typeid,String productnick)	{
    	return AppContext.getMessageMapper().getGroup(myjid,clusterjid,typeid,productnick);
    }

    /**
     * 获得类别之间的信息
     *
     * @param myjid    当前用户
     * @param userjid  用户
     * @param date     查询的时间
     * @param productnick  产品
     * @param type     查询的类型
     * @param body     查询内容
     * @return List<Message> 时间段内所有信息
     */

    public List<Message> getAllSelectUserMessage(String myjid, String userjid, String date, String productnick,String type, String body,String loge,boolean ismy) {
        return AppContext.getMessageMapper().getAllSelectUserMessage(myjid, userjid, date, 
        		productnick, type, body, loge, ismy);
    }

    /**
     * 获得所有聊天信息
     *
     * @param userjid  用户
     * @param productnick  产品
     * @return List<Message> 所有信息
     */

    public List<Message> getLeadAllMessage(String userjid, String productnick){
    	return AppContext.getMessageMapper().getLeadAllMessage(userjid, productnick);
    }
    /**
     * 获得群内的信息
     *
     * @param userjid    用户
     * @param clusterjid 群
     * @param date       查询的时间
     * @param productnick  产品
     * @param type       查询的类型
     * @param body       查询内容
     * @return Message 信息 List
     */

    public List<Message> getAllSelectClusterMessage(String userjid, String clusterjid, String date, String productnick,String type, String body,String loge) {
    	return AppContext.getMessageMapper().getAllSelectClusterMessage(userjid, clusterjid, date, productnick, type, body, loge);
    }
    
    /**
     * 获得该用户的所有信息(服务器或当前用户)
     *
     * @param myjid    服务器或当前用户
     * @param userjid  用户
     * @param typeid 信息类型
     * @param productnick  产品
     * @return Message 信息 List
     */

    public List<Message> getSelectIUserMessage(String myjid, String userjid, String typeid,String productnick) {
    	return AppContext.getMessageMapper().getSelectIUserMessage(myjid,userjid,typeid,productnick);
    }

    /**
     * 获得类别之间的信息
     *
     * @param myjid    当前用户
     * @param userjid  用户
     * @param typeid   查询的类型
     * @param productnick  产品
     * @param date     查询的时间
     * @param body     查询内容
     * @return List<Message> 时间段内所有信息
     */

    public List<Message> getSelectMessage(String myjid, String userjid, String typeid, String productnick, String date, String body,String loge,boolean ismy) {
    	return AppContext.getMessageMapper().getSelectMessage(myjid, userjid, typeid, productnick, date, body, loge, ismy);
    }


    /**
     * 获得类别之间的信息
     *
     * @param userjid  用户
     * @param typeid   查询的类型
     * @param tojid    对方用户
     * @param productnick  产品
     * @param date     查询的时间
     * @param body     查询内容
     * @return List<Message> 时间段内所有信息
     */

    public List<Message> getMySelectMessage(String userjid, String typeid, String tojid, String productnick,String date,String body,String loge,boolean isall) {
    	return AppContext.getMessageMapper().getMySelectMessage(userjid, typeid, tojid, productnick, date, body, loge, isall);
    }
    
    /**
     * 获得群内的信息
     *
     * @param userjid    用户
     * @param typeid     查询的类型
     * @param clusterjid 群
     * @param productnick  产品
     * @param date       查询的时间
     * @param body       查询内容
     * @return List<Message> 时间段内所有信息
     */

    public List<Message> getMySelectClusterMessage(String userjid, String typeid, String clusterjid, String productnick,String date,String body,String loge,boolean isall) {
    	return AppContext.getMessageMapper().getMySelectClusterMessage(userjid, typeid, clusterjid, productnick, date, body, loge, isall);
    }
    
    /**
     * Each string is a complete statement, and the list is passed to the mapper as it is.
     */
    public void batchInsertBySql(List<String> ltSql) {
    	AppContext.getMessageMapper().batchInsertBySql(ltSql);
	}

}
