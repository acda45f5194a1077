/*
 * The one short example that does the host client's part, against the stub servers (see README):
 * the start, the login, the main window with the workspace, the storing of chat messages, and one
 * menu item per job that the host starts from a menu or a button. Everything else is the
 * project's own classes.
 */
package example;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.SystemTray;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.jivesoftware.jbit.base.BaseIQPlugin;
import org.jivesoftware.jbit.base.GlobalSingleUtil;
import org.jivesoftware.jbit.base.JbitRequestIQ;
import org.jivesoftware.jbit.base.JbitResponseIQ;
import org.jivesoftware.jbit.base.entity.MessageBeanEntity;
import org.jivesoftware.jbit.base.entity.MessageUser;
import org.jivesoftware.jbit.base.entity.NotReadMessage;
import org.jivesoftware.jbit.base.entity.Product;
import org.jivesoftware.jbit.base.group.GroupCreateIQ;
import org.jivesoftware.jbit.base.search.DuctintoMessageJFileChooser;
import org.jivesoftware.jbit.base.search.LeadMessageJFileChooser;
import org.jivesoftware.jbit.base.search.MessageChatUtil;
import org.jivesoftware.jbit.base.search.MessageContents;
import org.jivesoftware.jbit.base.search.MessageSQLite;
import org.jivesoftware.jbit.base.search.MessageSearchIQ;
import org.jivesoftware.jbit.base.search.MessageUserDividePage;
import org.jivesoftware.jbit.base.search.MessageXml;
import org.jivesoftware.jbit.base.search.MyDefaultMutableTreeNode;
import org.jivesoftware.jbit.base.search.SQLiteMessage;
import org.jivesoftware.jbit.base.search.SQLiteSearchMessage;
import org.jivesoftware.jbit.base.search.SearchCard;
import org.jivesoftware.jbit.base.search.SearchMessageXml;
import org.jivesoftware.jbit.base.search.SessionMessageXml;
import org.jivesoftware.jbit.base.util.ChatUtil;
import org.jivesoftware.jbit.base.util.ConfigUtil;
import org.jivesoftware.jbit.base.util.FileUtil;
import org.jivesoftware.jbit.frequentcontacts.FrequestContactList;
import org.jivesoftware.jbit.login.LoginTray;
import org.jivesoftware.jbit.plugin.StatusBarPlugin;
import org.jivesoftware.jbit.spring.AppContext;
import org.jivesoftware.jbit.talkteacher.TalkTeacherList;
import org.jivesoftware.jbit.talkteacher.TalkTeacherPojo;
import org.jivesoftware.jbit.talkteacher.UserPicIQ;
import org.jivesoftware.jbit.talkteacher.timer.TeacherTimerPlugin;
import org.jivesoftware.jbit.ui.action.ConferenceAction;
import org.jivesoftware.jbit.update.SparkUpdate;
import org.jivesoftware.jbit.update.UpdateFrame;
import org.jivesoftware.launcher.LaunchFrame;
import org.jivesoftware.launcher.StartupConstant;
import org.jivesoftware.resource.ProductXML;
import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.muc.HostedRoom;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.packet.DelayInformation;
import org.jivesoftware.smackx.packet.DiscoverItems;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.component.tabbedPane.SparkTabbedPane;
import org.jivesoftware.spark.ui.conferences.RoomApplicantBrowser;
import org.jivesoftware.spark.ui.conferences.RoomInviteBrowser;
import org.jivesoftware.sparkimpl.plugin.transcripts.HistoryMessage;
import org.jivesoftware.sparkimpl.settings.local.SettingsManager;

public class ExampleClient {

    /** The XMPP domain of the stub server. */
    private static final String DOMAIN = "localhost";
    /** The date form that ChatUtil.isHistoryMessageExist looks stored messages up by. */
    private static final SimpleDateFormat DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S z");

    /**
     * Stays null until the first login attempt. Set in login and read by every later network call,
     * the menu jobs and the close handler.
     */
    private static XMPPConnection con;
    /**
     * Assigned only after a successful login. Dialogs parented to it before then get a null parent
     * and are centred on the screen.
     */
    private static JFrame main;
    /**
     * Kept in a field so the main window's close handler can shut the timer plugin down.
     */
    private static TeacherTimerPlugin timerPlugin;

