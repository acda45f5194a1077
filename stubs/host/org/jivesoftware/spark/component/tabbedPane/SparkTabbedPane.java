/*
 * Stand-in for the host client: tabs whose listeners hear of every tab added, selected and
 * removed, and are asked before a tab closes.
 */
package org.jivesoftware.spark.component.tabbedPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SparkTabbedPane extends JPanel {

    private static final long serialVersionUID = 1L;

    private final JTabbedPane pane = new JTabbedPane();
    private final List<SparkTabbedPaneListener> listeners = new CopyOnWriteArrayList<SparkTabbedPaneListener>();

    public SparkTabbedPane() {
        super(new BorderLayout());
        add(pane, BorderLayout.CENTER);
        pane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                int index = pane.getSelectedIndex();
                if (index < 0) {
                    return;
                }
                SparkTab tab = (SparkTab)pane.getTabComponentAt(index);
                if (tab == null) {
                    // addTab selects the first tab before its header is set; addTab fires it.
                    return;
                }
                for (SparkTabbedPaneListener listener : listeners) {
                    listener.tabSelected(tab, tab.content, index);
                }
            }
        });
    }

    public SparkTab addTab(String title, Icon icon, Component component) {
        SparkTab tab = new SparkTab(this, title, icon, component);
        pane.addTab(title, component);
        int index = pane.indexOfComponent(component);
        pane.setTabComponentAt(index, tab);
        for (SparkTabbedPaneListener listener : listeners) {
            listener.tabAdded(tab, component, index);
        }
        if (pane.getSelectedIndex() == index) {
            for (SparkTabbedPaneListener listener : listeners) {
                listener.tabSelected(tab, component, index);
            }
        }
        return tab;
    }

    /**
     * Closes the tab unless a listener says it cannot close.
     */
    public void close(SparkTab tab) {
        for (SparkTabbedPaneListener listener : listeners) {
            if (!listener.canTabClose(tab, tab.content)) {
                return;
            }
        }
        int index = pane.indexOfComponent(tab.content);
        pane.removeTabAt(index);
        for (SparkTabbedPaneListener listener : listeners) {
            listener.tabRemoved(tab, tab.content, index);
        }
        if (pane.getTabCount() == 0) {
            for (SparkTabbedPaneListener listener : listeners) {
                listener.allTabsRemoved();
            }
        }
    }

    public void addSparkTabbedPaneListener(SparkTabbedPaneListener listener) {
        listeners.add(listener);
    }
}
