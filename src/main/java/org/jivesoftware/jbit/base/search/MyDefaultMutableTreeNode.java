/*
 * A Swing tree node that shows a name and also holds a MessageUser, which getMu and setMu read and
 * replace.
 */
package org.jivesoftware.jbit.base.search;

import javax.swing.tree.DefaultMutableTreeNode;

import org.jivesoftware.jbit.base.entity.MessageUser;

public class MyDefaultMutableTreeNode extends DefaultMutableTreeNode{

	private MessageUser mu ;
	
	public MyDefaultMutableTreeNode(String name,MessageUser messageUser){
		super(name);
		mu=messageUser;
	}

	public MessageUser getMu() {
		return mu;
	}

	public void setMu(MessageUser mu) {
		this.mu = mu;
	}
	
}
