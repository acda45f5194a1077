/*
 * Extends the contact hover window with five extra gray labels stacked in grid column 2, rows 3 to
 * 7. buildVCard reads custom vCard fields and turns each missing one into an empty string. It then
 * shows or hides the labels according to the current product code and the USER_TYPE field. The
 * same label objects are reused on every call, so their visibility and text carry over from one
 * contact to the next unless a branch resets them.
 */
package org.jivesoftware.jbit.plugin;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JLabel;

import org.jivesoftware.jbit.base.LocalPreferencesPlugin;
import org.jivesoftware.jbit.base.util.ConfigUtil;
import org.jivesoftware.smackx.packet.VCard;
import org.jivesoftware.spark.ui.ContactInfoWindow;
import org.jivesoftware.spark.util.ModelUtil;

public class ContactInfoWindowExpand extends ContactInfoWindow {

	private static final long serialVersionUID = 6631175401188268649L;

	/**
	 * Final and created once per window. Each buildVCard call overwrites their text and visibility
	 * rather than adding new components.
	 */
	private final JLabel wisdomLabel = new JLabel();
    private final JLabel qualityLabel = new JLabel();
    private final JLabel peasLabel = new JLabel();
    private final JLabel gameNickNameLabel = new JLabel();
    private final JLabel stuNoLabel = new JLabel();
	
	public ContactInfoWindowExpand() {
		// All five labels share the same constraints except the row: column 2, weightx 1.0 so they
		// stretch horizontally, and a 2-pixel right inset.
		add(wisdomLabel, new GridBagConstraints(2, 3, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(
                0, 0, 0, 2), 0, 0));
		add(qualityLabel, new GridBagConstraints(2, 4, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(
                0, 0, 0, 2), 0, 0));
		add(peasLabel, new GridBagConstraints(2, 5, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(
                0, 0, 0, 2), 0, 0));
		add(gameNickNameLabel, new GridBagConstraints(2, 6, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(
                0, 0, 0, 2), 0, 0));
		add(stuNoLabel, new GridBagConstraints(2, 7, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(
                0, 0, 0, 2), 0, 0));
		
		// Uses the same plain 12-point gray Dialog font for each label, so they read as secondary
		// detail.
		wisdomLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
        wisdomLabel.setForeground(Color.gray);
		
        qualityLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
        qualityLabel.setForeground(Color.gray);
        
        peasLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
        peasLabel.setForeground(Color.gray);
        
        gameNickNameLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
        gameNickNameLabel.setForeground(Color.gray);
        
        stuNoLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
        stuNoLabel.setForeground(Color.gray);
	}

	@Override
	public void buildVCard(VCard vcard) {
		// Every field defaults to an empty string. With a null vcard, userType stays "" and fails
		// the "1" test, so the known products hide the labels.
		String title = "";
        String wisdom = "";
        String quality = "";
        String peas = "";
        String gameNickName = "";
        String stuNo = "";
        String userType = "";
        
		if (vcard != null) {
			title = vcard.getField("TITLE");
            // hasLength is false for both null and "". Normalizing each field keeps "null" out of
            // the label text and stops the later equals calls from failing.
            if (!ModelUtil.hasLength(title)) {
            	title = "";
            }
            
            gameNickName = vcard.getField("USER_GAMENICKNAME");
            if (!ModelUtil.hasLength(gameNickName)) {
            	gameNickName = "";
            }
            
            // The student number key comes from a ConfigUtil constant; the other keys are
            // literals.
            stuNo = vcard.getField(ConfigUtil.USER_STUNO);
            if (!ModelUtil.hasLength(stuNo)) {
            	stuNo = "";
            }
            
            wisdom = vcard.getField("USER_WISDOM");
            if (!ModelUtil.hasLength(wisdom)) {
            	wisdom = "";
            }
            
            quality = vcard.getField("USER_QUALITY");
            if (!ModelUtil.hasLength(quality)) {
            	quality = "";
            }
            
            peas = vcard.getField("USER_PEAS");
            if (!ModelUtil.hasLength(peas)) {
            	peas = "";
            }
            
            userType = vcard.getField("USER_TYPE");
            if (!ModelUtil.hasLength(userType)) {
            	userType = "";
            }
		}
		
		// The product code selects which labels are used. "pbdeva" shows all five, while "pbdevj"
		// and "pbsvrm" show four. Any other code touches no label, so they keep whatever state the
		// previous call left.
		if (LocalPreferencesPlugin.getCurProduct().equals("pbdeva")) {
			// Example: USER_TYPE "1" and USER_PEAS "30" make the peas label show its prefix
			// followed by "30".
			if (userType.equals("1")) {
				wisdomLabel.setVisible(true);
				qualityLabel.setVisible(true);
				peasLabel.setVisible(true);
				gameNickNameLabel.setVisible(true);
				stuNoLabel.setVisible(true);
				
				wisdomLabel.setText("智慧值：" + wisdom);
				qualityLabel.setText("素养值：" + quality);
				peasLabel.setText("青鸟豆：" + peas);
				gameNickNameLabel.setText("昵称：" + gameNickName);
				stuNoLabel.setText("学号：" + stuNo);
			} else {
				// Non-matching user types hide all five labels, including the nickname label.
				wisdomLabel.setVisible(false);
				qualityLabel.setVisible(false);
				peasLabel.setVisible(false);
				gameNickNameLabel.setVisible(false);
				stuNoLabel.setVisible(false);
			}
		} else if (LocalPreferencesPlugin.getCurProduct().equals("pbdevj")) {
			// Unlike "pbdeva", this branch never sets the nickname label's text or visibility, so
			// it keeps its earlier state.
			if (userType.equals("1")) {
				wisdomLabel.setVisible(true);
				qualityLabel.setVisible(true);
				peasLabel.setVisible(true);
				stuNoLabel.setVisible(true);
				
				wisdomLabel.setText("智慧值：" + wisdom);
				qualityLabel.setText("素养值：" + quality);
				peasLabel.setText("青鸟豆：" + peas);
				stuNoLabel.setText("学号：" + stuNo);
			} else {
				wisdomLabel.setVisible(false);
				qualityLabel.setVisible(false);
				peasLabel.setVisible(false);
				gameNickNameLabel.setVisible(false);
				stuNoLabel.setVisible(false);
			}
		} else if (LocalPreferencesPlugin.getCurProduct().equals("pbsvrm")) {
			if (userType.equals("1")) {
				wisdomLabel.setVisible(true);
				qualityLabel.setVisible(true);
				peasLabel.setVisible(true);
				stuNoLabel.setVisible(true);
				
				wisdomLabel.setText("智慧值：" + wisdom);
				qualityLabel.setText("素养值：" + quality);
				peasLabel.setText("青鸟豆：" + peas);
				stuNoLabel.setText("学号：" + stuNo);
			} else {
				wisdomLabel.setVisible(false);
				qualityLabel.setVisible(false);
				peasLabel.setVisible(false);
				gameNickNameLabel.setVisible(false);
				stuNoLabel.setVisible(false);
			}
		}
	}
}
