/*
 * Opens a non-modal, resizable search window centred on the parent, with a contact-search tab and
 * a group-search tab; each init call builds new panels and a new dialog.
 */
package org.jivesoftware.jbit.base.search;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

public class SearchCard {

    private GroupSearchUI groupPanel;
    private UserSearchUI userPanel;

    public void init(final JComponent parent) {
        JTabbedPane tabbedPane = new JTabbedPane();

        groupPanel = new GroupSearchUI();
        userPanel = new UserSearchUI();
        tabbedPane.addTab("联系人查询",userPanel);
        tabbedPane.addTab("群查询",groupPanel);
        // The JOptionPane dialog serves only as a window: its content is replaced by the tab pane
        // after pack, so the fixed 600×400 size sets the first bounds.
        final JDialog dlg = new JOptionPane().createDialog(parent, "搜索");
        dlg.setModal(false);
        dlg.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dlg.pack();
        //Size of the window
        dlg.setSize(600,400);
        dlg.setResizable(true);
        dlg.setContentPane(tabbedPane);

        dlg.setLocationRelativeTo(parent);

        dlg.setVisible(true);
        dlg.toFront();
        dlg.requestFocus();
    }
}
