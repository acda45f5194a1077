/*
 * This panel shows group search results in a single-selection table and offers a right-click menu
 * on a row. The menu can show room information or send a request to join the room. The table is
 * created on the first showUsersFound call, and later calls clear it and fill it again. roomSuffix
 * holds each row's room service in row order. A room JID is built from a row's "群ID" cell plus
 * that row's suffix, so the list and the table rows must stay the same length and order.
 */
package org.jivesoftware.jbit.base.search;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;

import org.jivesoftware.jbit.base.group.GroupIQ;
import org.jivesoftware.resource.Res;
import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.component.Table;
import org.jivesoftware.spark.ui.conferences.RoomBrowser;

public class GroupSearchResultUI extends JPanel {

    private static final long serialVersionUID = -4269792041986868149L;
    /**
     * The table instance.
     */
    private UsersInfoTable resultsTable;
    /**
     * Index i belongs to table row i. It is cleared and refilled together with the table.
     */
    private List<String> roomSuffix = new ArrayList<String>();

    public GroupSearchResultUI() {
        setLayout(new BorderLayout());
    }

    /**
     * Shows the rooms found in the results table.
     */
    public void showUsersFound(String[] columnName, List<GroupSearchPojo> roomList) {
        // Only the first call builds the table, scroll pane and mouse listener. Later calls reuse
        // them, so the column names passed later are ignored.
        if (resultsTable == null) {
            resultsTable = new UsersInfoTable(columnName);

            JScrollPane scrollPane = new JScrollPane(resultsTable);
            scrollPane.getViewport().setBackground(Color.white);

            add(scrollPane, BorderLayout.CENTER);
            resultsTable.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {

                }

                public void mouseReleased(MouseEvent e) {
                    checkPopup(e);
                }

                public void mousePressed(MouseEvent e) {
                    checkPopup(e);
                }
            });
        }
        else {
            resultsTable.clearTable();
        }

        // The list is cleared so indexes start again at 0, as the cleared table's rows do.
        roomSuffix.clear();
        for (GroupSearchPojo room : roomList) {
            // Only the first two entries are filled, matching the two headers that GroupSearchUI
            // passes.
            String[] obj = new String[3];
            obj[0] = room.getRoomId();
            obj[1] = room.getName();
            // Each row's room service is kept in row order and appended to that row's room ID.
            roomSuffix.add(room.getRoomService());
            resultsTable.getTableModel().addRow(obj);
        }
    }

    private void checkPopup(final MouseEvent e) {
        // Platforms raise the popup trigger on either press or release, so both handlers call this
        // method and only the trigger event continues.
        if (!e.isPopupTrigger()) {
            return;
        }
        final int selectedRow = resultsTable.rowAtPoint(e.getPoint());
        // rowAtPoint gives -1 when the click falls below the last row, and then no menu appears.
        if (selectedRow == -1) {
            return;
        }

        // create menu.
        JPopupMenu menu = new JPopupMenu();
        Action roomInfoAction = new AbstractAction() {
            private static final long serialVersionUID = 5142016247851363420L;

            public void actionPerformed(ActionEvent actionEvent) {
                if(selectedRow!=-1){
                	// Room JID = value in the "群ID" column + the row's room service. If the lookup
                	// fails it is "", leaving only the suffix.
                	String roomJID = getColValueByName(selectedRow, "群ID")+roomSuffix.get(selectedRow);
                	RoomBrowser roomBrowser = new RoomBrowser();
                	roomBrowser.displayRoomInformation(roomJID);
                }
            }
        };
        
        JMenuItem roomInfoMenu = new JMenuItem(roomInfoAction);
        roomInfoAction.putValue(Action.SMALL_ICON, SparkRes.getImageIcon(SparkRes.SMALL_DATA_FIND_IMAGE));
        roomInfoAction.putValue(Action.NAME, Res.getString("menuitem.view.room.info"));
        menu.add(roomInfoMenu);
        
        Action roomEnterAction = new AbstractAction() {
            private static final long serialVersionUID = 5142016247851363420L;

            public void actionPerformed(ActionEvent actionEvent) {
                if (selectedRow != -1) {
                    String roomJID = getColValueByName(selectedRow, "群ID")+roomSuffix.get(selectedRow);
                    // The default "0" means a thrown XMPPException ends in the failure dialog.
                    String result = "0";
					try {
						//申请加入群
						result = GroupIQ.joinRoomRequest(roomJID, SparkManager.getConnection().getUser());
					} catch (XMPPException xe) {
					}
                    // "1" means the request was sent, "0" means it failed and "2" means a request
                    // already exists. Any other value shows no dialog.
                    if (result.equals("1")) {
						JOptionPane.showMessageDialog(
								SparkManager.getMainWindow(),
								"您申请加入群成功,请等待群确认", Res
										.getString("title.group.chat"),
								JOptionPane.INFORMATION_MESSAGE);
					}else if (result.equals("0")) {
						JOptionPane.showMessageDialog(SparkManager.getMainWindow(),
								"您申请加入群失败", Res.getString("title.group.chat"),
								JOptionPane.ERROR_MESSAGE);
					}else if (result.equals("2")) {
						JOptionPane.showMessageDialog(SparkManager.getMainWindow(),
								"您已经申请加入群,不可以重复申请", Res.getString("title.group.chat"),
								JOptionPane.ERROR_MESSAGE);
					}
                    
                }
            }
        };
        JMenuItem roomEnterMenu = new JMenuItem(roomEnterAction);
        roomEnterAction.putValue(Action.SMALL_ICON, SparkRes.getImageIcon(SparkRes.DOOR_IMAGE));
        roomEnterAction.putValue(Action.NAME, Res.getString("button.join.room"));
        menu.add(roomEnterMenu);
        // The menu appears at the click position, relative to the table.
        menu.show(resultsTable, e.getX(), e.getY());
    }

    private final class UsersInfoTable extends Table {
        private static final long serialVersionUID = -6198435230677407043L;

        UsersInfoTable(String[] headers) {
            super(headers);
            getColumnModel().setColumnMargin(0);
            setSelectionBackground(Table.SELECTION_COLOR);

            setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            setRowSelectionAllowed(true);
        }
    }

    /**
     * 根据行 列名获取列值
     * 
     * @param row 行索引 从0开始
     * @param colName 列名
     * @return 列值
     */
    private String getColValueByName(int row, String colName) {
        // Returns "" when the lookup fails, for example when JTable.getColumn throws because no
        // column has that name.
        String value = "";
        try {
            TableColumn column = resultsTable.getColumn(colName);
            int col = column.getModelIndex(); // 根据列名解析模型索引
            // 调用getValueAt取得当前行列值,注意索引从0开始
            value = (String) resultsTable.getModel().getValueAt(row, col);
        }
        catch (Exception ex) {
        }
        return value;
    }

    /**
     * Before the first search the table does not exist yet, so there is nothing to clear.
     */
    public void clearTable() {
        if (resultsTable != null) {
            resultsTable.clearTable();
        }
    }
    
}
