/*
 * Registers a Spark plugin that connects the jbit IQ protocol to Smack and refreshes workspace
 * tabs on demand. initialize installs JbitProvider for the jbit root element in the jbit:prd:com
 * namespace, so matching incoming IQs are parsed into JbitResponseIQ. It then attaches a listener
 * to the workspace tab pane. That listener rebuilds a tab's content each time the tab is selected,
 * so the lists reload whenever the user switches to them.
 */
package org.jivesoftware.jbit.base;

import java.awt.Component;

import org.jivesoftware.jbit.frequentcontacts.FrequestContactList;
import org.jivesoftware.jbit.talkteacher.TalkTeacherList;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.Workspace;
import org.jivesoftware.spark.component.tabbedPane.SparkTab;
import org.jivesoftware.spark.component.tabbedPane.SparkTabbedPane;
import org.jivesoftware.spark.component.tabbedPane.SparkTabbedPaneListener;
import org.jivesoftware.spark.plugin.Plugin;
import org.jivesoftware.spark.ui.ContactList;
import org.jivesoftware.spark.ui.conferences.BookmarksUI;

public class BaseIQPlugin implements Plugin {
	
	
    public boolean canShutDown() {
        return true;
    }
    
    public void initialize() {
    	
    	ProviderManager providerManager = ProviderManager.getInstance();
    	// Keyed by the same root name and namespace that JbitRequestIQ writes, so replies using
    	// that element reach JbitProvider.
    	providerManager.addIQProvider(JbitRequestIQ.ROOTNAME, JbitRequestIQ.XMLNS, new JbitProvider());
    	
    	Workspace workspace =  SparkManager.getWorkspace();
    	SparkTabbedPane tabbedPane = workspace.getWorkspacePane();
    	tabbedPane.addSparkTabbedPaneListener(new SparkTabbedPaneListener() {
			
			public void tabRemoved(SparkTab tab, Component component, int index) {
			}
			
			public void tabAdded(SparkTab tab, Component component, int index) {
			}
			
			public void tabSelected(SparkTab tab, Component component, int index) {
				
				// Only the first matching type is rebuilt; any other component in the pane is left
				// as it is.
				if (component instanceof FrequestContactList) {
					FrequestContactList frequestContactList = (FrequestContactList)component;
					frequestContactList.buildFrequestContactUI();
				} else if (component instanceof TalkTeacherList) {
					TalkTeacherList talkTeacherList = (TalkTeacherList)component;
					talkTeacherList.buildTalkTeacherUI();
				} else if (component instanceof BookmarksUI) {
					BookmarksUI bookmarksUI = (BookmarksUI)component;
					bookmarksUI.buildBookMarks();
				} else if (component instanceof ContactList) {
					ContactList contactList = (ContactList)component;
					contactList.loadContactList();
				}
			}
			
			public void allTabsRemoved() {
				
			}
			
			// Returning false tells the pane that its tabs may not be closed.
			public boolean canTabClose(SparkTab tab, Component component) {
				return false;
			}
		});
    }

    public void shutdown() {
    }

    public void uninstall() {
    }
}
