/*
 * Checks ToolUtil's text helpers: cutting a string to a display width where a wide character
 * counts as two, breaking a string into lines of a width, splitting a list into chunks of
 * ConfigUtil.DUCTINTOLIMIT items, and taking the local part of a JID.
 */
package org.jivesoftware.jbit.base.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.jivesoftware.jbit.TestSession;
import org.junit.BeforeClass;
import org.junit.Test;

public class ToolUtilTest {

	private final ToolUtil tu = new ToolUtil();

	@BeforeClass
	public static void session() throws Exception {
		TestSession.start("me@h/pc", "pbdevj");
	}

	@Test
	public void splitByWidth() {
		// a wide character counts two; quotes are doubled
		assertEquals("it''s 中", tu.splitIt("it's 中文字", 4));
		assertEquals("中文", tu.splitIt("中文字", 2));
		// getsplitItn puts a line break after each piece of the given width, and the last piece
		// has no trailing break.
		assertEquals("中文\n字中\na", tu.getsplitItn("中文字中a", 2));
		assertEquals("abc\nd", tu.getsplitItn("abcd", 2));
	}

	@Test
	public void ductintoLimitChunks() {
		// DUCTINTOLIMIT is a static field, so this value stays set for any later test in the same
		// JVM.
		ConfigUtil.DUCTINTOLIMIT = 2;
		// Five items with a limit of 2 give chunks of 2, 2 and 1, in order.
		assertEquals(Arrays.asList(Arrays.asList("a", "b"), Arrays.asList("c", "d"), Arrays.asList("e")),
				tu.DuctintoLimit(Arrays.asList("a", "b", "c", "d", "e")));
		// An empty list gives an empty list, not a single empty chunk.
		assertEquals(Collections.emptyList(), tu.DuctintoLimit(Collections.<String>emptyList()));
	}

	@Test
	public void splititjid() {
		assertEquals("bob", tu.splititjid("bob@h/pc"));
		assertEquals("bob", tu.splititjid("bob@h"));
		// The split is at the last '@', and an '@' left in the local part is escaped as \40, as in
		// XMPP JID escaping.
		assertEquals("a\\40b.com", tu.splititjid("a@b.com@h/pc"));
		assertEquals("a\\40b.com", tu.splititjid("a@b.com@h"));
	}
}