    /** A menu item's work; a failure is shown in a dialog. */
    interface Job {
        void run() throws Exception;
    }

    /**
     * Runs on the launching thread. It builds the progress window, fills the login form from
     * ProductXML, shows it and then checks for an update. The login itself happens later, from the
     * login button's listener.
     */
    public static void main(String[] args) {
        // the progress window, through the steps of the start
        LaunchFrame launchFrame = new LaunchFrame();
        StartupConstant.setLaunchFrame(launchFrame);
        // Progress goes 10, 20, 30, 50 and 100 as each startup step finishes.
        launchFrame.setProgressValue(10);
        List<Product> products = ProductXML.getInstance().getProductList();
        launchFrame.setProgressValue(20);
        // the login window and its tray icon
        JFrame login = loginWindow(products);
        launchFrame.setProgressValue(30);
        // The hidden tray frame is started only where the platform supports a system tray.
        if (SystemTray.isSupported()) {
            LoginTray.getInstance().startHiddenFrame(login);
        }
        launchFrame.setProgressValue(50);
        login.setVisible(true);
        launchFrame.setProgressValue(100);
        // the update check a login window makes before login
        SparkUpdate update = new SparkUpdate(login, new UpdateFrame());
        // Runs after the login window is visible, with that window as parent. Type 4 leads to
        // update(), any other nonzero type goes to showError, and 0 does nothing.
        update.checkUpdate();
        if (update.getType() == 4) {
            update.update();
        } else if (update.getType() != 0) {
            update.showError(update.getType());
        }
    }

    /**
     * Builds the login form but does not show it. The combo gets product names in list order, so
     * its selected index picks the matching Product from the same list.
     */
    private static JFrame loginWindow(final List<Product> products) {
        final JFrame frame = new JFrame("登录");
        final JTextField user = new JTextField(12);
        final JPasswordField password = new JPasswordField(12);
        final JTextField resource = new JTextField("pbtalk", 12);
        final JComboBox<String> product = new JComboBox<String>();
        for (Product p : products) {
            product.addItem(p.getName());
        }
        JButton ok = new JButton("登录");
        // The listener reads the fields only when the button is pressed, and it runs login on the
        // event thread, so the window does not respond during connect and login.
        ok.addActionListener(e -> login(frame, user.getText(), new String(password.getPassword()), resource.getText(),
                products.get(product.getSelectedIndex())));
        // Zero rows means as many rows as needed, in two columns. The array alternates label text
        // and component. The empty string gives a blank label, which puts the button in the
        // right-hand column.
        JPanel panel = new JPanel(new GridLayout(0, 2, 4, 4));
        for (Object o : new Object[] { "用户名", user, "密码", password, "资源", resource, "产品", product, "", ok }) {
            panel.add(o instanceof String ? new JLabel((String)o) : (JComponent)o);
        }
        frame.getContentPane().add(panel);
        // Closing the login window ends the program.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.pack();
        frame.setLocationRelativeTo(null);
        return frame;
    }

