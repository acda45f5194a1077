/*
 * Progress window for the download phase. setVersion stores the version, puts its target version
 * in the title, and shows the frame with a bar whose maximum is the number of files. Each
 * addUpdateCount call advances the bar and the "done/total" text. setVersion must run before
 * addUpdateCount, since the count text reads the stored version's item list.
 */
package org.jivesoftware.jbit.update;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.jivesoftware.jbit.base.entity.Version;
import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.spark.component.TitlePanel;
import org.jivesoftware.spark.util.GraphicUtils;

/**
 * spark更新对话框.
 */
public class UpdateFrame extends JFrame {

	private static final long serialVersionUID = 1L;
	
	private JPanel contentPane;
	
	private JProgressBar bar;
		
	private TitlePanel titlePanel;
	
	private Version version;
	
	private int updateCount = 0;

	/**
	 * 创建frame.
	 */
	public UpdateFrame() {
		setBounds(100, 100, 450, 300);
		setTitle("在线答疑更新");
		
		this.setIconImage(SparkRes.getImageIcon(SparkRes.SMALL_MESSAGE_IMAGE).getImage());
		titlePanel = new TitlePanel("","",null , true);
	
		// The 0 to 100 range is provisional; setVersion replaces the maximum with the file count.
		bar = new JProgressBar(0,100);
		bar.setStringPainted(true);
		
		contentPane = new JPanel();
		this.setContentPane(contentPane);
		
		contentPane.setLayout(new GridBagLayout());

		contentPane.add(titlePanel, new GridBagConstraints(0,0,1,1,1.0, 0.0, GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, new Insets(
                5, 5, 5, 5), 0, 0));
		
		contentPane.add(bar, new GridBagConstraints(0,1,1,1,1.0, 0.0, GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, new Insets(
                5, 5, 5, 5), 0, 0));
		
		contentPane.setBackground(Color.WHITE);
		
		this.setSize(400, 120);
		
		GraphicUtils.centerWindowOnScreen(this);
		
		addWindowListener(new WindowAdapter(){

			public void windowClosing(WindowEvent windowEvent) {
				UpdateFrame.this.dispose();
				// Closing the window ends the JVM with exit code 1, which also stops any download
				// in progress.
				System.exit(1);
			}
		});
		this.setResizable(false);
		
		this.setVisible(false);
	}
	
	 public void setVersion(final Version version) {
			this.version = version;
			titlePanel.setTitle("版本:"+version.getMaxVersion());
			titlePanel.setDescription(getDescription());
			
			// The bar maximum and visibility are changed through invokeLater, so they take effect
			// on the event thread even when setVersion is called from another thread.
			SwingUtilities.invokeLater(new Runnable(){
				public void run(){
					bar.setMaximum(version.getItemList().size());
					UpdateFrame.this.setVisible(true);
				}
			});
			
	}
	
	 public UpdateFrame(Version version) {
	 }
	
	/**
	 * 获取进度提示.
	 * @return
	 */
	private String getDescription(){
		StringBuffer description = new StringBuffer();
		// For example, 3 of 10 files done gives "3/10".
		description.append(updateCount).append("/").append(version.getItemList().size());
		return description.toString();
	}
	
	 public void addUpdateCount(){
		// The counter is incremented on the calling thread, while the bar and text are refreshed
		// later on the event thread and show whatever count is current at that moment.
		updateCount ++;
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				bar.setValue(updateCount);
				titlePanel.setDescription(getDescription());
			}
		});
	}

}
