/*
 * Checks that JbitRequestIQ produces the expected XML and that JbitProvider fills the right
 * JbitResponseIQ fields for each response section. register installs the provider in Smack's
 * global ProviderManager once for the class. reply wraps a section in a full iq and jbit envelope
 * and runs it through Smack's own PacketParserUtils.parseIQ, so the same dispatch path as a live
 * connection is exercised. Each assertion joins several fields with "|" so a single comparison
 * covers every attribute.
 */
package org.jivesoftware.jbit.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jivesoftware.jbit.base.entity.MessageBeanEntity;
import org.jivesoftware.jbit.base.group.GroupUserPojo;
import org.jivesoftware.jbit.base.search.UserSearchPojo;
import org.jivesoftware.jbit.base.user.UserPojo;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.junit.BeforeClass;
import org.junit.Test;
import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

public class JbitProviderTest {

	/**
	 * ProviderManager is global, so registering once covers every test. Without it, parseIQ would
	 * not return a JbitResponseIQ and the casts in reply would fail.
	 */
	@BeforeClass
	public static void register() {
		// as BaseIQPlugin.initialize does
		ProviderManager.getInstance().addIQProvider(JbitRequestIQ.ROOTNAME, JbitRequestIQ.XMLNS, new JbitProvider());
	}

	/** Parses a whole reply the way Smack's reader does; the provider gets the parser at <jbit>. */
	private static JbitResponseIQ reply(String response) throws Exception {
		XmlPullParser parser = new MXParser();
		// With namespaces on, the parser reports jbit:prd:com for the jbit element, and the
		// provider is looked up by that name and namespace pair.
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(new StringReader("<iq type='result' id='j1'><jbit xmlns='jbit:prd:com'><response>"
				+ response + "</response></jbit></iq>"));
		// Moves onto the iq start tag, where parseIQ expects the parser to be.
		parser.next();
		return (JbitResponseIQ) PacketParserUtils.parseIQ(parser, null);
	}

	@Test
	public void requestXml() {
		JbitRequestIQ iq = new JbitRequestIQ();
		// A LinkedHashMap keeps the insertion order, so the parameter elements appear in the order
		// the assertion expects.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("param_roomname", "a<b");
		params.put("param_product", "1,2");
		iq.setReqNode("search_rooms");
		iq.setReqParam(params);
		// Shows that parameter values are XML-escaped ("a<b" becomes "a&lt;b") and that the map
		// key becomes the element name.
		assertEquals("<jbit xmlns=\"jbit:prd:com\"><request><search_rooms><param_roomname>a&lt;b</param_roomname>"
				+ "<param_product>1,2</param_product></search_rooms></request></jbit>", iq.getChildElementXML());
		iq.setReqNode(null);
		// A null request node leaves the request element empty rather than failing.
		assertEquals("<jbit xmlns=\"jbit:prd:com\"><request></request></jbit>", iq.getChildElementXML());
	}

