/*
 * Checks which labels ContactInfoWindowExpand shows for a student vCard, depending on the user
 * type and the current product. Labels are read from the component array, keeping only visible
 * ones with text, so a build that hides labels shows up as missing text. The product is set before
 * a card is built, and a new card is made after changing it.
 */
package org.jivesoftware.jbit.plugin;

import static org.junit.Assert.assertEquals;

import java.awt.Component;

import javax.swing.JLabel;

import org.jivesoftware.jbit.TestSession;
import org.jivesoftware.smackx.packet.VCard;
import org.jivesoftware.sparkimpl.settings.local.SettingsManager;
import org.junit.BeforeClass;
import org.junit.Test;

public class ContactInfoWindowExpandTest {

	@BeforeClass
	public static void session() throws Exception {
		TestSession.start("me@h/pc", "pbdeva");
	}

	/**
	 * Shared with VCardViewerExpandTest, which checks the same fields in another view.
	 */
	static VCard student(String userType) {
		VCard vcard = new VCard();
		vcard.setField("USER_TYPE", userType);
		vcard.setField("USER_WISDOM", "10");
		vcard.setField("USER_QUALITY", "3");
		vcard.setField("USER_PEAS", "5");
		vcard.setField("USER_GAMENICKNAME", "A1");
		vcard.setField("USER_STUNO", "S9");
		vcard.setField("USER_NAME", "Ann");
		vcard.setField("USER_GROUP_NAME", "C");
		vcard.setField("USER_EMAIL", "a@h");
		return vcard;
	}

	/** Texts of the visible labels from component index from on, joined by "|". */
	static String shown(Component[] components, int from) {
		StringBuilder s = new StringBuilder();
		for (int i = from; i < components.length; i++) {
			// Hidden labels and empty text are skipped, so only what the user would see is
			// compared.
			if (components[i] instanceof JLabel && components[i].isVisible()) {
				String text = ((JLabel) components[i]).getText();
				if (text != null && text.length() > 0) {
					s.append(s.length() > 0 ? "|" : "").append(text);
				}
			}
		}
		return s.toString();
	}

	@Test
	public void studentFieldsPerProductAndType() {
		ContactInfoWindowExpand card = new ContactInfoWindowExpand();
		// Under pbdeva, user type "1" shows wisdom, quality, peas, nickname and student number, in
		// that order.
		card.buildVCard(student("1"));
		assertEquals("智慧值：10|素养值：3|青鸟豆：5|昵称：A1|学号：S9", shown(card.getComponents(), 0));
		card.buildVCard(student("2"));
		// Rebuilding the same card for user type "2" leaves no visible labels.
		assertEquals("", shown(card.getComponents(), 0));

		SettingsManager.getLocalPreferences().setCurProduct("pbdevj");
		card = new ContactInfoWindowExpand();
		card.buildVCard(student("1"));
		// Under pbdevj the nickname label is dropped and the other four stay.
		assertEquals("智慧值：10|素养值：3|青鸟豆：5|学号：S9", shown(card.getComponents(), 0));
	}
}
