/*
 * Shows a small white startup window with a percentage progress bar and closes it once the
 * reported progress reaches 100. Callers push progress through setProgressValue, which in
 * manual-login mode remaps some steps upward. A Timer thread polls the shared progressValue field
 * every 10 ms and disposes the frame at 100 or more, while closing the window by hand ends the
 * process.
 */
package org.jivesoftware.launcher;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.spark.util.GraphicUtils;

public class LaunchFrame extends JFrame
{
    private JPanel contentPane;
    private JProgressBar progressbar;
    /**
     * Its task runs on the timer's own background thread, not on the Swing event thread.
     */
    private Timer timer = new Timer();
    /**
     * Holds the last value after remapping; written by setProgressValue and read by the timer
     * task.
     */
    private int progressValue;

    /**
     * Create the frame
     */    	
    public LaunchFrame()
    {
        super();
        setTitle("正在启动，请稍候...");
        setBounds(100, 100, 400, 130);
        setIconImage(SparkRes.getImageIcon("SMALL_MESSAGE_IMAGE").getImage());
        getContentPane().setBackground(Color.WHITE);
        GraphicUtils.centerWindowOnScreen(this);
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent windowEvent)
            {
                // Closing the startup window aborts the whole program with exit status 1.
                System.exit(1);
            }
        });
        progressbar = new JProgressBar();
        progressbar.setOrientation(JProgressBar.HORIZONTAL);
        progressbar.setMaximum(100);
        progressbar.setValue(0);
        progressbar.setStringPainted(true);
        progressbar.setPreferredSize(new Dimension(300, 20));
        progressbar.setBorderPainted(true);
        progressValue = 0;
        getContentPane().setLayout(new GridBagLayout());
        // Places the bar in grid row 1, stretched horizontally with a 5-pixel margin on each side.
        getContentPane().add(progressbar, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 5, 5), 0, 0));
        
        // Close the window once the progress reaches 100
        timer.scheduleAtFixedRate(new TimerTask() {
			// Runs from time zero every 10 ms; cancel stops later runs before the frame is
			// disposed.
			public void run() {
				try {
					if (progressValue>=100) {
						timer.cancel();
						hideWindow();
					}
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}
		}, 0, 10);        
        
        setVisible(true);
    }
    
    private void hideWindow() {
    	dispose();
    }
    
    public void setProgressValue(int value) {
    	// When auto-login is off, steps 10, 20, 30 and 50 become 20, 40, 60 and 80, so
    	// setProgressValue(30) shows 60. Other values, including 100, pass through unchanged, so
    	// 100 still closes the window.
    	if(!StartupConstant.isAutoLogin()) {
        	switch (value) {
				case 10:
					value = 20;
					break;
				case 20:
					value = 40;
					break;
				case 30:
					value = 60;
					break;
				case 50:
					value = 80;
					break;
    		}
    	}
    	progressValue = value;
    	progressbar.setValue(value);
    }
}
