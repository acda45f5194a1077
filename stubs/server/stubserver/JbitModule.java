/*
 * Replacement for the project's XMPP server (part of stubs/server): the server plug-in that answers
 * the client's jbit:prd:com IQs. Answers are computed from data.xml, held in memory as a dom4j
 * document; joins, audits, creates and the chats the server delivers change it for later requests.
 */
package stubserver;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.vysper.xml.fragment.XMLElement;
import org.apache.vysper.xml.fragment.XMLText;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.delivery.failure.IgnoreFailureStrategy;
import org.apache.vysper.xmpp.modules.DefaultModule;
import org.apache.vysper.xmpp.modules.core.base.handler.DefaultIQHandler;
import org.apache.vysper.xmpp.modules.extension.xep0045_muc.model.Affiliation;
import org.apache.vysper.xmpp.modules.extension.xep0045_muc.model.Conference;
import org.apache.vysper.xmpp.modules.extension.xep0045_muc.model.Occupant;
import org.apache.vysper.xmpp.modules.extension.xep0045_muc.model.Room;
import org.apache.vysper.xmpp.modules.extension.xep0045_muc.model.RoomType;
import org.apache.vysper.xmpp.protocol.HandlerDictionary;
import org.apache.vysper.xmpp.protocol.NamespaceHandlerDictionary;
import org.apache.vysper.xmpp.protocol.NamespaceURIs;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.stanza.IQStanza;
import org.apache.vysper.xmpp.stanza.IQStanzaType;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class JbitModule extends DefaultModule {

	static final String NS = "jbit:prd:com";

	final Element root;
	final String domain;
	private final Conference conference;
	private ServerRuntimeContext ctx;

	JbitModule(File dataFile, Conference conference) throws Exception {
		root = new SAXReader().read(dataFile).getRootElement();
		domain = root.attributeValue("domain");
		this.conference = conference;
	}

	public String getName() {
		return "jbit";
	}

	public String getVersion() {
		return "1.0";
	}

	public void initialize(ServerRuntimeContext serverRuntimeContext) {
		super.initialize(serverRuntimeContext);
		ctx = serverRuntimeContext;
	}

	protected void addHandlerDictionaries(List<HandlerDictionary> dictionary) {
		dictionary.add(new NamespaceHandlerDictionary(NS, new DefaultIQHandler() {
			protected boolean verifyNamespace(Stanza stanza) {
				return verifyInnerNamespace(stanza, NS);
			}

			protected Stanza handleGet(IQStanza stanza, ServerRuntimeContext c, SessionContext session) {
				return answer(stanza, session.getInitiatingEntity().getNode());
			}

			protected Stanza handleSet(IQStanza stanza, ServerRuntimeContext c, SessionContext session) {
				return answer(stanza, session.getInitiatingEntity().getNode());
			}
		}));
	}

	List<Element> users() {
		return root.elements("user");
	}

	Element user(String id) {
		return find("user", node(id));
	}

	Element room(String jid) {
		return find("room", node(jid));
	}

	private Element find(String kind, String id) {
		for (Element e : root.elements(kind)) {
			if (e.attributeValue("id").equals(id)) {
				return e;
			}
		}
		return null;
	}

	String jid(String id) {
		return id + "@" + domain;
	}

	String roomJid(Element room) {
		return room.attributeValue("id") + "@conference." + domain;
	}

	static String node(String jid) {
		return jid == null || jid.indexOf('@') < 0 ? jid : jid.substring(0, jid.indexOf('@'));
	}

	static List<String> list(Element e, String attr) {
		String v = e.attributeValue(attr, "");
		return v.equals("") ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(v.split(",")));
	}

	static void setList(Element e, String attr, List<String> values) {
		e.addAttribute(attr, String.join(",", values));
	}

	/** true when text is empty or one of the attributes contains it */
	static boolean has(Element e, String text, String... attrs) {
		if (text == null || text.equals("")) {
			return true;
		}
		for (String a : attrs) {
			if (e.attributeValue(a, "").contains(text)) {
				return true;
			}
		}
		return false;
	}

	/** true when ids (comma list) is empty or shares an id with the element's comma list attr */
	static boolean shares(Element e, String attr, String ids) {
		if (ids == null || ids.equals("")) {
			return true;
		}
		for (String id : list(e, attr)) {
			if (Arrays.asList(ids.split(",")).contains(id)) {
				return true;
			}
		}
		return false;
	}

	/** Creates the room in the MUC service (if missing) with its owner and members. */
	void mucRoom(Element r) {
		Room room = conference.findOrCreateRoom(EntityImpl.parseUnchecked(roomJid(r)), r.attributeValue("name"),
				RoomType.Persistent, RoomType.Public, RoomType.Open);
		room.getAffiliations().add(EntityImpl.parseUnchecked(jid(r.attributeValue("owner"))), Affiliation.Owner);
		for (String m : list(r, "members")) {
			room.getAffiliations().add(EntityImpl.parseUnchecked(jid(m)), Affiliation.Member);
		}
	}

	private static void row(StanzaBuilder b, String name, String... attrs) {
		b.startInnerElement(name, NS);
		for (int i = 0; i < attrs.length; i += 2) {
			b.addAttribute(attrs[i], attrs[i + 1] == null ? "" : attrs[i + 1]);
		}
		b.endInnerElement();
	}

	private void userRow(StanzaBuilder b, Element u) {
		row(b, "user", "jid", jid(u.attributeValue("id")), "realname", u.attributeValue("realname"), "group",
				u.attributeValue("group"), "type", u.attributeValue("type"), "gamenickname", u.attributeValue("gamenickname"));
	}

	private Stanza answer(IQStanza iq, String caller) {
		XMLElement request = iq.getFirstInnerElement().getFirstInnerElement();
		XMLElement node = request == null ? null : request.getFirstInnerElement();
		if (node == null) {
			return error(iq, "bad-request");
		}
		Map<String, String> p = new HashMap<String, String>();
		for (XMLElement param : node.getInnerElements()) {
			XMLText text = param.getInnerText();
			p.put(param.getName(), text == null ? "" : text.getText());
		}
		StanzaBuilder b = StanzaBuilder.createIQStanza(null, null, IQStanzaType.RESULT, iq.getID());
		b.startInnerElement("jbit", NS).startInnerElement("response", NS).startInnerElement(node.getName(), NS);
		synchronized (this) {
			String failure = answer(node.getName(), p, caller, b);
			if (failure != null) {
				return error(iq, failure);
			}
		}
		return b.build();
	}

	/** Fills the reply section for one request node; else the error condition to answer with. */
	private String answer(String name, Map<String, String> p, String caller, StanzaBuilder b) {
		Element me = user(caller);
		if (name.equals("user_type")) {
			b.startInnerElement("user", NS);
			for (String a : new String[] { "realname", "group", "usertype", "role", "wisdom", "quality", "peas", "gamenickname" }) {
				b.addAttribute(a, me.attributeValue(a, ""));
			}
			b.addAttribute("xmppdomain", domain).addAttribute("roomservice", "conference." + domain);
			for (String id : list(me, "products")) {
				row(b, "product", "id", id, "nick", find("product", id).attributeValue("nick"));
			}
			for (Element r : root.elements("room")) {
				if (caller.equals(r.attributeValue("owner")) || list(r, "members").contains(caller)) {
					row(b, "room", "v", jid(r.attributeValue("owner")), "k", roomJid(r));
				}
			}
			b.endInnerElement();
		} else if (name.equals("search_users")) {
			for (Element u : users()) {
				if (!u.attributeValue("id").equals(p.get("param_loginid")) && has(u, p.get("param_realname"), "realname")
						&& has(u, p.get("param_gamenickname"), "gamenickname") && shares(u, "products", p.get("param_productid"))) {
					userRow(b, u);
				}
			}
		} else if (name.equals("search_rooms")) {
			for (Element r : root.elements("room")) {
				if (has(r, p.get("param_roomname"), "id", "name") && shares(r, "product", p.get("param_product"))) {
					row(b, "room", "name", r.attributeValue("name"), "roomid", r.attributeValue("id"), "occupants",
							String.valueOf(list(r, "members").size() + 1), "roomservice", "@conference." + domain);
				}
			}
		} else if (name.equals("room_join")) {
			Element r = room(p.get("param_room"));
			String u = node(p.get("param_jid"));
			String value = "0";
			if (r != null && user(u) != null) {
				List<String> applicants = list(r, "applicants");
				value = "2";
				if (!applicants.contains(u) && !list(r, "members").contains(u) && !u.equals(r.attributeValue("owner"))) {
					applicants.add(u);
					setList(r, "applicants", applicants);
					value = "1";
				}
			}
			row(b, "result", "value", value);
		} else if (name.equals("room_create")) {
			String id = node(p.get("param_roomId"));
			String roomName = p.get("param_roomname");
			String value = "0";
			if (id != null && !id.equals("") && roomName != null && !roomName.equals("") && room(id) == null) {
				List<String> products = list(me, "products");
				Element r = root.addElement("room").addAttribute("id", id).addAttribute("name", roomName)
						.addAttribute("desc", p.get("param_roomdes")).addAttribute("owner", caller)
						.addAttribute("product", products.isEmpty() ? "" : products.get(0)).addAttribute("members", "")
						.addAttribute("applicants", "");
				mucRoom(r);
				value = "1";
			}
			row(b, "result", "value", value);
		} else if (name.equals("room_join_result")) {
			Element r = room(p.get("param_roomjid"));
			for (String u : r == null ? new ArrayList<String>() : list(r, "applicants")) {
				userRow(b, user(u));
			}
		} else if (name.equals("room_invite_result")) {
			Element r = room(p.get("param_roomjid"));
			for (Element u : r == null ? new ArrayList<Element>() : users()) {
				String id = u.attributeValue("id");
				if (!id.equals(node(p.get("param_userjid"))) && !id.equals(r.attributeValue("owner"))
						&& !list(r, "members").contains(id) && has(u, p.get("param_username"), "realname")
						&& shares(u, "products", p.get("param_product"))) {
					userRow(b, u);
				}
			}
		} else if (name.equals("room_join_audit")) {
			row(b, "result", "value", audit(room(p.get("param_roomjid")), node(p.get("param_userjid")),
					p.get("param_operator"), caller) ? "1" : "0");
		} else if (name.equals("user_pic")) {
			Element u = user(p.get("param_userid"));
			if (u == null) {
				return "item-not-found";
			}
			row(b, "pic", "value", u.attributeValue("pic"));
		} else if (name.equals("teacher_list")) {
			// param_product is the product nick chosen at login; without one, all the user's products
			String products = String.join(",", list(me, "products"));
			for (Element product : root.elements("product")) {
				if (product.attributeValue("nick").equals(p.get("param_product"))) {
					products = product.attributeValue("id");
				}
			}
			for (Element u : users()) {
				if (u.attributeValue("usertype").equals("teacher") && !u.attributeValue("id").equals(caller)
						&& shares(u, "products", products)) {
					row(b, "teacher", "name", u.attributeValue("realname"), "jid", jid(u.attributeValue("id")));
				}
			}
		} else if (name.equals("message_manage")) {
			history(b, node(p.get("teacher_id")), p.get("teacher_date"), p.get("teacher_group"));
		} else {
			return "bad-request";
		}
		return null;
	}

	/** operator 1 approves an applicant, 2 rejects one, 3 invites a user; only the owner may */
	private boolean audit(Element r, String u, String operator, String caller) {
		if (r == null || user(u) == null || !caller.equals(r.attributeValue("owner"))) {
			return false;
		}
		List<String> applicants = list(r, "applicants");
		List<String> members = list(r, "members");
		boolean applied = applicants.remove(u);
		if (operator.equals("2")) {
			setList(r, "applicants", applicants);
			return applied;
		}
		if (operator.equals("1") ? !applied : !operator.equals("3") || members.contains(u) || u.equals(caller)) {
			return false;
		}
		members.add(u);
		setList(r, "members", members);
		setList(r, "applicants", applicants);
		mucRoom(r);
		if (operator.equals("3")) {
			Stanza invite = new StanzaBuilder("message", NamespaceURIs.JABBER_CLIENT).addAttribute("from", roomJid(r))
					.addAttribute("to", jid(u)).startInnerElement("x", NamespaceURIs.XEP0045_MUC_USER)
					.startInnerElement("invite", NamespaceURIs.XEP0045_MUC_USER).addAttribute("from", jid(caller))
					.startInnerElement("reason", NamespaceURIs.XEP0045_MUC_USER).addText(r.attributeValue("name")).build();
			try {
				ctx.getStanzaRelay().relay(EntityImpl.parseUnchecked(jid(u)), invite, new IgnoreFailureStrategy());
			} catch (Exception e) {
				// the invitee is offline: like the rest of this server, no offline storage
			}
		}
		return true;
	}

	/**
	 * Keeps a delivered chat between two users, or a room's line once (the copy going back to its
	 * sender; the room history sent on join carries a delay), as a <message> entry of the data.
	 */
	synchronized void keep(Entity receiver, Stanza stanza) {
		List<XMLElement> body = stanza.getInnerElementsNamed("body");
		Entity from = stanza.getFrom();
		if (!stanza.getName().equals("message") || body.isEmpty() || body.get(0).getInnerText() == null || from == null
				|| !stanza.getInnerElementsNamed("delay").isEmpty()) {
			return;
		}
		String type = stanza.getAttributeValue("type");
		Element m = null;
		if ("chat".equals(type) && user(from.getNode()) != null && user(receiver.getNode()) != null
				&& !from.getNode().equals(receiver.getNode())) {
			m = DocumentHelper.createElement("message").addAttribute("from", from.getNode())
					.addAttribute("to", receiver.getNode());
		} else if ("groupchat".equals(type) && room(from.getNode()) != null) {
			Room room = conference.findRoom(from.getBareJID());
			Occupant sender = room == null ? null : room.findOccupantByNick(from.getResource());
			if (sender != null && sender.getJid().equals(receiver)) {
				m = DocumentHelper.createElement("message").addAttribute("from", sender.getJid().getNode())
						.addAttribute("room", from.getNode());
			}
		}
		if (m != null) {
			m.addAttribute("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss'.0'").format(new Date()));
			m.setText(body.get(0).getInnerText().getText());
			root.add(m);
		}
	}

	/**
	 * The user's chats and the group chats of the given rooms (comma ids or JIDs; none: the rooms the
	 * user owns or belongs to) since the date, one conversation after another, each closed by a row
	 * with id > 0 whose groupid names the conversation.
	 */
	private void history(StanzaBuilder b, String user, String since, String groups) {
		List<String> rooms = new ArrayList<String>();
		for (Element r : root.elements("room")) {
			String id = r.attributeValue("id");
			boolean mine = user.equals(r.attributeValue("owner")) || list(r, "members").contains(user);
			if (groups == null || groups.equals("") ? mine : shares(r, "id", groups.replaceAll("@[^,]*", ""))) {
				rooms.add(id);
			}
		}
		Map<String, List<Element>> talks = new LinkedHashMap<String, List<Element>>();
		for (Element m : root.elements("message")) {
			String from = m.attributeValue("from");
			String to = m.attributeValue("to");
			String room = m.attributeValue("room");
			String key = null;
			if (room != null) {
				key = rooms.contains(room) ? roomJid(room(room)) : null;
			} else if (user.equals(from) || user.equals(to)) {
				key = jid(user.equals(from) ? to : from);
			}
			if (key != null && (since == null || m.attributeValue("date").compareTo(since) >= 0)) {
				if (!talks.containsKey(key)) {
					talks.put(key, new ArrayList<Element>());
				}
				talks.get(key).add(m);
			}
		}
		int end = 0;
		for (Map.Entry<String, List<Element>> talk : talks.entrySet()) {
			Element r = talk.getValue().get(0).attributeValue("room") == null ? null : room(talk.getKey());
			String mgid = r == null ? "0" : "1";
			String groupName = r == null ? "" : r.attributeValue("name");
			for (Element m : talk.getValue()) {
				row(b, "teachercontents", "groupname", groupName, "groupid", talk.getKey(), "id", "0", "mgid", mgid,
						"form", jid(m.attributeValue("from")), "to", r == null ? jid(m.attributeValue("to")) : talk.getKey(),
						"askrespnddate", m.attributeValue("date"), "body", m.getText());
			}
			row(b, "teachercontents", "groupname", groupName, "groupid", talk.getKey(), "id", String.valueOf(++end),
					"mgid", mgid, "form", "", "to", "", "askrespnddate", "", "body", "");
		}
	}

	/** An error reply still carries an empty jbit response, so the client's provider parses it. */
	private Stanza error(IQStanza iq, String condition) {
		return StanzaBuilder.createIQStanza(null, null, IQStanzaType.ERROR, iq.getID()).startInnerElement("jbit", NS)
				.startInnerElement("response", NS).endInnerElement().endInnerElement()
				.startInnerElement("error", NamespaceURIs.JABBER_CLIENT).addAttribute("type", "cancel")
				.startInnerElement(condition, NamespaceURIs.URN_IETF_PARAMS_XML_NS_XMPP_STANZAS).build();
	}
}
