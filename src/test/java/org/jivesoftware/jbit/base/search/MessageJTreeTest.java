/*
 * Builds MessageJTree from its built-in data and checks the root label, then its four branches in
 * data order with their child counts, then the first child of the second branch.
 */
package org.jivesoftware.jbit.base.search;

import static org.junit.Assert.assertEquals;

import javax.swing.tree.TreeNode;

import org.junit.Test;

public class MessageJTreeTest {

	@Test
	public void branchesInDataOrder() {
		TreeNode root = (TreeNode) new MessageJTree().gettree().getModel().getRoot();
		StringBuilder s = new StringBuilder(root.toString());
		for (int i = 0; i < root.getChildCount(); i++) {
			TreeNode branch = root.getChildAt(i);
			s.append(' ').append(branch).append(branch.getChildCount());
		}
		assertEquals("联系人 好友3 校友4 陌生人3 黑名单3", s.toString());
		assertEquals("teacher_6", root.getChildAt(1).getChildAt(0).toString());
	}
}
