/*
 * Stand-in for the host client: runs construct() on its own thread, then finished() on the event
 * thread.
 */
package org.jivesoftware.spark.util;

import javax.swing.SwingUtilities;

public abstract class SwingWorker {

    /**
     * Runs off the event thread.
     */
    public abstract Object construct();

    /**
     * Runs on the event thread after construct().
     */
    public void finished() {
    }

    public void start() {
        new Thread(new Runnable() {
            public void run() {
                construct();
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        finished();
                    }
                });
            }
        }, "SwingWorker").start();
    }
}
