/*
 * Checks the labels VCardViewerExpand.buildExUI adds for a student vCard under different products
 * and user types, reusing the vCard and the label reader from ContactInfoWindowExpandTest.
 */
package org.jivesoftware.jbit.plugin;

import static org.junit.Assert.assertEquals;

import org.jivesoftware.jbit.TestSession;
import org.jivesoftware.sparkimpl.settings.local.SettingsManager;
import org.junit.BeforeClass;
import org.junit.Test;

public class VCardViewerExpandTest {

	@BeforeClass
	public static void session() throws Exception {
		TestSession.start("me@h/pc", "pbdeva");
	}

	/** Labels buildExUI adds for the vCard, after those the viewer built for its own (empty) vCard. */
	private static String added(String product, String userType) {
		SettingsManager.getLocalPreferences().setCurProduct(product);
		VCardViewerExpand viewer = new VCardViewerExpand("ann@h");
		// Counted before buildExUI, so only the labels it adds are read.
		int n = viewer.getComponentCount();
		viewer.buildExUI(ContactInfoWindowExpandTest.student(userType));
		return ContactInfoWindowExpandTest.shown(viewer.getComponents(), n);
	}

	@Test
	public void labelsPerProductAndType() {
		assertEquals("学号: S9|姓名: Ann|昵称: A1|所属中心: C|邮箱: a@h", added("pbdeva", "1"));
		// Under pbdevj the nickname label is left out.
		assertEquals("学号: S9|姓名: Ann|所属中心: C|邮箱: a@h", added("pbdevj", "1"));
		// User type "2" drops the student number but keeps name, center and email.
		assertEquals("姓名: Ann|所属中心: C|邮箱: a@h", added("pbdeva", "2"));
	}
}
