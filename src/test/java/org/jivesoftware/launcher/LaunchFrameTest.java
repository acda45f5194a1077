/*
 * Checks how LaunchFrame shows progress values: without auto-login, early values are shown
 * stretched; with it, values are shown as given; and 100 closes the frame.
 */
package org.jivesoftware.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.swing.JProgressBar;

import org.junit.Test;

public class LaunchFrameTest {

	private static JProgressBar bar(LaunchFrame frame) {
		return (JProgressBar) frame.getContentPane().getComponent(0);
	}

	@Test
	public void stretchedStepsAndCloseAt100() throws Exception {
		StartupConstant.setAutoLogin(false);
		LaunchFrame frame = new LaunchFrame();
		int[] shown = new int[5];
		int[] steps = {10, 20, 30, 50, 70};
		for (int i = 0; i < steps.length; i++) {
			frame.setProgressValue(steps[i]);
			shown[i] = bar(frame).getValue();
		}
		// Traced without auto-login: 10→20, 20→40, 30→60, 50→80, and 70 stays 70.
		assertEquals("[20, 40, 60, 80, 70]", java.util.Arrays.toString(shown));
		StartupConstant.setAutoLogin(true);
		frame.setProgressValue(30);
		// With auto-login the value is shown unchanged.
		assertEquals(30, bar(frame).getValue());

		frame.setProgressValue(100);
		// Waits up to a second, since the frame may be disposed after setProgressValue returns.
		for (int i = 0; i < 100 && frame.isDisplayable(); i++) {
			Thread.sleep(10);
		}
		assertFalse(frame.isDisplayable());
	}
}
