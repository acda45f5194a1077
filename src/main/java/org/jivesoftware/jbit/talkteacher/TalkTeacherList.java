/*
 * Shows the teachers the server names for this user and product, and opens a chat with one on a
 * double-click. buildTalkTeacherUI runs getTeacherList inside a SwingWorker, which sends a
 * teacher_list JbitRequestIQ and waits for the reply with the same packet ID. The finished step
 * stores the parsed TalkTeacherPojo list in teacherList and puts one name per row into the model.
 * The click handler then maps a row back to its teacher by index. Calling the build method again
 * replaces the list.
 */
package org.jivesoftware.jbit.talkteacher;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import org.jivesoftware.jbit.base.JbitRequestIQ;
import org.jivesoftware.jbit.base.JbitResponseIQ;
import org.jivesoftware.jbit.base.LocalPreferencesPlugin;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.util.SwingWorker;
import org.jivesoftware.spark.util.log.Log;

/**
 * 答疑老师列表: a workspace tab listing the teachers the server names for this user and product.
 * Double-click on a teacher opens a chat.
 */
public class TalkTeacherList extends JPanel {

	private static final long serialVersionUID = 3625749410537213375L;

	private final DefaultListModel<String> model = new DefaultListModel<String>();
	private final JList<String> teacherJList = new JList<String>(model);
	/**
	 * Index-aligned with the model's rows. It is reassigned whole by finished, never edited in
	 * place.
	 */
	private List<TalkTeacherPojo> teacherList = new ArrayList<TalkTeacherPojo>();

	public TalkTeacherList() {
		setLayout(new BorderLayout());
		teacherJList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane scrollPane = new JScrollPane(teacherJList);
		scrollPane.getViewport().setBackground(Color.white);
		add(scrollPane, BorderLayout.CENTER);

		teacherJList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// A single click only selects the row.
				if (e.getClickCount() != 2) {
					return;
				}
				int index = teacherJList.locationToIndex(e.getPoint());
				// locationToIndex gives -1 on an empty list, and the size check keeps a click
				// during a refill from reading past the end.
				if (index >= 0 && index < teacherList.size()) {
					TalkTeacherPojo teacher = teacherList.get(index);
					// The chat is opened with the teacher's JID and labelled with the name shown
					// in the list.
					SparkManager.getChatManager().activateChat(teacher.getJid(), teacher.getName());
				}
			}
		});
	}

	/**
	 * Asks the server for teacher_list and shows the names. The request runs off the event thread;
	 * on failure the list is left empty.
	 */
	public void buildTalkTeacherUI() {
		SwingWorker worker = new SwingWorker() {

			// Stays null when getTeacherList throws, which is the case finished turns into an
			// empty list.
			List<TalkTeacherPojo> result;

			public Object construct() {
				try {
					result = getTeacherList();
				} catch (XMPPException e) {
					Log.error(e);
				}
				return result;
			}

			public void finished() {
				// Swapping in an empty list when the request failed means neither the loop below
				// nor the click handler needs a null check.
				teacherList = result != null ? result : new ArrayList<TalkTeacherPojo>();
				model.clear();
				for (TalkTeacherPojo teacher : teacherList) {
					model.addElement(teacher.getName());
				}
			}
		};
		worker.start();
	}

	/**
	 * Sends teacher_list with param_userjid (the user's JID) and param_product (the current
	 * product nick).
	 */
	private static List<TalkTeacherPojo> getTeacherList() throws XMPPException {
		JbitRequestIQ req = new JbitRequestIQ();
		req.setReqNode("teacher_list");
		Map<String, String> reqMap = new HashMap<String, String>();
		reqMap.put("param_userjid", SparkManager.getSessionManager().getJID());
		// The current product is sent so the server can answer with the teachers for that product.
		reqMap.put("param_product", LocalPreferencesPlugin.getCurProduct());
		req.setReqParam(reqMap);
		req.setType(IQ.Type.GET);

		XMPPConnection con = SparkManager.getConnection();
		// The collector is registered before the packet is sent, so a fast reply cannot arrive
		// before anything is listening for its ID.
		PacketCollector collector = con.createPacketCollector(new PacketIDFilter(req.getPacketID()));
		con.sendPacket(req);
		// Blocks for at most the configured reply timeout, then returns null, which is handled as
		// a timeout below.
		JbitResponseIQ response = (JbitResponseIQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		// Unregisters the collector so it stops catching packets once the single reply has been
		// taken.
		collector.cancel();

		if (response == null) {
			throw new XMPPException("Server timed out");
		} else if (response.getType() == IQ.Type.ERROR) {
			throw new XMPPException("Error getting teachers", response.getError());
		}
		// Can be null when the reply carries no teacher_list section; buildTalkTeacherUI then
		// shows an empty list.
		return response.getTeacherList();
	}

}