	@Test
	public void eachSection() throws Exception {
		// the provider stops at the end of its section: a later section is not read
		JbitResponseIQ iq = reply("<search_users><user jid='s1@h' realname='Ann' group='g' type='1' gamenickname='A1'/>"
				+ "<user jid='s2@h' realname='Bob' group='g' type='2' gamenickname=''/></search_users>"
				+ "<search_rooms><room name='r' roomid='1' occupants='2' roomservice='@c.h'/></search_rooms>");
		assertEquals(2, iq.getUserSearchList().size());
		UserSearchPojo u = iq.getUserSearchList().get(0);
		assertEquals("s1@h|Ann|g|1|A1", u.getJid() + "|" + u.getRealName() + "|" + u.getGroup() + "|" + u.getType() + "|" + u.getGameNickName());
		// The search_rooms section after search_users was not parsed, which proves parsing stopped
		// at the end of the first section.
		assertNull(iq.getGroupSearchList());

		iq = reply("<search_rooms><room name='Java' roomid='r7' occupants='3' roomservice='@conference.h'/></search_rooms>");
		assertEquals("Java|r7|3|@conference.h", iq.getGroupSearchList().get(0).getName() + "|" + iq.getGroupSearchList().get(0).getRoomId()
				+ "|" + iq.getGroupSearchList().get(0).getOccupants() + "|" + iq.getGroupSearchList().get(0).getRoomService());
		// Each of these sections carries one result value attribute, but each fills a different
		// getter.
		assertEquals("2", reply("<room_join><result value='2'/></room_join>").getRoomJoinMess());
		assertEquals("1", reply("<room_create><result value='1'/></room_create>").getRoomCreateMess());
		assertEquals("0", reply("<room_join_audit><result value='0'/></room_join_audit>").getRoomApplicantAuditMess());
		assertEquals("s3@h", reply("<room_join_result><user jid='s3@h' realname='C' group='g' type='1' gamenickname=''/></room_join_result>")
				.getUserSearchList().get(0).getJid());
		// An empty section still yields an empty list, not null.
		assertEquals(0, reply("<room_invite_result></room_invite_result>").getUserSearchList().size());
		GroupUserPojo g = reply("<room_users><user name='Tom' jid='t@h' type='2' affiliation='owner'/></room_users>").getGroupUserList().get(0);
		assertEquals("Tom|t@h|2|owner", g.getName() + "|" + g.getJid() + "|" + g.getType() + "|" + g.getAffiliation());

		iq = reply("<message_manage><teachercontents groupname='G' groupid='9' id='0' mgid='1' form='a@h' to='b@h'"
				+ " askrespnddate='2012-03-04 05:06:07.0' body='hi'/></message_manage>");
		MessageBeanEntity m = iq.getGroupMessageList().get(0);
		assertEquals("G|9|0|1|a@h|b@h|2012-03-04 05:06:07.0|hi", m.getGroupname() + "|" + m.getGroupid() + "|" + m.getId() + "|"
				+ m.getMgid() + "|" + m.getFrom() + "|" + m.getTo() + "|" + m.getAskrespnddate() + "|" + m.getBody());

		assertEquals("20120304", reply("<user_pic><pic value='20120304'/></user_pic>").getUserPic());
		iq = reply("<teacher_list><teacher name='Li' jid='li@h'/><teacher name='Wu' jid='wu@h'/></teacher_list>");
		// Teachers keep the document order, so index 1 is the second teacher element.
		assertEquals("Wu wu@h", iq.getTeacherList().get(1).getName() + " " + iq.getTeacherList().get(1).getJid());

		// an unknown section ends at </response> with every field null
		iq = reply("<other><user jid='x'/></other>");
		// The user element inside the unknown section is ignored, so no list or user is built.
		assertNull(iq.getUserSearchList());
		assertNull(iq.getUser());
	}

	@Test
	public void userType() throws Exception {
		JbitResponseIQ iq = reply("<user_type><user realname='Ann' group='g1' usertype='student' role='3,5' wisdom='10'"
				+ " quality='3' peas='5' gamenickname='A1' xmppdomain='h' roomservice='@conference.h'>"
				+ "<product id='1' nick='pbdevj'/><product id='2' nick='pbdeva'/><room v='Java' k='r7@conference.h'/>"
				+ "</user></user_type>");
		UserPojo u = iq.getUser();
		assertEquals("Ann|g1|student|3,5|10|3|5|A1|h|@conference.h", u.getRealname() + "|" + u.getGroup() + "|" + u.getUserType() + "|"
				+ u.getRole() + "|" + u.getWisdom() + "|" + u.getQuality() + "|" + u.getPeas() + "|" + u.getGameNickName() + "|"
				+ u.getXMPPDomain() + "|" + u.getRoomService());
		assertEquals(2, u.getProductList().size());
		assertEquals("2 pbdeva", u.getProductList().get(1).getId() + " " + u.getProductList().get(1).getNick());
		// Each room element is stored by its k attribute, mapping to its v attribute.
		assertEquals("Java", u.getRoomOwner().get("r7@conference.h"));
		// Parsing user_type also sets the XMPP domain and room service on the GlobalSingleUtil
		// singleton. That state persists for the rest of the JVM.
		assertEquals("h", GlobalSingleUtil.getInstance().getXMPPDomain());
		assertEquals("@conference.h", GlobalSingleUtil.getInstance().getRoomService());
	}
}
