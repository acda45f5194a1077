/*
 * Adds extra labeled rows to the base vCard viewer in grid column 1, rows 4 to 8. buildExUI reads
 * custom vCard fields and turns each missing one into an empty string. The student number appears
 * only when USER_TYPE is "1", and the nickname only when USER_TYPE is "1" under product "pbdeva".
 * Name, group and email are always added.
 */
package org.jivesoftware.jbit.plugin;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JLabel;

import org.jivesoftware.jbit.base.LocalPreferencesPlugin;
import org.jivesoftware.jbit.base.util.ConfigUtil;
import org.jivesoftware.smackx.packet.VCard;
import org.jivesoftware.spark.ui.VCardViewer;
import org.jivesoftware.spark.util.ModelUtil;

public class VCardViewerExpand extends VCardViewer {

	private static final long serialVersionUID = -4853791985391351327L;

	/**
	 * Hands the JID to the base viewer, which drives building the UI from the fetched vCard.
	 */
	public VCardViewerExpand(String jid) {
		super(jid);
	}
	
	@Override
	public void buildExUI(VCard vcard) {
        String userType = vcard.getField("USER_TYPE");
        if (!ModelUtil.hasLength(userType)) {
        	userType = "";
        }
        
        // Only type "1" fills row 4. For other types that row stays empty and the later labels
        // keep their fixed rows.
        if (userType.equals("1")) {
        	String userStuNo = vcard.getField(ConfigUtil.USER_STUNO);
			if (!ModelUtil.hasLength(userStuNo)) {
				userStuNo = "";
			}
			
			JLabel userStuNoLabel = new JLabel("学号: " + userStuNo);
			// Each extra label uses weightx 1.0, horizontal fill, a 7-pixel left inset and a
			// 2-pixel bottom inset to line up in one column.
			add(userStuNoLabel, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0,
                    7, 2, 0), 0, 0));
        }
        
        String realName = vcard.getField("USER_NAME");
        if (!ModelUtil.hasLength(realName)) {
        	realName = "";
        }

        JLabel realNameLabel = new JLabel("姓名: " + realName);
        add(realNameLabel, new GridBagConstraints(1, 5, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets(0, 7, 2, 0), 0, 0));
        
        // Row 6 is filled only for this product and user type. In every other case that row stays
        // empty.
        if (LocalPreferencesPlugin.getCurProduct().equals("pbdeva")) {
        	if (userType.equals("1")) {
        		String gameNickName = vcard.getField("USER_GAMENICKNAME");
    			if (!ModelUtil.hasLength(gameNickName)) {
    				gameNickName = "";
    			}
    			
    			JLabel gameNickNameLabel = new JLabel("昵称: " + gameNickName);
    			add(gameNickNameLabel, new GridBagConstraints(1, 6, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0,
                        7, 2, 0), 0, 0));
        	}
        }
        	
        String groupName = vcard.getField("USER_GROUP_NAME");
        if (!ModelUtil.hasLength(groupName)) {
        	groupName = "";
        }
        
        JLabel groupNameLabel = new JLabel("所属中心: " + groupName);
        add(groupNameLabel, new GridBagConstraints(1, 7, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0,
                7, 2, 0), 0, 0));
        
        String email = vcard.getField("USER_EMAIL");
        if (!ModelUtil.hasLength(email)) {
        	email = "";
        }
        
        JLabel emailLabel = new JLabel("邮箱: " + email);
		// The email label sits in row 8, the last row this method adds.
		add(emailLabel,
				new GridBagConstraints(1, 8, 1, 1, 1.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
						new Insets(0, 7, 2, 0), 0, 0));
	}
}
