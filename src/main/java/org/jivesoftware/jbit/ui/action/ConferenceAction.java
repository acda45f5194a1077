/*
 * Swing action for a conference-invitation reminder. When triggered it deletes the stored unread
 * message by its id, then joins the given room on a separate thread.
 */
package org.jivesoftware.jbit.ui.action;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.jivesoftware.jbit.spring.AppContext;
import org.jivesoftware.smackx.muc.HostedRoom;
import org.jivesoftware.spark.ui.conferences.ConferenceUtils;

/**
 * 
 *会议邀请提醒功能
 */
public class ConferenceAction extends AbstractAction{

    private static final long serialVersionUID = 1L;
    private int messageId;
    private HostedRoom hostedRoom =  null;
    private String roomJID =  null;
    public ConferenceAction( int messageId , HostedRoom hostedRoom , String roomJID ){
        this.messageId = messageId;
        this.hostedRoom = hostedRoom;
        this.roomJID = roomJID;
    }
    public void actionPerformed(ActionEvent e) {
        System.out.println("messageId: "+messageId);
        // The unread record is removed before the join starts, so the reminder is cleared even if
        // the join later fails.
        AppContext.getNotReadMessageMapper().deleteMessageById( messageId );
        //用户点击就进入会议功能
        ConferenceUtils.joinConferenceOnSeperateThread( hostedRoom.getName() , roomJID  , null );
    }
    
}
