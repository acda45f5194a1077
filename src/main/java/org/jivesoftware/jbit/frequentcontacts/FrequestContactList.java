/*
 * Lists up to MAX_CONTACTS contacts, ranked by how many stored one-to-one messages were sent to
 * each, and opens a chat on a double-click. buildFrequestContactUI reads the history through
 * AppContext's MessageMapper inside a SwingWorker, then counts and sorts the rows there. Its
 * finished step swaps in jidList and refills the model. Row i of the model and entry i of jidList
 * describe the same contact, which is how the click handler maps a row back to a JID.
 */
package org.jivesoftware.jbit.frequentcontacts;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import org.jivesoftware.jbit.base.LocalPreferencesPlugin;
import org.jivesoftware.jbit.base.entity.Message;
import org.jivesoftware.jbit.base.util.ConfigUtil;
import org.jivesoftware.jbit.spring.AppContext;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.util.SwingWorker;
import org.jivesoftware.spark.util.log.Log;

/**
 * 常用联系人: a workspace tab listing the contacts with the most one-to-one messages in this
 * user's local history for the current product, most first. Double-click opens a chat.
 */
public class FrequestContactList extends JPanel {

	private static final long serialVersionUID = -6518337285326462914L;

	/**
	 * How many contacts are listed at most.
	 */
	private static final int MAX_CONTACTS = 20;

	/**
	 * Holds the nicknames shown; the JID for each row sits at the same index in jidList.
	 */
	private final DefaultListModel<String> model = new DefaultListModel<String>();
	private final JList<String> contactJList = new JList<String>(model);
	/**
	 * Replaced whole by the worker's finished step, never edited in place, so the click handler
	 * always reads a list that matches the last refill.
	 */
	private List<String> jidList = new ArrayList<String>();

	public FrequestContactList() {
		setLayout(new BorderLayout());
		contactJList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane scrollPane = new JScrollPane(contactJList);
		scrollPane.getViewport().setBackground(Color.white);
		add(scrollPane, BorderLayout.CENTER);

		contactJList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() != 2) {
					return;
				}
				// locationToIndex gives -1 for an empty list, and the size check below also covers
				// a click that lands while the lists are being swapped.
				int index = contactJList.locationToIndex(e.getPoint());
				if (index >= 0 && index < jidList.size()) {
					SparkManager.getChatManager().activateChat(jidList.get(index), model.get(index));
				}
			}
		});
	}

	/**
	 * Counts the stored messages per contact (message_to_jid, group rows left out) and lists the
	 * contacts by count. The database is read off the event thread.
	 */
	public void buildFrequestContactUI() {
		// Each run has its own jids and names: construct fills them and finished publishes them,
		// so an earlier run's results are never mixed in.
		SwingWorker worker = new SwingWorker() {

			List<String> jids = new ArrayList<String>();
			List<String> names = new ArrayList<String>();

			public Object construct() {
				try {
					List<Message> messages = AppContext.getMessageMapper().getLeadAllMessage(ConfigUtil.MYUSER,
							LocalPreferencesPlugin.getCurProduct());
					// Keeps first-seen order, and Collections.sort is stable. Counts {a:3, b:5,
					// c:3} therefore sort to b, a, c, with tied contacts keeping their history
					// order.
					final Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
					for (Message message : messages) {
						String node = message.getMessage_to_jid();
						// message_type 1 is a group row.
						if (message.getMessage_type() == 1 || node == null || node.length() == 0) {
							continue;
						}
						Integer count = counts.get(node);
						counts.put(node, count == null ? 1 : count + 1);
					}
					List<String> nodes = new ArrayList<String>(counts.keySet());
					Collections.sort(nodes, new Comparator<String>() {
						public int compare(String a, String b) {
							// Descending by count. The subtraction cannot overflow because counts
							// are positive message tallies.
							return counts.get(b) - counts.get(a);
						}
					});
					// message_to_jid holds only the node, so the full JID is rebuilt with the
					// connection's service name: "bob" on "host" gives "bob@host".
					String domain = SparkManager.getConnection().getServiceName();
					for (int i = 0; i < nodes.size() && i < MAX_CONTACTS; i++) {
						String jid = nodes.get(i) + "@" + domain;
						jids.add(jid);
						names.add(SparkManager.getUserManager().getUserNicknameFromJID(jid));
					}
				} catch (Exception e) {
					// The error is only logged; finished still shows whatever was added before the
					// failure, possibly nothing.
					Log.error(e);
				}
				return jids;
			}

			public void finished() {
				jidList = jids;
				model.clear();
				for (String name : names) {
					model.addElement(name);
				}
			}
		};
		worker.start();
	}

}
