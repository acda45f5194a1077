/*
 * Replacement for the project's XMPP server and its update server, which cannot be had. Starts, on
 * 127.0.0.1 only:
 * - an XMPP server (Apache Vysper) with MUC ("conference.<domain>"), a vcard-temp module, resource
 *   binding that keeps the resource the client asks for, and JbitModule answering jbit:prd:com;
 *   users, rosters and rooms come from data.xml;
 * - an update server answering SparkUpdate's requests from the update folder.
 * Run: java -cp <classpath> stubserver.StubServers [xmppPort [updatePort [dataDir]]]
 * (defaults 5222, 9090, stubs/server). Tests: StubServers.start(dir, 0, 0), the get*Port getters, stop().
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.filterchain.IoFilterAdapter;
import org.apache.mina.core.filterchain.IoFilterChain;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.core.write.DefaultWriteRequest;
import org.apache.mina.core.write.WriteRequest;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.ssl.SslFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.vysper.mina.XmppIoHandlerAdapter;
import org.apache.vysper.mina.codec.StanzaWriteInfo;
import org.apache.vysper.mina.codec.XMPPProtocolCodecFactory;
import org.apache.vysper.storage.inmemory.MemoryStorageProviderRegistry;
import org.apache.vysper.xml.fragment.Attribute;
import org.apache.vysper.xml.fragment.XMLElement;
import org.apache.vysper.xml.fragment.XMLElementBuilder;
import org.apache.vysper.xml.fragment.XMLText;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.delivery.StanzaRelay;
import org.apache.vysper.xmpp.delivery.failure.DeliveryException;
import org.apache.vysper.xmpp.delivery.failure.DeliveryFailureStrategy;
import org.apache.vysper.xmpp.modules.DefaultModule;
import org.apache.vysper.xmpp.modules.core.base.handler.DefaultIQHandler;
import org.apache.vysper.xmpp.modules.core.bind.handler.BindIQHandler;
import org.apache.vysper.xmpp.modules.extension.xep0045_muc.MUCModule;
import org.apache.vysper.xmpp.modules.extension.xep0045_muc.model.Conference;
import org.apache.vysper.xmpp.modules.roster.AskSubscriptionType;
import org.apache.vysper.xmpp.modules.roster.RosterGroup;
import org.apache.vysper.xmpp.modules.roster.RosterItem;
import org.apache.vysper.xmpp.modules.roster.SubscriptionType;
import org.apache.vysper.xmpp.modules.roster.persistence.RosterManager;
import org.apache.vysper.xmpp.protocol.HandlerDictionary;
import org.apache.vysper.xmpp.protocol.NamespaceHandlerDictionary;
import org.apache.vysper.xmpp.protocol.NamespaceURIs;
import org.apache.vysper.xmpp.server.Endpoint;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.server.XMPPServer;
import org.apache.vysper.xmpp.stanza.IQStanza;
import org.apache.vysper.xmpp.stanza.IQStanzaType;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;
import org.apache.vysper.xmpp.state.resourcebinding.ResourceRegistry;
import org.apache.vysper.xmpp.uuid.UUIDGenerator;
import org.dom4j.Element;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class StubServers {

	private static final String KEYSTORE_PASSWORD = "stubpass";
	private static File keystore;

	private XMPPServer xmpp;
	private final Loopback endpoint = new Loopback();
	private HttpServer update;
	private JbitModule jbit;

	public static void main(String[] args) throws Exception {
		StubServers s = start(new File(args.length > 2 ? args[2] : "stubs/server"),
				args.length > 0 ? Integer.parseInt(args[0]) : 5222, args.length > 1 ? Integer.parseInt(args[1]) : 9090);
		System.out.println("XMPP server on 127.0.0.1:" + s.getXmppPort() + " (domain " + s.getDomain()
				+ "), update server on http://127.0.0.1:" + s.getUpdatePort());
	}

	/** Starts both servers from dir (data.xml, update/); port 0 picks a free port. */
	public static StubServers start(File dir, int xmppPort, int updatePort) throws Exception {
		StubServers s = new StubServers();
		s.startXmpp(new File(dir, "data.xml"), xmppPort);
		s.startUpdate(new File(dir, "update"), updatePort);
		return s;
	}

	public int getXmppPort() {
		return endpoint.port;
	}

	public int getUpdatePort() {
		return update.getAddress().getPort();
	}

	public String getDomain() {
		return jbit.domain;
	}

	/** Stops both servers and the executors Vysper leaves running, so the JVM can exit. */
	public void stop() throws Exception {
		update.stop(0);
		xmpp.stop();
		ServerRuntimeContext c = xmpp.getServerRuntimeContext();
		StanzaRelay broker = ((FullFrom) c.getStanzaRelay()).relay;
		for (Object o : new Object[] { c.getStanzaProcessor(), field(broker, "internalRelay"), field(broker, "externalRelay") }) {
			((ExecutorService) field(o, "executor")).shutdownNow();
		}
	}

	private void startXmpp(File data, int port) throws Exception {
		Conference conference = new Conference("Conference");
		jbit = new JbitModule(data, conference);
		MemoryStorageProviderRegistry storage = new MemoryStorageProviderRegistry();
		AccountManagement accounts = (AccountManagement) storage.retrieve(AccountManagement.class);
		RosterManager rosters = (RosterManager) storage.retrieve(RosterManager.class);
		for (Element u : jbit.users()) {
			Entity user = EntityImpl.parse(jbit.jid(u.attributeValue("id")));
			accounts.addUser(user, u.attributeValue("password"));
			for (Element c : u.elements("contact")) {
				String id = c.attributeValue("id");
				rosters.addContact(user, new RosterItem(EntityImpl.parse(jbit.jid(id)), jbit.user(id).attributeValue("realname"),
						SubscriptionType.BOTH, AskSubscriptionType.NOT_SET, Arrays.asList(new RosterGroup(c.attributeValue("group")))));
			}
		}
		xmpp = new XMPPServer(jbit.domain);
		xmpp.setStorageProviderRegistry(storage);
		xmpp.setTLSCertificateInfo(keystore(), KEYSTORE_PASSWORD);
		endpoint.port = port;
		xmpp.addEndpoint(endpoint);
		xmpp.start();
		xmpp.addModule(new MUCModule("conference", conference));
		xmpp.addModule(new VCardModule());
		xmpp.addModule(jbit);
		for (Element r : jbit.root.elements("room")) {
			jbit.mucRoom(r);
		}
		// resource binding: Vysper's handler is looked up first, so ours goes in front of it
		ServerRuntimeContext c = xmpp.getServerRuntimeContext();
		KeepResource bind = new KeepResource();
		Field generator = c.getResourceRegistry().getClass().getDeclaredField("resourceIdGenerator");
		generator.setAccessible(true);
		generator.set(c.getResourceRegistry(), bind);
		@SuppressWarnings("unchecked")
		List<HandlerDictionary> lookup = (List<HandlerDictionary>) field(field(c, "stanzaHandlerLookup"), "namespaceDictionaries");
		lookup.add(0, new NamespaceHandlerDictionary(NamespaceURIs.URN_IETF_PARAMS_XML_NS_XMPP_BIND, bind));
		Field relay = c.getClass().getDeclaredField("stanzaRelay");
		relay.setAccessible(true);
		relay.set(c, new FullFrom(c.getStanzaRelay(), c.getResourceRegistry(), jbit));
	}

	private void startUpdate(final File dir, int port) throws IOException {
		update = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		// GET /sparkupdate?action=down&filename=F: int status (0 found, 1 not), then for update.xml
		// a long length and the file, for any other file its bytes
		update.createContext("/sparkupdate", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String name = "";
				for (String param : exchange.getRequestURI().getRawQuery().split("&")) {
					if (param.startsWith("filename=")) {
						name = URLDecoder.decode(param.substring("filename=".length()), "UTF-8");
					}
				}
				File file = new File(dir, name);
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(bytes);
				if (file.isFile()) {
					byte[] content = Files.readAllBytes(file.toPath());
					out.writeInt(0);
					if (name.equals("update.xml")) {
						out.writeLong(content.length);
					}
					out.write(content);
				} else {
					out.writeInt(1);
				}
				exchange.sendResponseHeaders(200, bytes.size());
				exchange.getResponseBody().write(bytes.toByteArray());
				exchange.close();
			}
		});
		update.start();
	}

	/** Vysper needs TLS: a self-signed keystore made once per JVM by the JDK's keytool. */
	private static synchronized File keystore() throws Exception {
		if (keystore == null) {
			File f = File.createTempFile("stubserver", ".jks");
			f.delete();
			f.deleteOnExit();
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-storetype",
					"JKS", "-keystore", f.getPath(), "-storepass", KEYSTORE_PASSWORD, "-keypass", KEYSTORE_PASSWORD,
					"-alias", "stubserver", "-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "3650")
					.redirectErrorStream(true).start();
			while (p.getInputStream().read() != -1) {
				// keytool's warnings are not needed
			}
			if (p.waitFor() != 0) {
				throw new IOException("keytool failed");
			}
			keystore = f;
		}
		return keystore;
	}

	private static Object field(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** Vysper's TCP endpoint binds all interfaces and hides its port: this one binds 127.0.0.1. */
	private static class Loopback implements Endpoint {
		private ServerRuntimeContext context;
		private NioSocketAcceptor acceptor;
		int port;

		public void setServerRuntimeContext(ServerRuntimeContext context) {
			this.context = context;
		}

		public void start() throws IOException {
			acceptor = new NioSocketAcceptor();
			acceptor.getFilterChain().addLast("xmppCodec", new ProtocolCodecFilter(new XMPPProtocolCodecFactory()));
			// Vysper's session marks its stream opener as written only after handing it to MINA, so a
			// quick client's next answer (<proceed/> after StartTLS) could go out as a second opener
			// (prolog, no closing tag) and break the login: the stanza's name decides instead.
			acceptor.getFilterChain().addLast("streamOpener", new IoFilterAdapter() {
				public void filterWrite(NextFilter next, IoSession session, WriteRequest request) throws Exception {
					if (request.getMessage() instanceof StanzaWriteInfo) {
						StanzaWriteInfo info = (StanzaWriteInfo) request.getMessage();
						boolean opener = info.getStanza().getName().equals("stream");
						if (opener != info.isWriteProlog()) {
							request = new DefaultWriteRequest(new StanzaWriteInfo(info.getStanza(), opener), request.getFuture(),
									request.getDestination());
						}
					}
					next.filterWrite(session, request);
				}

				// MINA's SslFilter keeps client data that came with the end of the TLS handshake (the new
				// stream opener) until more data arrives: once secured, such data is handed on by an
				// empty read.
				public void messageReceived(NextFilter next, IoSession session, Object message) throws Exception {
					next.messageReceived(session, message);
					if (message == SslFilter.SESSION_SECURED) {
						IoFilterChain.Entry ssl = session.getFilterChain().getEntry(SslFilter.class);
						if (field(session.getAttribute(field(ssl.getFilter(), "SSL_HANDLER")), "inNetBuffer") != null) {
							ssl.getFilter().messageReceived(ssl.getNextFilter(), session, IoBuffer.allocate(0));
						}
					}
				}
			});
			XmppIoHandlerAdapter adapter = new XmppIoHandlerAdapter();
			adapter.setServerRuntimeContext(context);
			acceptor.setHandler(adapter);
			acceptor.setReuseAddress(true);
			acceptor.bind(new InetSocketAddress("127.0.0.1", port));
			port = acceptor.getLocalAddress().getPort();
		}

		public void stop() {
			acceptor.unbind();
			acceptor.dispose();
		}
	}

	/**
	 * Vysper answers a presence probe from the contact's bare JID, so the prober would not learn
	 * the resource (the client reads "teacher" in it): such a presence goes out once from each
	 * available resource of that user. The chats it delivers are kept in the data (JbitModule.keep).
	 */
	private static class FullFrom implements StanzaRelay {
		final StanzaRelay relay;
		private final ResourceRegistry registry;
		private final JbitModule jbit;

		FullFrom(StanzaRelay relay, ResourceRegistry registry, JbitModule jbit) {
			this.relay = relay;
			this.registry = registry;
			this.jbit = jbit;
		}

		public void relay(Entity receiver, Stanza stanza, DeliveryFailureStrategy failure) throws DeliveryException {
			jbit.keep(receiver, stanza);
			Entity from = stanza.getFrom();
			List<String> resources = stanza.getName().equals("presence") && stanza.getAttribute("type") == null
					&& from != null && !from.isResourceSet() ? registry.getAvailableResources(from) : null;
			if (resources == null || resources.isEmpty()) {
				relay.relay(receiver, stanza, failure);
				return;
			}
			for (String resource : resources) {
				relay.relay(receiver, StanzaBuilder.createClone(stanza, true,
						Arrays.asList(new Attribute("from", new EntityImpl(from, resource).getFullQualifiedName()))).build(), failure);
			}
		}
	}

	/**
	 * Binds the resource the client asks for (Vysper would make up one). Resources are unique
	 * server-wide in Vysper, so a resource already bound gets a number in front ("2teacher").
	 */
	private static class KeepResource extends BindIQHandler implements UUIDGenerator {
		private final ThreadLocal<String> wanted = new ThreadLocal<String>();

		protected Stanza handleSet(IQStanza stanza, ServerRuntimeContext c, SessionContext session) {
			List<XMLElement> asked = stanza.getFirstInnerElement().getInnerElementsNamed("resource");
			XMLText text = asked.isEmpty() ? null : asked.get(0).getInnerText();
			String resource = text == null ? null : text.getText();
			for (int i = 2; resource != null && c.getResourceRegistry().getSessionContext(resource) != null; i++) {
				resource = i + text.getText();
			}
			wanted.set(resource);
			try {
				return super.handleSet(stanza, c, session);
			} finally {
				wanted.remove();
			}
		}

		public String create() {
			return wanted.get() != null ? wanted.get() : UUID.randomUUID().toString().replace("-", "");
		}
	}

	/** vcard-temp: GET answers the addressed user's vCard (or the sender's) built from data.xml. */
	private class VCardModule extends DefaultModule {
		private final Map<Entity, XMLElement> saved = new HashMap<Entity, XMLElement>();

		public String getName() {
			return "vcard-temp";
		}

		public String getVersion() {
			return "1.0";
		}

		protected void addHandlerDictionaries(List<HandlerDictionary> dictionary) {
			dictionary.add(new NamespaceHandlerDictionary(NamespaceURIs.VCARD_TEMP, new DefaultIQHandler() {
				protected boolean verifyNamespace(Stanza stanza) {
					return verifyInnerNamespace(stanza, NamespaceURIs.VCARD_TEMP);
				}

				protected Stanza handleGet(IQStanza stanza, ServerRuntimeContext c, SessionContext session) {
					Entity who = stanza.getTo() != null && stanza.getTo().getNode() != null ? stanza.getTo()
							: session.getInitiatingEntity();
					return StanzaBuilder.createIQStanza(stanza.getTo(), null, IQStanzaType.RESULT, stanza.getID())
							.addPreparedElement(vcard(who.getBareJID())).build();
				}

				protected Stanza handleSet(IQStanza stanza, ServerRuntimeContext c, SessionContext session) {
					synchronized (saved) {
						saved.put(session.getInitiatingEntity().getBareJID(), stanza.getFirstInnerElement());
					}
					return StanzaBuilder.createIQStanza(null, null, IQStanzaType.RESULT, stanza.getID()).build();
				}
			}));
		}

		private XMLElement vcard(Entity who) {
			synchronized (saved) {
				if (saved.containsKey(who)) {
					return saved.get(who);
				}
			}
			XMLElementBuilder b = new XMLElementBuilder("vCard", NamespaceURIs.VCARD_TEMP);
			Element u = jbit.user(who.getNode());
			if (u != null) {
				String[] fields = { "FN", "realname", "NICKNAME", "realname", "TITLE", "title", "USER_STUNO", "stuno",
						"USER_NAME", "realname", "USER_GAMENICKNAME", "gamenickname", "USER_WISDOM", "wisdom",
						"USER_QUALITY", "quality", "USER_PEAS", "peas", "USER_GROUP_NAME", "group", "USER_EMAIL", "email" };
				b.startInnerElement("USER_TYPE", NamespaceURIs.VCARD_TEMP)
						.addText(u.attributeValue("usertype").equals("student") ? "1" : "2").endInnerElement();
				for (int i = 0; i < fields.length; i += 2) {
					String value = u.attributeValue(fields[i + 1], "");
					if (!value.equals("")) {
						b.startInnerElement(fields[i], NamespaceURIs.VCARD_TEMP).addText(value).endInnerElement();
					}
				}
			}
			return b.build();
		}
	}
}
