/*
 * A MyBatis mapper for the Message chat-history table. AppContext registers it and hands out a
 * proxy, and each abstract method runs the mapped statement of the same name in its own committed
 * session. The @Param names are the placeholders the XML statements bind, so renaming one here
 * means renaming it there too. batchInsertBySql skips the mapped statements and passes raw SQL to
 * AppContext.
 */
package org.jivesoftware.jbit.spring;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.jivesoftware.jbit.base.entity.Message;

/**
 * The local chat history (table Message). The SQL and what each flag means are in
 * MessageMapper.xml beside this interface.
 */
public interface MessageMapper {

	void insertMessage(Message message);

	void deleteMessageUserAll(@Param("myjid") String myjid, @Param("productnick") String productnick);

	List<Message> getMessage(@Param("myjid") String myjid, @Param("userjid") String userjid,
			@Param("typeid") String typeid, @Param("productnick") String productnick);

	List<Message> getGroup(@Param("myjid") String myjid, @Param("clusterjid") String clusterjid,
			@Param("typeid") String typeid, @Param("productnick") String productnick);

	List<Message> getAllSelectUserMessage(@Param("myjid") String myjid, @Param("userjid") String userjid,
			@Param("date") String date, @Param("productnick") String productnick, @Param("type") String type,
			@Param("body") String body, @Param("loge") String loge, @Param("ismy") boolean ismy);

	/**
	 * FrequestContactList calls this with ConfigUtil.MYUSER and the current product, and counts
	 * the returned rows per message_to_jid.
	 */
	List<Message> getLeadAllMessage(@Param("userjid") String userjid, @Param("productnick") String productnick);

	List<Message> getAllSelectClusterMessage(@Param("userjid") String userjid, @Param("clusterjid") String clusterjid,
			@Param("date") String date, @Param("productnick") String productnick, @Param("type") String type,
			@Param("body") String body, @Param("loge") String loge);

	List<Message> getSelectIUserMessage(@Param("myjid") String myjid, @Param("userjid") String userjid,
			@Param("typeid") String typeid, @Param("productnick") String productnick);

	List<Message> getSelectMessage(@Param("myjid") String myjid, @Param("userjid") String userjid,
			@Param("typeid") String typeid, @Param("productnick") String productnick, @Param("date") String date,
			@Param("body") String body, @Param("loge") String loge, @Param("ismy") boolean ismy);

	List<Message> getMySelectMessage(@Param("userjid") String userjid, @Param("typeid") String typeid,
			@Param("tojid") String tojid, @Param("productnick") String productnick, @Param("date") String date,
			@Param("body") String body, @Param("loge") String loge, @Param("isall") boolean isall);

	List<Message> getMySelectClusterMessage(@Param("userjid") String userjid, @Param("typeid") String typeid,
			@Param("clusterjid") String clusterjid, @Param("productnick") String productnick, @Param("date") String date,
			@Param("body") String body, @Param("loge") String loge, @Param("isall") boolean isall);

	/**
	 * Runs each given statement exactly as it is (no parameter parsing), all in one transaction.
	 */
	default void batchInsertBySql(List<String> ltSql) {
		// Every statement runs on one connection with one commit. A failing statement rolls back
		// the whole list and reaches the caller as a RuntimeException wrapping the SQLException.
		AppContext.executeStatements(ltSql);
	}

	/**
	 * Takes a whole Message, so the statement filters on its properties rather than on named
	 * parameters.
	 */
	int getExsitMessageCount(Message message);

	List<Message> getHistoryMessage(@Param("message_type") int message_type, @Param("fromJID") String fromJID,
			@Param("toJID") String toJID, @Param("message_body") String message_body,
			@Param("product_nick") String product_nick, @Param("isCurrent") boolean isCurrent);

	/**
	 * Takes the same filters as getHistoryMessage except isCurrent, so changing one statement's
	 * filters in the XML usually means changing the other's too.
	 */
	int getHistoryMessageCount(@Param("message_type") int message_type, @Param("fromJID") String fromJID,
			@Param("toJID") String toJID, @Param("message_body") String message_body,
			@Param("product_nick") String product_nick);
}
