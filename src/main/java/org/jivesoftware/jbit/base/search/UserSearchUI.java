/*
 * Builds a user search panel: a condition form on top, a search button, and a results table. The
 * button calls performSearch, which clears the table and runs the query off the Swing event thread
 * in a SwingWorker. The query parameters and the result columns both depend on the current product
 * value from LocalPreferencesPlugin. One product also sends a game nickname, one lets a teacher
 * pick a product from a combo box, and one sends only the real name. The worker keeps either the
 * list or the XMPPException it caught, and finished() then shows an error, fills the table, or
 * reports no results.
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
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jivesoftware.jbit.base.LocalPreferencesPlugin;
import org.jivesoftware.jbit.base.user.UserProduct;
import org.jivesoftware.resource.Res;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.util.ResourceUtils;
import org.jivesoftware.spark.util.SwingWorker;

public class UserSearchUI extends JPanel
{
    private static final long serialVersionUID = 7042488686551458174L;
	
	private UserSearchResultUI searchResults;
    private UserSearchConditionUI searchForm;

    /**
     * Column headers passed to showUsersFound in finished(); their order in each array sets the
     * column order of the table.
     */
    public static final String COL_USERID 	= "账号";
    public static final String COL_USERNAME = "姓名";
    public static final String COL_ROLENAME = "昵称";
    public static final String COL_GROUPNAME = "中心";
    public static final String COL_USERTYPE = "类型";
    public static final String PRODUCT_J = "java";
    public static final String PRODUCT_J_NICK = "pbdevj";
    public static final String PRODUCT_N = ".net";
    public static final String PRODUCT_N_NICK = "pbdevn";
    /**
     * Both child panels are created before the layout so that the add calls below get non-null
     * components. The form spans three columns on row 0, and the button sits on row 1, aligned
     * east and not stretched.
     */
    public UserSearchUI() {
        initQuestionForm();
        initSearchResults();

        setLayout(new GridBagLayout());
        add(searchForm, new GridBagConstraints(0, 0, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        final JButton searchButton = new JButton();
        ResourceUtils.resButton(searchButton, Res.getString("button.search"));
        add(searchButton, new GridBagConstraints(0, 1, 3, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

        searchButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	performSearch();
            }
        });

        // Only this row has weighty 1.0, so the results table takes all extra vertical space when
        // the panel grows.
        add(searchResults, new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    }


    private void initQuestionForm() {
        searchForm = new UserSearchConditionUI();
        searchForm.setBorder(BorderFactory.createTitledBorder(Res.getString("group.search.form")));
    }


    private void initSearchResults() {
        searchResults = new UserSearchResultUI();
        searchResults.setBorder(BorderFactory.createTitledBorder(Res.getString("group.search.results")));
    }

    public void performSearch() {
        // The table is cleared on the calling thread before the worker starts, so old rows
        // disappear even when the new search fails.
        searchResults.clearTable();
        SwingWorker worker = new SwingWorker() {
            // Written by construct() on the worker thread and read by finished(). A caught
            // exception leaves userList null and sets error. A product matching no branch leaves
            // both null.
            List<UserSearchPojo>	userList;
            XMPPException error;
            public Object construct() {
            	// The form's fields are looked up by component name, so these names must match the
            	// ones UserSearchConditionUI registers.
            	String realName = ((JTextField) searchForm.getComponent("realName")).getText();

            	if (LocalPreferencesPlugin.getCurProduct().equals( "pbdeva" )) {
            		String gameNickName = ((JTextField) searchForm.getComponent("gameNickName")).getText();
            		try {
						userList = UserSearchIQ.getUserSearchList(realName.trim(), gameNickName.trim(), LocalPreferencesPlugin.getCurProductId(), SparkManager.getSessionManager().getUsername());
					} catch (XMPPException e) {
						error = e;
					}
            	} else if (LocalPreferencesPlugin.getCurProduct().equals( "pbdevj" )) {
            		String productId = LocalPreferencesPlugin.getCurProductId();
            		
            		// Only a teacher can override the product id. A selected product whose id is
            		// the empty string keeps the id from the local preferences.
            		if (SparkManager.getSessionManager().getUserPojo().getUserType().equals( "teacher" ) ) {
                		UserProduct selectedProduct = (UserProduct)((JComboBox)searchForm.getComponent("productId")).getSelectedItem();
                		if (!selectedProduct.getId().equals("")) {
                			productId = selectedProduct.getId();
                		} 
            		}
            		
            		try {
						userList = UserSearchIQ.getUserSearchList(realName.trim(), "", productId, SparkManager.getSessionManager().getUsername());
					} catch (XMPPException e) {
						error = e;
					}
            	} else if (LocalPreferencesPlugin.getCurProduct().equals( "pbsvrm" )) {
    				
    				try {
						userList = UserSearchIQ.getUserSearchList(realName.trim(), "", LocalPreferencesPlugin.getCurProductId(), SparkManager.getSessionManager().getUsername());
					} catch (XMPPException e) {
						error = e;
					}
            	}
            	
                // finished() reads the fields directly, not this return value.
                return userList;
            }

            public void finished() {
                // A failed request is reported as such. Otherwise a null list means no search result
                // was assigned, and an empty list still goes to the table.
                if (error != null) {
                    JOptionPane.showMessageDialog(searchResults, "查询失败：" + error.getMessage(), Res.getString("title.notification"), JOptionPane.ERROR_MESSAGE);
                }
                else if (userList != null) {
                	// The first product gets five columns, including the role name; the other two
                	// get four. If no product matches, showUsersFound is skipped, but the relayout
                	// below still runs.
                	if (LocalPreferencesPlugin.getCurProduct().equals( "pbdeva" )) {
                        searchResults.showUsersFound(new String[]{COL_USERID, COL_USERNAME, COL_ROLENAME, COL_GROUPNAME, COL_USERTYPE}, userList);
	            	} else if (LocalPreferencesPlugin.getCurProduct().equals( "pbdevj" )) {
	            		searchResults.showUsersFound(new String[]{COL_USERID, COL_USERNAME, COL_GROUPNAME, COL_USERTYPE}, userList);
	            	} else if (LocalPreferencesPlugin.getCurProduct().equals( "pbsvrm" )) {
	            		searchResults.showUsersFound(new String[]{COL_USERID, COL_USERNAME, COL_GROUPNAME, COL_USERTYPE}, userList);
	            	}
                    // Invalidating, validating and repainting relays out the panel after the table
                    // contents changed size.
                    searchResults.invalidate();
                    searchResults.validate();
                    searchResults.repaint();
                }
                else {
                    // This is reached both for an unknown product and when the request returned no
                    // list.
                    JOptionPane.showMessageDialog(searchResults, Res.getString("message.no.results.found"), Res.getString("title.notification"), JOptionPane.ERROR_MESSAGE);
                }
            }
        };
        worker.start();
    }
}