    // login, the session, the plug-ins and the main window
    private static void login(JFrame loginFrame, String user, String password, String resource, Product product) {
        // On an XMPPException or an interruption it disconnects, shows the message and returns.
        // The login window stays open for another try.
        try {
            // Host and port come from ProductXML, and the service name is DOMAIN.
            ConnectionConfiguration config = new ConnectionConfiguration(ProductXML.getInstance().getServerIP(),
                    Integer.parseInt(ProductXML.getInstance().getServerPort()), DOMAIN);
            config.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
            config.setSelfSignedCertificateEnabled(true);
            config.setVerifyChainEnabled(false);
            config.setVerifyRootCAEnabled(false);
            config.setNotMatchingDomainCheckEnabled(false);
            config.setExpiredCertificatesCheckEnabled(false);
            con = new XMPPConnection(config);
            con.connect();
            // the SASL mechanisms come with the stream features after StartTLS, a moment after connect()
            for (int i = 0; i < 100 && !con.getSASLAuthentication().hasNonAnonymousAuthentication(); i++) {
                Thread.sleep(50);
            }
            con.login(user, password, resource);
        } catch (XMPPException | InterruptedException e) {
            con.disconnect();
            JOptionPane.showMessageDialog(loginFrame, "登录失败: " + e.getMessage());
            return;
        }
        SparkManager.getSessionManager().initializeSession(con, user, password);
        // The product's nick, not its display name, is stored as the current product and saved at
        // once.
        SettingsManager.getLocalPreferences().setCurProduct(product.getNick());
        SettingsManager.saveSettings();
        new BaseIQPlugin().initialize();
        // Stores the user_type reply as the session's user pojo, which ownedRoom and
        // messageManager read room owners from. A failure here only shows a dialog, and login goes
        // on.
        run(() -> SparkManager.getSessionManager().setUserPojo(ask("user_type", null).getUser()));
        // from here on ConfigUtil may load: the session, the product and the domain are known
        new StatusBarPlugin().initialize();
        timerPlugin = new TeacherTimerPlugin();
        timerPlugin.initialize();
        // Two tabs are added to the workspace pane before the main window is shown.
        SparkTabbedPane pane = SparkManager.getWorkspace().getWorkspacePane();
        pane.addTab("常用联系人", SparkRes.getImageIcon("SMALL_ALL_CHATS_IMAGE"), new FrequestContactList());
        pane.addTab("答疑老师", SparkRes.getImageIcon("SMALL_ALL_CHATS_IMAGE"), new TalkTeacherList());
        // the host's message handling
        handleMessages();
        // Prints the picture info for the user's own full JID. A failure only shows a dialog.
        run(() -> System.out.println("user_pic: " + UserPicIQ.getUserPic(con.getUser())));
        // The login window is disposed only after all the steps above. The main window then gets
        // the menu bar, a 360 by 600 size and a close handler.
        loginFrame.dispose();
        main = SparkManager.getMainWindow();
        main.setJMenuBar(menuBar());
        main.setSize(360, 600);
        main.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                timerPlugin.shutdown();
                con.disconnect();
                System.exit(0);
            }
        });
        main.setLocationRelativeTo(null);
        main.setVisible(true);
    }

    /** Sends a jbit request for node (params may be null) and waits for the reply. */
    private static JbitResponseIQ ask(String node, Map<String, String> params) throws XMPPException {
        JbitRequestIQ req = new JbitRequestIQ();
        req.setReqNode(node);
        req.setReqParam(params);
        req.setType(IQ.Type.GET);
        // The collector, filtered by the request's packet ID, is created before sending, so a
        // reply that arrives at once is not missed.
        PacketCollector collector = con.createPacketCollector(new PacketIDFilter(req.getPacketID()));
        con.sendPacket(req);
        // Waits up to Smack's reply timeout. The collector is cancelled whether or not a reply
        // came, so it stops queueing packets.
        JbitResponseIQ response = (JbitResponseIQ)collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
        collector.cancel();
        if (response == null) {
            throw new XMPPException("Server timed out");
        }
        return response;
    }

    /**
     * Runs once after login. It caches hosted room names, stores incoming messages and outgoing
     * chat messages, and turns room invitations into reminders.
     */
    private static void handleMessages() {
        run(() -> {
            // Fills ChatUtil's map from room JID to room name with the rooms on the room service.
            // remind adds invited rooms to the same map.
            for (HostedRoom room : MultiUserChat.getHostedRooms(con, GlobalSingleUtil.getInstance().getRoomService())) {
                ChatUtil.getGroupRoomNameMap().put(room.getJid(), room.getName());
            }
        });
        // The listener gets every Message packet the connection receives; store itself drops the
        // ones it does not keep.
        con.addPacketListener(packet -> store((Message)packet), new PacketTypeFilter(Message.class));
        con.addPacketInterceptor(packet -> {
            // Only outgoing messages of type chat are stored here. Their from address is set to
            // the user's own full JID first, because it becomes the stored row's sender.
            if (((Message)packet).getType() == Message.Type.chat) {
                packet.setFrom(con.getUser());
                store((Message)packet);
            }
        }, new PacketTypeFilter(Message.class));
        // The invitation's reason is passed on as remind's roomName and is used as the room's
        // display name. The password and message are not used.
        MultiUserChat.addInvitationListener(con, (c, room, inviter, reason, password, message) -> remind(room, inviter, reason));
    }

    /** Stores a chat or group chat message unless it is stored already (the online test is not). */
    private static synchronized void store(Message message) {
        boolean group = ChatUtil.isGroupChat(message);
        // Skips a message with no body, one that is neither chat nor group chat, and the one whose
        // packet ID equals the online test ID.
        if (message.getBody() == null || !(group || ChatUtil.isChat(message))
                || ChatUtil.getIsOnlineMessageId().equals(message.getPacketID())) {
            return;
        }
        DelayInformation inf = ChatUtil.getDelayInformation(message);
        // The date comes from the delay information through ChatUtil. It is used for the duplicate
        // check and, formatted with DATE, for the stored row.
        if (!ChatUtil.isHistoryMessageExist(inf, message)) {
            // Group rows are named after the room by ChatUtil, and chat rows after the sender's
            // nickname. The flag column gets 1 for group and 0 for chat.
            String name = group ? ChatUtil.getGroupChatRoomName(message.getFrom())
                    : SparkManager.getUserManager().getUserNicknameFromJID(message.getFrom());
            new SQLiteMessage().insertSQLitedb(message.getFrom(), message.getTo(), name, group ? 1 : 0,
                    DATE.format(ChatUtil.getMessageDate(inf)), message.getBody(), 0);
        }
    }

    /** A room invitation: kept as a not-read message, and a reminder whose button joins the room. */
    private static void remind(String room, String inviter, String roomName) {
        NotReadMessage notRead = new NotReadMessage();
        notRead.setUser_id_from(ChatUtil.parseMessageUserId(inviter));
        notRead.setUser_id_to(ConfigUtil.MYUSER);
        notRead.setConference_room(room);
        notRead.setConference_from_user(inviter);
        notRead.setMessage_body(roomName);
        notRead.setAsk_respond_date(new Date());
        notRead.setProduct_nick(ConfigUtil.CURPRODUCT);
        AppContext.getNotReadMessageMapper().insertMessage(notRead);
        ChatUtil.getGroupRoomNameMap().put(room, roomName);
        // HostedRoom is built from a DiscoverItems.Item, so one is made here from the room JID and
        // name.
        DiscoverItems.Item item = new DiscoverItems.Item(room);
        item.setName(roomName);
        // The action is built after insertMessage and takes the record's id as it stands then.
        final ConferenceAction action = new ConferenceAction(notRead.getId(), new HostedRoom(item), room);
        SwingUtilities.invokeLater(() -> {
            final JDialog reminder = new JDialog(main, "会议邀请提醒");
            // The one button both runs the conference action and closes the reminder.
            JButton join = new JButton(action);
            join.setText("加入");
            join.addActionListener(e -> reminder.dispose());
            reminder.getContentPane().add(new JLabel(inviter + " 邀请您加入群 " + roomName), BorderLayout.CENTER);
            reminder.getContentPane().add(join, BorderLayout.SOUTH);
            reminder.pack();
            reminder.setLocationRelativeTo(main);
            reminder.setVisible(true);
        });
    }

    // one menu item per job the host starts from a menu or a button
    private static JMenuBar menuBar() {
        // Every item goes through item, so a job's exception is shown in a dialog instead of
        // leaving the event thread.
        JMenu menu = new JMenu("功能");
        item(menu, "查找联系人/群", () -> new SearchCard().init(main.getRootPane()));
        item(menu, "群申请人", () -> {
            // ownedRoom returns null when the user owns no room or cancels the choice, and the job
            // then does nothing.
            String room = ownedRoom();
            if (room != null) {
                RoomApplicantBrowser browser = new RoomApplicantBrowser();
                browser.setRoomJID(room);
                browser.setOwnerJID(StringUtils.parseBareAddress(con.getUser()));
                // performSearch is called only after the browser is inside a visible frame.
                show("群申请人 - " + room, browser, 560, 420);
                browser.performSearch();
            }
        });
        item(menu, "群邀请", () -> {
            String room = ownedRoom();
            if (room != null) {
                RoomInviteBrowser browser = new RoomInviteBrowser();
                browser.setRoomJID(room);
                browser.setOwnerJID(StringUtils.parseBareAddress(con.getUser()));
                show("群邀请 - " + room, browser, 560, 420);
            }
        });
        item(menu, "创建群", () -> {
            JTextField name = new JTextField(), des = new JTextField(), id = new JTextField();
            Object[] form = { "群名称", name, "群描述", des, "群号", id };
            // With an array as its message, the dialog stacks each label over its field. The
            // request is sent only on OK, and its result string is shown as returned.
            if (JOptionPane.showConfirmDialog(main, form, "创建群", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
                String result = GroupCreateIQ.createRoomRequest(name.getText(), des.getText(), id.getText(), con.getUser());
                JOptionPane.showMessageDialog(main, "创建群的结果: " + result);
            }
        });
        item(menu, "下载服务器聊天记录", () -> {
            // Fetches the history for the user's own JID with two empty filter strings. It then
            // builds the SQLite db, the XML documents in MESSAGEPATH and the session XML, in that
            // order.
            List<MessageBeanEntity> list = MessageSearchIQ.getMessageSearchList(con.getUser(), "", "");
            String dir = ConfigUtil.MESSAGEPATH + File.separator;
            // mkdirs also makes missing parent folders and does nothing if the folder exists.
            new File(dir).mkdirs();
            MessageChatUtil util = new MessageChatUtil();
            util.BuildSQLiteDb(list);
            util.BuildXMLDoc(dir, list);
            util.SessionXML(dir);
        });
        item(menu, "与联系人的聊天记录", () -> {
            // The choices are the roster JIDs. A cancel returns null, and nothing is shown.
            Object jid = JOptionPane.showInputDialog(main, "联系人", "聊天记录", JOptionPane.QUESTION_MESSAGE, null, contacts(), null);
            if (jid != null) {
                // The count and the list get the same arguments: 0, the user's own JID, the
                // contact JID and an empty string. The text gives one line per message: date,
                // sender and body.
                StringBuilder text = new StringBuilder("共 " + ChatUtil.getHistoryMessageCount(0, con.getUser(), (String)jid, "") + " 条\n");
                for (HistoryMessage m : ChatUtil.getHistoryMessage(0, con.getUser(), (String)jid, "", false)) {
                    text.append(m.getDate()).append("  ").append(m.getFrom()).append(": ").append(m.getBody()).append('\n');
                }
                JOptionPane.showMessageDialog(main, new JScrollPane(new JTextArea(text.toString(), 15, 40)));
            }
        });
        item(menu, "消息管理器", () -> messageManager());
        item(menu, "搜索聊天记录文件", () -> transcriptSearch());
        JMenuBar bar = new JMenuBar();
        bar.add(menu);
        return bar;
    }

    /**
     * Adds a menu item whose job runs on the event thread through run.
     */
    private static void item(JMenu menu, String text, Job job) {
        JMenuItem item = new JMenuItem(text);
        item.addActionListener(e -> run(job));
        menu.add(item);
    }

    /**
     * Turns any exception into a stack trace and a dialog parented to main, which is null until
     * login finishes. The caller then goes on, so a failed job during login does not stop the
     * login.
     */
    private static void run(Job job) {
        try {
            job.run();
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(main, "出错: " + e);
        }
    }

    /**
     * Opens a plain frame of the given size, centred on the main window.
     */
    private static void show(String title, JComponent content, int width, int height) {
        JFrame frame = new JFrame(title);
        frame.getContentPane().add(content);
        frame.setSize(width, height);
        frame.setLocationRelativeTo(main);
        frame.setVisible(true);
    }

    /** A room the user owns (UserPojo.getRoomOwner: room JID to owner JID), chosen when several. */
    private static String ownedRoom() {
        // Keeps the keys of the room-owner entries whose owner equals the user's own bare JID,
        // which is the full JID without its resource.
        List<String> rooms = new ArrayList<String>();
        for (Map.Entry<String, String> room : SparkManager.getSessionManager().getUserPojo().getRoomOwner().entrySet()) {
            if (room.getValue().equals(StringUtils.parseBareAddress(con.getUser()))) {
                rooms.add(room.getKey());
            }
        }
        if (rooms.isEmpty()) {
            JOptionPane.showMessageDialog(main, "您不是任何群的群主");
            return null;
        }
        // The first owned room is preselected. The result is null if the user cancels.
        return (String)JOptionPane.showInputDialog(main, "群", "选择群", JOptionPane.QUESTION_MESSAGE, null, rooms.toArray(), rooms.get(0));
    }

    private static Object[] contacts() {
        List<String> jids = new ArrayList<String>();
        for (RosterEntry entry : con.getRoster().getEntries()) {
            jids.add(entry.getUser());
        }
        return jids.toArray();
    }

    /**
     * Paging state shared by every message manager window. The latest showRows call sets the rows,
     * the pager and the display mode that the page buttons use.
     */
    private static List<MessageBeanEntity> rows = new ArrayList<MessageBeanEntity>();
    private static MessageUserDividePage page = new MessageUserDividePage();
    private static int contentsMode;

    /**
     * The message manager: the contacts, groups, teachers and recent contacts as a tree; a
     * selected one shows its messages (MessageSQLite), a search runs SQLiteSearchMessage in the
     * chosen mode; rows go to a MessageContents pane page by page.
     */
    private static void messageManager() throws XMPPException {
        // Collects every leaf's MessageUser in the order the leaves are added. The list is handed
        // to the search and to the text and database exports.
        final List<MessageUser> users = new ArrayList<MessageUser>();
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("消息分组");
        DefaultMutableTreeNode contacts = branch(root, "联系人"), groups = branch(root, "群");
        DefaultMutableTreeNode teachers = branch(root, "答疑老师"), recent = branch(root, "最近联系人");
        for (RosterEntry entry : con.getRoster().getEntries()) {
            // A contact in several roster groups is listed with the first group the iterator
            // returns. A contact in no group gets an empty typename.
            String typename = entry.getGroups().isEmpty() ? "" : entry.getGroups().iterator().next().getName();
            leaf(contacts, users, entry.getUser(), SparkManager.getUserManager().getUserNicknameFromJID(entry.getUser()), 0, typename);
        }
        // Group leaves are all keys of the room-owner map, not only the rooms the user owns.
        for (String room : SparkManager.getSessionManager().getUserPojo().getRoomOwner().keySet()) {
            leaf(groups, users, room, ChatUtil.getGroupChatRoomName(room), 1, "群");
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("param_userjid", con.getUser());
        params.put("param_product", ConfigUtil.CURPRODUCT);
        // Needs a server round trip with the user's own JID and the current product. A timeout
        // throws out of messageManager, and run shows it, so the window is not opened.
        for (TalkTeacherPojo teacher : ask("teacher_list", params).getTeacherList()) {
            leaf(teachers, users, teacher.getJid(), teacher.getName(), 2, "答疑老师");
        }
        Set<String> seen = new HashSet<String>();
        for (org.jivesoftware.jbit.base.entity.Message m : new SQLiteMessage().getLeadAllMessage(ConfigUtil.MYUSER, ConfigUtil.CURPRODUCT)) {
            // Keeps message type 0 rows once per to-JID. seen.add returns false on a repeat, so a
            // contact messaged three times gives one leaf. The JID is rebuilt as name@SERVERNAME,
            // so u1 becomes u1@ followed by ConfigUtil.SERVERNAME.
            if (m.getMessage_type() == 0 && seen.add(m.getMessage_to_jid())) {
                leaf(recent, users, m.getMessage_to_jid() + "@" + ConfigUtil.SERVERNAME, m.getMessage_to_nick(), 3, "最近联系人");
            }
        }
        final JTree tree = new JTree(root);
        // getRowCount grows as rows expand, so the loop also reaches rows that become visible
        // during it.
        for (int i = 0; i < tree.getRowCount(); i++) {
            tree.expandRow(i);
        }
        final MessageContents contents = new MessageContents();
        final JLabel pageLabel = new JLabel();
        final String[] modes = { "1 全部联系人", "2 选中的联系人", "3 最近联系人", "4 全部(所有产品)", "5 全部群", "6 选中的群",
                "7 全部答疑老师", "8 选中的答疑老师", "10 全部(本产品)" };
        // Indexed by the number at the start of the chosen mode, not by its position in the combo.
        // Mode 5 gives contentsModes[5] = 3 and mode 10 gives contentsModes[10] = 4.
        final int[] contentsModes = { 0, 2, 1, 2, 4, 3, 1, 2, 1, 0, 4 };
        final JComboBox<String> mode = new JComboBox<String>(modes);
        final JComboBox<String> date = new JComboBox<String>(new String[] { "1 一周内", "2 三个月内", "3 一年内", "4 全部" });
        final JTextField body = new JTextField(8);
        tree.addTreeSelectionListener(e -> {
            // Only leaves are MyDefaultMutableTreeNode, so selecting a branch or the root changes
            // nothing.
            if (tree.getLastSelectedPathComponent() instanceof MyDefaultMutableTreeNode) {
                MessageUser mu = ((MyDefaultMutableTreeNode)tree.getLastSelectedPathComponent()).getMu();
                // Group leaves are looked up by name with "1" and 0, and other leaves by JID with
                // "0" and 1. Either list is shown in display mode 1.
                showRows(mu.getGmloge() == 1 ? new MessageSQLite().getMessage(mu.getName(), "1", 0, "", "")
                        : new MessageSQLite().getMessage(mu.getJid(), "0", 1, "", ""), 1, contents, pageLabel);
            }
        });
        JButton search = new JButton("查询");
        search.addActionListener(e -> {
            Object selected = tree.getLastSelectedPathComponent();
            MessageUser mu = selected instanceof MyDefaultMutableTreeNode ? ((MyDefaultMutableTreeNode)selected).getMu() : null;
            // The mode number is the text before the first space, from 1 to 10. The date choice
            // becomes 1 to 4 from its index.
            int personloge = Integer.parseInt(((String)mode.getSelectedItem()).split(" ")[0]);
            List<MessageBeanEntity> found = new SQLiteSearchMessage().sqlitemainmessage(mu == null ? "" : mu.getJid(),
                    mu == null ? "" : mu.getName(), personloge, date.getSelectedIndex() + 1, users, body.getText());
            // An empty result is still shown, which clears the pane.
            if (found.isEmpty() || !"err".equals(found.get(0).getErr())) {
                showRows(found, contentsModes[personloge], contents, pageLabel);
            }
        });
        JPanel top = new JPanel();
        top.add(mode);
        top.add(date);
        top.add(body);
        top.add(search);
        top.add(button("导出文本", () -> {
            // FILETYPE is set before the chooser is built. The two export buttons differ only in
            // this value.
            ConfigUtil.FILETYPE = "txt";
            new LeadMessageJFileChooser(users);
        }));
        top.add(button("导出数据库", () -> {
            ConfigUtil.FILETYPE = "sql";
            new LeadMessageJFileChooser(users);
        }));
        top.add(button("导入", () -> {
            ConfigUtil.FILETYPE = "sql";
            new DuctintoMessageJFileChooser();
        }));
        JPanel pager = new JPanel();
        String[] turns = { "首页", "上一页", "下一页", "末页" };
        for (int i = 0; i < turns.length; i++) {
            // A final copy of the loop index, because the lambda cannot capture i.
            final int turn = i;
            pager.add(button(turns[i], () -> turnPage(turn, contents, pageLabel)));
        }
        pager.add(pageLabel);
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(top, BorderLayout.NORTH);
        panel.add(new JScrollPane(tree), BorderLayout.WEST);
        // The pane starts from contents with no rows and mode 5.
        panel.add(new JScrollPane(contents.gettextpane(null, 5)), BorderLayout.CENTER);
        panel.add(pager, BorderLayout.SOUTH);
        show("消息管理器", panel, 900, 560);
    }

    private static DefaultMutableTreeNode branch(DefaultMutableTreeNode root, String name) {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(name);
        root.add(node);
        return node;
    }

    /**
     * Each leaf is registered twice: in users, and as a tree node carrying the same MessageUser
     * that the selection and the search read back.
     */
    private static void leaf(DefaultMutableTreeNode branch, List<MessageUser> users, String jid, String name, int gmloge, String typename) {
        MessageUser mu = new MessageUser();
        mu.setJid(jid);
        mu.setName(name);
        mu.setGmloge(gmloge);
        mu.setTypename(typename);
        users.add(mu);
        branch.add(new MyDefaultMutableTreeNode(name, mu));
    }

    private static JButton button(String text, Job job) {
        JButton button = new JButton(text);
        button.addActionListener(e -> run(job));
        return button;
    }

    /** Shows the first page of the rows in the MessageContents pane, in the given display mode. */
    private static void showRows(List<MessageBeanEntity> found, int mode, MessageContents contents, JLabel pageLabel) {
        rows = found;
        contentsMode = mode;
        page = new MessageUserDividePage();
        page.initresultdata(rows);
        showPage(page.getInitDividePagedata(rows, page.getInitDividePagedata(rows.size())), contents, pageLabel);
    }

    /** turn: 0 first, 1 previous, 2 next, 3 last page. */
    private static void turnPage(int turn, MessageContents contents, JLabel pageLabel) {
        // With page 3 of 5 current, turn 1 targets 2, turn 2 targets 4 and turn 3 targets 5.
        // Nothing happens with fewer than 2 pages, or when the target falls outside 1 to last, as
        // with previous on page 1.
        int last = page.getlastpage();
        int target = turn == 0 ? 1 : turn == 1 ? page.getcurrentpage() - 1 : turn == 2 ? page.getcurrentpage() + 1 : last;
        if (last < 2 || target < 1 || target > last) {
            return;
        }
        page.setCurrentPage(target);
        // Target 1 uses firstpage and the last page uses lastpage. Any other target uses
        // previouspage or nextpage after the current page is set, so previous from page 2 lands on
        // firstpage.
        showPage(target == 1 ? page.firstpage(rows) : target == last ? page.lastpage(rows)
                : turn == 1 ? page.previouspage(rows) : page.nextpage(rows), contents, pageLabel);
    }

    private static void showPage(List<MessageBeanEntity> pageRows, MessageContents contents, JLabel pageLabel) {
        contents.deletetextPane();
        // Clears the pane, refills it in the shared display mode and scrolls to the top. The
        // label's total is raised to at least 1, so an empty result never shows 0 pages.
        contents.gettextpane(pageRows, contentsMode).setCaretPosition(0);
        pageLabel.setText(page.getcurrentpage() + "/" + Math.max(1, page.gettotalpage()));
    }

    /** Transcript files: search them (SearchMessageXml), or show one (MessageXml) or its last 20 (SessionMessageXml). */
    private static void transcriptSearch() {
        // The search, open and last-20 buttons all clear and refill one MessageContents. The file
        // list is read once from the xml files in MESSAGEPATH when the window opens, so files
        // downloaded later appear only after reopening it.
        final MessageContents contents = new MessageContents();
        final JComboBox<String> person = new JComboBox<String>(new String[] { "1 单聊", "5 群聊", "10 全部" });
        final JComboBox<String> date = new JComboBox<String>(new String[] { "1 一周内", "2 三个月内", "3 一年内", "4 全部" });
        final JTextField text = new JTextField(8);
        final JComboBox<String> file = new JComboBox<String>(new FileUtil().findTxtFile(new File(ConfigUtil.MESSAGEPATH), "xml").toArray(new String[0]));
        JPanel top = new JPanel();
        top.add(person);
        top.add(date);
        top.add(text);
        top.add(button("搜索", () -> {
            List<MessageBeanEntity> all = new ArrayList<MessageBeanEntity>();
            // Person gives 1, 5 or 10 from the text before the space, and date gives 1 to 4. Each
            // file's list has its first row marked with selid 1, and the joined rows are shown in
            // mode 2.
            for (List<MessageBeanEntity> oneFile : new SearchMessageXml().xmlMainMessage(
                    Integer.parseInt(((String)person.getSelectedItem()).split(" ")[0]), date.getSelectedIndex() + 1, text.getText())) {
                oneFile.get(0).setSelid(1);
                all.addAll(oneFile);
            }
            contents.deletetextPane();
            contents.gettextpane(all, 2);
        }));
        top.add(file);
        top.add(button("打开", () -> {
            contents.deletetextPane();
            contents.gettextpane(new MessageXml().xmlMainMessage((String)file.getSelectedItem()), 1);
        }));
        top.add(button("最近20条", () -> {
            contents.deletetextPane();
            contents.gettextpane(new SessionMessageXml().getXmlDb((String)file.getSelectedItem(), ConfigUtil.MESSAGEPATH), 1);
        }));
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(top, BorderLayout.NORTH);
        panel.add(new JScrollPane(contents.gettextpane(null, 1)), BorderLayout.CENTER);
        show("搜索聊天记录文件", panel, 900, 560);
    }
}
