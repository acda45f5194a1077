/*
 * This panel stacks a search form, a search button and the results panel in a GridBagLayout. The
 * button calls performSearch. performSearch clears the old results and then runs GroupSearchIQ in
 * a SwingWorker, with the room ID from the form and the current product ID. finished() then shows
 * an error dialog, the result table, or a "no results" message. The network call runs in
 * construct(), and only finished() touches the dialogs and the table.
 */
package org.jivesoftware.jbit.base.search;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jivesoftware.jbit.base.LocalPreferencesPlugin;
import org.jivesoftware.resource.Res;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.spark.util.ResourceUtils;
import org.jivesoftware.spark.util.SwingWorker;

public class GroupSearchUI extends JPanel {

	private static final long serialVersionUID = 7042488686551458174L;
	private GroupSearchResultUI searchResults;
    private GroupSearchConditionUI searchForm;
    /**
     * GroupSearchResultUI looks up the room ID column by this same literal text, so the header and
     * that lookup must stay identical.
     */
    public static final String COL_ROOMID  = "群ID";
    public static final String COL_ROOMNAME = "名称";
    /**
     * Creates a new panel to search for groups.
     */
    public GroupSearchUI() {
        // Create the Search Form
        initQuestionForm();
        initSearchResults();
        
        setLayout(new GridBagLayout());

        // Add Search Form
        add(searchForm, new GridBagConstraints(0, 0, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        JButton searchButton = new JButton();

        ResourceUtils.resButton(searchButton, Res.getString("button.search"));

        // Add search button
        add(searchButton, new GridBagConstraints(0, 1, 3, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

        // Load search results
        searchButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                performSearch();
            }
        });

        // Add results
        add(searchResults, new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    }

    private void initQuestionForm() {
        searchForm = new GroupSearchConditionUI();
        searchForm.setBorder(BorderFactory.createTitledBorder(Res.getString("group.search.form")));
    }

    private void initSearchResults() {
        searchResults = new GroupSearchResultUI();
        searchResults.setBorder(BorderFactory.createTitledBorder(Res.getString("group.search.results")));
    }

    public void performSearch() {
        // Old rows are removed at once, so they do not stay visible while the new query runs.
        searchResults.clearTable();

        // Run Search
        SwingWorker worker = new SwingWorker() {

        	List<GroupSearchPojo> groupList;
        	XMPPException error;

            public Object construct() {
            	// The form's component under the key "roomId" must be a JTextField. Its text is
            	// trimmed before it is sent.
            	String roomId = ((JTextField) searchForm.getComponent("roomId")).getText();
                
                // On XMPPException finished() shows the failure. An empty list without error shows
                // an empty table instead.
                try {
                	groupList = GroupSearchIQ.getGroupSearchList(roomId.trim() , LocalPreferencesPlugin.getCurProductId());
                }
                catch (XMPPException e) {
                	error = e;
                }
                // finished() reads the groupList and error fields directly rather than this return
                // value.
                return groupList;
            }

            public void finished() {
                if (error != null) {
                    JOptionPane.showMessageDialog(searchResults, "查询失败：" + error.getMessage(), Res.getString("title.notification"), JOptionPane.ERROR_MESSAGE);
                }
                else if (groupList != null) {
                    // Now, add items to table
                    searchResults.showUsersFound(new String[] { COL_ROOMID, COL_ROOMNAME }, groupList);
                    // The table may have just been added to the panel on the first search, so
                    // layout is redone before repainting.
                    searchResults.invalidate();
                    searchResults.validate();
                    searchResults.repaint();
                }
                else {
                    JOptionPane.showMessageDialog(searchResults, Res.getString("message.no.results.found"), Res.getString("title.notification"), JOptionPane.ERROR_MESSAGE);
                }
            }
        };

        worker.start();
    }
}
