/*
 * Checks DateUtil's string-based date helpers: stepping a day back and forward, listing the days
 * in a range, comparing two dates, building the start date of a preset range relative to today,
 * and converting between strings and Date. Most methods take and return "yyyy-MM-dd" strings and
 * answer unparseable input with an empty string, 0, null or a bracketed "null" instead of
 * throwing.
 */
package org.jivesoftware.jbit.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Date;

import org.jivesoftware.jbit.TestSession;
import org.junit.BeforeClass;
import org.junit.Test;

public class DateUtilTest {

	private final DateUtil du = new DateUtil();

	@BeforeClass
	public static void session() throws Exception {
		TestSession.start("me@h/pc", "pbdevj");
	}

	@Test
	public void dayBeforeAndAfterAcrossMonthEnds() {
		// Covers month ends, a leap day (2004-02-29) and a year end.
		assertEquals("2002-09-30", du.getFrontDate("2002-10-01"));
		assertEquals("2004-02-29", du.getFrontDate("2004-03-01"));
		assertEquals("2002-11-01", du.getNextDate("2002-10-31"));
		assertEquals("2003-01-01", du.getNextDate("2002-12-31"));
	}

	@Test
	public void betweenAndCompare() throws Exception {
		assertEquals(Arrays.asList("2002-10-30", "2002-10-31", "2002-11-01"), du.getBetweenDate("2002-10-30", "2002-11-01"));
		// When the end comes before the start, only the start date is returned.
		assertEquals(Arrays.asList("2002-10-12"), du.getBetweenDate("2002-10-12", "2002-10-11"));

		// compareDate returns the later of the two, and "" when either cannot be parsed.
		assertEquals("2002-10-10", du.compareDate("2002-10-10", "2002-10-09"));
		assertEquals("2002-10-11", du.compareDate("2002-10-10", "2002-10-11"));
		assertEquals("", du.compareDate("x", "2002-10-11"));

		// 1 when the first date is not before the second, 0 when it is before or cannot be parsed.
		assertEquals(1, du.compareDateInt("2002-10-10", "2002-10-10"));
		assertEquals(0, du.compareDateInt("2002-10-09", "2002-10-10"));
		assertEquals(0, du.compareDateInt("x", "2002-10-10"));

		assertTrue(du.compareDatebl("2002-10-10", "2002-10-10"));
		assertFalse(du.compareDatebl("2002-10-11", "2002-10-10"));
		// A null first date counts as not after the second.
		assertTrue(du.compareDatebl(null, "2002-10-10"));
	}

	@Test
	public void halfYearDate() {
		LocalDate now = LocalDate.now();
		// month and year steps keep the day and roll an overflow into the next month
		LocalDate first = now.withDayOfMonth(1);
		int days = now.getDayOfMonth() - 1;
		// Range codes: 1 is seven days back, 2 three months, 3 one year, 4 the literal "all", and
		// any other code "".
		assertEquals(now.minusDays(7).toString(), du.getRangeStartDate(1));
		// Adding the day offset to the 1st makes an overflow roll forward: from the 31st of July,
		// the 1st minus 3 months is the 1st of April, plus 30 days gives the 1st of May.
		assertEquals(first.minusMonths(3).plusDays(days).toString(), du.getRangeStartDate(2));
		assertEquals(first.minusYears(1).plusDays(days).toString(), du.getRangeStartDate(3));
		assertEquals("all", du.getRangeStartDate(4));
		assertEquals("", du.getRangeStartDate(5));
	}

	@Test
	public void formatters() {
		Date d = DateUtil.formatStringToDateTime("2012-03-04 05:06:07");
		assertEquals("2012-03-04 05:06:07", DateUtil.formatDateTime(d));
		// A slash-separated string does not parse, so null rather than an exception.
		assertNull(DateUtil.formatStringToDateTime("2012/03/04"));
		assertEquals("[05:06:07]  ", du.getMessageFormatDatehms("2012-03-04 05:06:07"));
		// An unparseable time shows up as "null" inside the brackets.
		assertEquals("[null]  ", du.getMessageFormatDatehms("x"));
		// Month 13 rolls into January of the next year, so the parse is lenient.
		assertEquals("2003-01-01", du.getMessageFormatDateymd("2002-13-01"));
		// Hours and minutes only, in parentheses with a trailing space.
		assertEquals("(05:06) ", du.getDate(d));
		assertTrue(du.getMessageFormatDatems().matches("\\(\\d\\d:\\d\\d\\) "));
		assertEquals(LocalDate.now().toString(), du.getFormatDate());
		// Only the shape is checked, since the value depends on the current time.
		assertTrue(du.getFileFormatDateTime().matches("\\d{14}"));
	}
}
