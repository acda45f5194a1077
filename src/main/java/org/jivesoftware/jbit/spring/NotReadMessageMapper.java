package org.jivesoftware.jbit.spring;

import org.apache.ibatis.annotations.Param;
import org.jivesoftware.jbit.base.entity.NotReadMessage;

/**
 * Messages not read yet (table NotReadMessage), such as conference invitations waiting in a
 * reminder. The SQL is in NotReadMessageMapper.xml beside this interface.
 */
public interface NotReadMessageMapper {

	void insertMessage(NotReadMessage message);

	void deleteMessageById(@Param("messageId") int messageId);
}
