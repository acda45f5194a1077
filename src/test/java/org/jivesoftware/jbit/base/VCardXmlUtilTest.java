/*
 * VCardXmlUtil, a singleton, keeps values across parseVCardXML calls: a field absent from a later
 * VCard keeps its earlier value, and a field present replaces it. Wisdom 10 and quality 3 from the
 * first card, with peas going from 5 to 7, give "10 3 7".
 */
package org.jivesoftware.jbit.base;

import static org.junit.Assert.assertEquals;

import org.jivesoftware.smackx.packet.VCard;
import org.junit.Test;

public class VCardXmlUtilTest {

	@Test
	public void keepsValuesFromLastVCardHoldingThem() {
		VCardXmlUtil util = VCardXmlUtil.getInstance();
		VCard first = new VCard();
		first.setField("USER_WISDOM", "10");
		first.setField("USER_QUALITY", "3");
		first.setField("USER_PEAS", "5");
		util.parseVCardXML(first);
		VCard second = new VCard();
		second.setField("USER_PEAS", "7");
		second.setNickName("x");
		util.parseVCardXML(second);
		assertEquals("10 3 7", util.getWisdom() + " " + util.getQuality() + " " + util.getPeas());
	}
}
