/*
 * Spark plugin that, once initialized, sends the logged-in user a chat message addressed to their
 * own JID every five minutes. The packet ID is built from the current product name plus a fixed
 * suffix, so every message carries the same ID. The single Timer created in initialize is
 * cancelled on shutdown or uninstall.
 */
package org.jivesoftware.jbit.talkteacher.timer;

import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.plugin.Plugin;
import org.jivesoftware.spark.util.log.Log;
import org.jivesoftware.sparkimpl.settings.local.SettingsManager;

public class TeacherTimerPlugin implements Plugin {
    private Timer timer = null;
    /**
     * 60 * 1000 * 5 = 300000 ms is used as both the initial delay and the repeat period, so the
     * first message goes out five minutes after initialize.
     */
    private static final int MESSAGE_PERIOD = 60 * 1000 * 5;// MS
    private static final String IS_ONLINE = "is_online";

    @Override
    public boolean canShutDown() {
        return true;
    }

    @Override
    public void initialize() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                Message message = new Message();
                message.setType(Message.Type.chat);
                message.setFrom(SparkManager.getSessionManager().getJID());
                message.setTo(SparkManager.getSessionManager().getJID());
                message.setBody("在线测试");
                String packetID = SettingsManager.getLocalPreferences()
                        .getCurProduct() + "_" + IS_ONLINE;
                // The same ID is reused on every tick, e.g. a product named "X" gives
                // "X_is_online".
                message.setPacketID(packetID);
                // 连接断开时本次不发送，计时器继续，重新连接后照常发送
                try {
                    // A RuntimeException from the send is caught and logged so it does not escape
                    // run(); an exception thrown out of a TimerTask would kill the Timer thread
                    // and stop all later ticks.
                    SparkManager.getSessionManager().getConnection()
                            .sendPacket(message);
                } catch (RuntimeException e) {
                    Log.error(e);
                }

            }
        }, MESSAGE_PERIOD, MESSAGE_PERIOD);

    }

    @Override
    public void shutdown() {
        // shutdown and uninstall both need initialize to have run first, since timer stays null
        // until then.
        timer.cancel();
    }

    @Override
    public void uninstall() {
        timer.cancel();
    }

}
