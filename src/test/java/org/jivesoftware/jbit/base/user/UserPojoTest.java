/*
 * Checks that UserPojo.containRole matches a role only as a whole item of the comma-separated role
 * string, with no trimming.
 */
package org.jivesoftware.jbit.base.user;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UserPojoTest {

	@Test
	public void containRoleMatchesWholeItems() {
		UserPojo user = new UserPojo();
		assertFalse(user.containRole("5"));
		user.setRole("3,5");
		assertTrue(user.containRole("5"));
		assertTrue(user.containRole("3"));
		user.setRole("3,35");
		// "35" contains the digit 5 but is a different item, so a substring match would make this
		// fail.
		assertFalse(user.containRole("5"));
		user.setRole("3, 5");
		assertFalse(user.containRole("5"));
	}
}
