/*
 * Pages rows 15 at a time, so 30 rows make 2 pages and 31 make 3. getnextpage and getpreviouspage
 * move the current page and return its number, or -1 when there is none, leaving the page
 * unchanged: from page 3, next gives -1 and previous still gives 2. getDividePagedata returns the
 * current page's slice. A list shorter than a page comes back from getInitDividePagedata as the
 * same object.
 */
package org.jivesoftware.jbit.base.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class MessageJTableDividePageTest {

	private static List<Integer> rows(int n) {
		List<Integer> rows = new ArrayList<Integer>();
		for (int i = 0; i < n; i++) {
			rows.add(i);
		}
		return rows;
	}

	@Test
	public void pages() {
		MessageJTableDividePage page = new MessageJTableDividePage();
		page.initresultdata(rows(30));
		assertEquals(2, page.gettotalpage());
		List<Integer> rows = rows(31);
		page.initresultdata(rows);
		assertEquals(3, page.gettotalpage());

		assertEquals(rows.subList(0, 15), page.getInitDividePagedata(rows));
		assertEquals(-1, page.getpreviouspage());
		assertEquals(2, page.getnextpage());
		assertEquals(rows.subList(15, 30), page.getDividePagedata(rows));
		assertEquals(3, page.getnextpage());
		assertEquals(rows.subList(30, 31), page.getDividePagedata(rows));
		assertEquals(-1, page.getnextpage());
		assertEquals(2, page.getpreviouspage());

		List<Integer> few = rows(4);
		assertSame(few, page.getInitDividePagedata(few));
	}
}
