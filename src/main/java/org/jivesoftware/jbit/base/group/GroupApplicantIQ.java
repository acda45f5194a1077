/*
 * Sends three room requests to the server as custom IQ packets and blocks for the matching reply:
 * fetching an applicant list, fetching an invite list, and submitting an audit decision. Each
 * public static method builds a fresh instance, calls one private helper that sets the request
 * node and a new parameter map, sets the IQ type, then runs the same send-and-wait sequence on the
 * SparkManager connection. Timeouts and error replies surface as XMPPException.
 */
package org.jivesoftware.jbit.base.group;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.jbit.base.JbitRequestIQ;
import org.jivesoftware.jbit.base.JbitResponseIQ;
import org.jivesoftware.jbit.base.search.UserSearchPojo;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.spark.SparkManager;

public class GroupApplicantIQ extends JbitRequestIQ {

    /**
     * Private, so instances exist only inside the static request methods below, each of which
     * sends its instance once.
     */
    private GroupApplicantIQ(){
        super();
    }
    
    /**
     * Each helper sets the node and builds a new map, so calling one after another on the same
     * instance keeps only the last call's node and parameters.
     */
    private void setRoomInviteReq(String roomJID, String userJid, String userName, String product) {
        setReqNode("room_invite_result");
        Map<String, String> reqMap = new HashMap<String, String>();
        reqMap.put("param_roomjid", roomJID);
        reqMap.put("param_userjid", userJid);
        reqMap.put("param_username", userName);
        reqMap.put("param_product", product);
        setReqParam(reqMap);
    }
    
    private void setRoomJoinAuditReq(String roomJID, String userJID, String operator) {
        setReqNode("room_join_audit");
        Map<String, String> reqMap = new HashMap<String, String>();
        reqMap.put("param_roomjid", roomJID);
        reqMap.put("param_userjid", userJID);
        reqMap.put("param_operator", operator);
        setReqParam(reqMap);
    }
      
    /**
     * Used by roomApplicantListRequest: for roomJID "r1" it sets node room_join_result and a map
     * holding only param_roomjid=r1.
     */
    private void setRoomJoin(String roomJID) {
        setReqNode("room_join_result");
        Map<String, String> reqMap = new HashMap<String, String>();
        reqMap.put("param_roomjid", roomJID);
        setReqParam(reqMap);
    }
    
    public static List<UserSearchPojo> roomApplicantListRequest(String roomJID) throws XMPPException {
        GroupApplicantIQ groupApplicantIQ = new GroupApplicantIQ();
        groupApplicantIQ.setRoomJoin(roomJID);
        groupApplicantIQ.setType(IQ.Type.GET);
        XMPPConnection con = SparkManager.getConnection();
        // The collector is registered before sendPacket so a reply that arrives immediately is
        // still caught; it matches only packets carrying this request's packet ID.
        PacketCollector collector = con.createPacketCollector(new PacketIDFilter(groupApplicantIQ.getPacketID()));
        con.sendPacket(groupApplicantIQ);
        // nextResult waits up to the configured reply timeout and returns null if nothing arrived;
        // the cast expects the matched reply to be a JbitResponseIQ and throws ClassCastException
        // otherwise.
        JbitResponseIQ response = (JbitResponseIQ)collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
        // Cancelled right after the wait so the connection stops collecting packets for this ID,
        // whether or not a reply came.
        collector.cancel();
        if (response == null) {
             throw new XMPPException("Server timed out");
        }
        if (response.getType() == IQ.Type.ERROR) {
             throw new XMPPException("Error registering user", response.getError());
        }
        return response.getUserSearchList();
    }
    
    public static List<UserSearchPojo> roomInviteListRequest(String roomJID, String userJid, String userName, String product) throws XMPPException {
        GroupApplicantIQ groupApplicantIQ = new GroupApplicantIQ();
        groupApplicantIQ.setRoomInviteReq(roomJID, userJid, userName, product);
        groupApplicantIQ.setType(IQ.Type.GET);
        XMPPConnection con = SparkManager.getConnection();
        PacketCollector collector = con.createPacketCollector(new PacketIDFilter(groupApplicantIQ.getPacketID()));
        con.sendPacket(groupApplicantIQ);
        JbitResponseIQ response = (JbitResponseIQ)collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
        collector.cancel();
        if (response == null) {
             throw new XMPPException("Server timed out");
        }
        if (response.getType() == IQ.Type.ERROR) {
             throw new XMPPException("Error registering user", response.getError());
        }
        return response.getUserSearchList();
    }
    
    public static String roomApplicantAuditRequest(String roomJID, String userJID, String operator) throws XMPPException {
        GroupApplicantIQ groupApplicantIQ = new GroupApplicantIQ();
        groupApplicantIQ.setRoomJoinAuditReq(roomJID, userJID, operator);
        // Sent as SET while both list requests use GET; the reply is read for its audit message
        // string instead of a user list.
        groupApplicantIQ.setType(IQ.Type.SET);
        XMPPConnection con = SparkManager.getConnection();
        PacketCollector collector = con.createPacketCollector(new PacketIDFilter(groupApplicantIQ.getPacketID()));
        con.sendPacket(groupApplicantIQ);
        JbitResponseIQ response = (JbitResponseIQ)collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
        collector.cancel();
        if (response == null) {
             throw new XMPPException("Server timed out");
        }
        if (response.getType() == IQ.Type.ERROR) {
             throw new XMPPException("Error registering user", response.getError());
        }
        return response.getRoomApplicantAuditMess();
    }
}
