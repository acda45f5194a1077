/*
 * Plugin whose initialize sets the workspace status bar nickname from the session's user object.
 * For users whose type is "student", it also builds a tooltip with three stats under three product
 * codes. It shows the game nickname in parentheses when one exists. shutdown and uninstall do
 * nothing, and canShutDown always returns true.
 */
package org.jivesoftware.jbit.plugin;

import org.jivesoftware.jbit.base.LocalPreferencesPlugin;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.plugin.Plugin;
import org.jivesoftware.spark.ui.status.StatusBar;
import org.jivesoftware.spark.util.ModelUtil;

public class StatusBarPlugin implements Plugin {
    
    @Override
	public boolean canShutDown() {
        return true;
    }
    
    @Override
	public void initialize() {
        // All values come from the session manager's user object, read at initialize time only.
        StatusBar statusBox = SparkManager.getWorkspace().getStatusBar();
        
        String nickname = SparkManager.getSessionManager().getUserPojo().getRealname();
        String gameNickName = SparkManager.getSessionManager().getUserPojo().getGameNickName();
        // The user type is compared to the literal "student"; any other type gets the plain real
        // name and no tooltip.
        if (SparkManager.getSessionManager().getUserPojo().getUserType().equals("student")) {
        	// Tooltip format is "prefix+peas,prefix+wisdom,prefix+quality". For example, peas 12,
        	// wisdom 5 and quality 3 give "青鸟豆：12,智慧值：5,素养值：3".
        	StringBuffer toolTipText = new StringBuffer();
        	// All three product branches build identical text and put it on both the nickname and
        	// image labels. Other product codes leave the tooltips unset but still set the
        	// nickname.
        	if (LocalPreferencesPlugin.getCurProduct().equals("pbdeva")) {
        		toolTipText.append("青鸟豆：").append(SparkManager.getSessionManager().getUserPojo().getPeas());
				toolTipText.append(",").append("智慧值：").append(SparkManager.getSessionManager().getUserPojo().getWisdom());
				toolTipText.append(",").append("素养值：").append(SparkManager.getSessionManager().getUserPojo().getQuality());
				statusBox.getNicknameLabel().setToolTipText(toolTipText.toString());
				statusBox.getImageLabel().setToolTipText(toolTipText.toString());
        	} else if (LocalPreferencesPlugin.getCurProduct().equals("pbsvrm")) {
        		toolTipText.append("青鸟豆：").append(SparkManager.getSessionManager().getUserPojo().getPeas());
				toolTipText.append(",").append("智慧值：").append(SparkManager.getSessionManager().getUserPojo().getWisdom());
				toolTipText.append(",").append("素养值：").append(SparkManager.getSessionManager().getUserPojo().getQuality());
				statusBox.getNicknameLabel().setToolTipText(toolTipText.toString());
				statusBox.getImageLabel().setToolTipText(toolTipText.toString());
        	} else if (LocalPreferencesPlugin.getCurProduct().equals("pbdevj")) {
        		toolTipText.append("青鸟豆：").append(SparkManager.getSessionManager().getUserPojo().getPeas());
				toolTipText.append(",").append("智慧值：").append(SparkManager.getSessionManager().getUserPojo().getWisdom());
				toolTipText.append(",").append("素养值：").append(SparkManager.getSessionManager().getUserPojo().getQuality());
				statusBox.getNicknameLabel().setToolTipText(toolTipText.toString());
				statusBox.getImageLabel().setToolTipText(toolTipText.toString());
        	}
        	
        	// Real name "A" with game nickname "B" gives "A（B）" with full-width parentheses; an
        	// empty or null game nickname shows just "A".
        	if (!ModelUtil.hasLength(gameNickName)) {
        		statusBox.setNickname(nickname);
        	} else {
        		statusBox.setNickname(nickname + "（" + gameNickName + "）");
        	}
        } else {
        	statusBox.setNickname(nickname);
        }
    }
    
    @Override
	public void shutdown() {
    	
    }
    
    @Override
	public void uninstall() {
    	
    }
}
