/*
 * Builds a two-level contact JTree from the fixed data table. Each row becomes a Branch: its first
 * entry is the branch label and the rest are leaves, and every branch is inserted through the tree
 * model under the root.
 */
package org.jivesoftware.jbit.base.search;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class MessageJTree {
    /**
     * Static, so it is shared across all MessageJTree instances. gettree resets it before each
     * use.
     */
    static int rowIndex = 0;
    DefaultMutableTreeNode root;
    DefaultMutableTreeNode child;
    DefaultMutableTreeNode chosen;
    JTree tree;
    DefaultTreeModel model;

    String[][] data = {
            {"好友", "teacher_3", "teacher_4",
                    "teacher_5"},

            {"校友", "teacher_6", "teacher_7",
                    "teacher_8", "teacher_9"},


            {"陌生人", "teacher_10", "teacher_11",
                    "teacher_12"},
            {"黑名单", "teacher_13", "teacher_14",
                    "teacher_15"}};

    public JTree gettree() {
        root = new DefaultMutableTreeNode("联系人");
        tree = new JTree(root);
        model = (DefaultTreeModel) tree.getModel();

        // Rows are walked from last to first and each is inserted at index 0, so the finished tree
        // lists them in data order.
        rowIndex = data.length - 1;

        while (rowIndex >= 0) {
            // Make and add a new branch with data:
            child = new Branch(data[rowIndex--]).node();
            // What's the current selection?

            chosen = (DefaultMutableTreeNode)
                    tree.getLastSelectedPathComponent();
            // A newly created tree has no selection, so each branch goes under the root.
            if (chosen == null)
                chosen = root;

            // The model takes care of the rest:
            model.insertNodeInto(child, chosen, 0);
        }
        return tree;
    }

    class Branch { // Generate subtrees
        DefaultMutableTreeNode node;

        /**
         * data[0] labels the branch, and each later entry becomes one leaf under it. A one-element
         * row gives a branch with no leaves.
         */
        public Branch(String[] data) {
            node = new DefaultMutableTreeNode(data[0]);
            for (int i = 1; i < data.length; i++)
                node.add(new DefaultMutableTreeNode(data[i]));
        }

        public DefaultMutableTreeNode node() {
            return node;
        }
    }
}
