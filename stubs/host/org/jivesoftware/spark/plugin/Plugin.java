/*
 * Stand-in for the host client: what a plug-in offers the host.
 */
package org.jivesoftware.spark.plugin;

public interface Plugin {

    /**
     * Called once, after login.
     */
    void initialize();

    /**
     * Called when the client closes.
     */
    void shutdown();

    boolean canShutDown();

    void uninstall();
}
