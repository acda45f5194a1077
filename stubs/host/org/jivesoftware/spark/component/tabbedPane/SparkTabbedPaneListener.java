/*
 * Stand-in for the host client: told about the tabs of a SparkTabbedPane.
 */
package org.jivesoftware.spark.component.tabbedPane;

import java.awt.Component;

public interface SparkTabbedPaneListener {

    void tabRemoved(SparkTab tab, Component component, int index);

    void tabAdded(SparkTab tab, Component component, int index);

    void tabSelected(SparkTab tab, Component component, int index);

    void allTabsRemoved();

    /**
     * Asked before a tab closes; any listener answering false keeps it.
     */
    boolean canTabClose(SparkTab tab, Component component);
}
