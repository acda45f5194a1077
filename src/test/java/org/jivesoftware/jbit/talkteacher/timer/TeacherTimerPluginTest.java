/*
 * Logs in as jstudent1 and checks the online heartbeat TeacherTimerPlugin schedules on a
 * java.util.Timer. The scheduled task is taken from the Timer's private queue by reflection and
 * run at once instead of waiting. The message it sends is caught by packet id, and a run after the
 * connection is closed must not throw. shutdown must then end the timer thread and empty the
 * queue.
 */
package org.jivesoftware.jbit.talkteacher.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.jbit.StubServerSession;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.spark.SparkManager;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The online heartbeat a logged-in client sends itself (run at once, not after five minutes). */
public class TeacherTimerPluginTest {

	@BeforeClass
	public static void login() throws Exception {
		StubServerSession.start("jstudent1", "pbtalk", "pbdevj");
		StubServerSession.login("jstudent1", "pbtalk");
	}

	@AfterClass
	public static void stop() throws Exception {
		StubServerSession.stop();
	}

	/**
	 * Reads a private field by reflection, for the plugin's timer and the Timer's internals.
	 */
	private static Object field(Object o, Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void heartbeatComesBackAndShutdownStopsTimer() throws Exception {
		TeacherTimerPlugin plugin = new TeacherTimerPlugin();
		plugin.initialize();
		Timer timer = (Timer) field(plugin, TeacherTimerPlugin.class, "timer");
		Object queue = field(timer, Timer.class, "queue");
		// The queue's getMin returns the next scheduled task, the heartbeat registered by
		// initialize.
		Method getMin = queue.getClass().getDeclaredMethod("getMin");
		getMin.setAccessible(true);
		// Registered before the task runs, so the reply cannot arrive before anyone listens.
		PacketCollector collector = SparkManager.getConnection().createPacketCollector(new PacketIDFilter("pbdevj_is_online"));
		((TimerTask) getMin.invoke(queue)).run();
		// Waits at most five seconds for the packet with that id.
		Message m = (Message) collector.nextResult(5000);
		collector.cancel();
		String jid = SparkManager.getSessionManager().getJID();
		assertEquals(Message.Type.chat, m.getType());
		assertEquals("在线测试", m.getBody());
		// The heartbeat is addressed to the sender's own JID, so to and from are equal.
		assertEquals(jid, m.getTo());
		assertEquals(jid, m.getFrom());
		// a run while the connection is down neither throws nor ends the timer
		SparkManager.getConnection().disconnect();
		((TimerTask) getMin.invoke(queue)).run();

		plugin.shutdown();
		Thread thread = (Thread) field(timer, Timer.class, "thread");
		thread.join(5000);
		// The timer thread exits only after the timer is cancelled, so a live thread means
		// shutdown did not stop it.
		assertFalse(thread.isAlive());
		Method isEmpty = queue.getClass().getDeclaredMethod("isEmpty");
		isEmpty.setAccessible(true);
		// Cancelling also clears the queue of pending tasks.
		assertTrue((Boolean) isEmpty.invoke(queue));
	}
}
