/*
 * Stand-in for the host client: a read-only table over a DefaultTableModel.
 */
package org.jivesoftware.spark.component;

import java.awt.Color;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class Table extends JTable {

    private static final long serialVersionUID = 1L;

    public static final Color SELECTION_COLOR = new Color(166, 202, 240);

    private final DefaultTableModel tableModel;

    public Table(String[] headers) {
        tableModel = new DefaultTableModel(headers, 0) {
            private static final long serialVersionUID = 1L;

            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        setModel(tableModel);
    }

    public DefaultTableModel getTableModel() {
        return tableModel;
    }

    public void clearTable() {
        tableModel.setRowCount(0);
    }
}
