/*
 * Checks that IgnoreCaseMap finds keys whatever their case, and that a put under a new spelling
 * replaces both the value and the stored key spelling.
 */
package org.jivesoftware.jbit.base.user.ignorecase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

public class IgnoreCaseMapTest {

	@Test
	public void caseInsensitiveLatestSpellingWins() {
		IgnoreCaseMap<String, Integer> map = new IgnoreCaseMap<String, Integer>();
		map.put("Ab", 1);
		assertEquals(Integer.valueOf(1), map.get("aB"));
		assertTrue(map.containsKey("AB"));
		map.put("AB", 2);
		// Only one key is left after the second put, and it is spelled as in that latest put.
		assertEquals(Collections.singleton("AB"), map.keySet());
		assertEquals(Integer.valueOf(2), map.get("ab"));
		assertEquals(Integer.valueOf(2), map.remove("aB"));
		assertTrue(map.isEmpty());
		assertNull(map.get("ab"));
	}
}
