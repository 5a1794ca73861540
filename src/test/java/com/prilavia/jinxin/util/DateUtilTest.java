/*
 * Checks DateUtil's parsing, comparison and display of server time strings against times built
 * with the local Calendar, so every expectation uses the same time zone as the code under test.
 */
package com.prilavia.jinxin.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DateUtilTest {

    /**
     * clear() zeroes every field, milliseconds included, so only the fields given are set. The
     * month is taken 1-based and shifted to Calendar's 0-based month.
     */
    private static long local(int y, int mo, int d, int h, int mi, int s) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, mo - 1, d, h, mi, s);
        return c.getTimeInMillis();
    }

    @Test
    public void serverTimesBecomeLocalMillis() {
        assertEquals(local(2015, 3, 7, 14, 5, 0), DateUtil.transferDateToMillions("2015-03-07 14:05"));
        // This parser stops at the minute: 14:05:33 becomes 14:05:00, the same as "14:05".
        assertEquals(local(2015, 3, 7, 14, 5, 0), DateUtil.transferDateToMillions("2015-03-07 14:05:33"));
        // The SS variant keeps the seconds.
        assertEquals(local(2015, 3, 7, 14, 5, 33), DateUtil.transferDateSSToMillions("2015-03-07 14:05:33"));
    }

    /**
     * A string that isn't a date must be refused with IllegalArgumentException.
     */
    @Test(expected = IllegalArgumentException.class)
    public void anUnreadableTimeIsRefused() {
        DateUtil.transferDateSSToMillions("yesterday");
    }

    @Test
    public void compareDate2SortsNewestFirstToTheSecond() {
        List<String> times = new ArrayList<String>(Arrays.asList(
                "2015-03-07 14:05:01", "2015-03-08 09:00:00", "2015-03-07 14:05:30"));
        Collections.sort(times, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return DateUtil.compare_date2(a, b);
            }
        });
        // Sorting with compare_date2 gives newest first. The two times at 14:05 are told apart by
        // their seconds, 30 before 01.
        assertEquals(Arrays.asList("2015-03-08 09:00:00", "2015-03-07 14:05:30", "2015-03-07 14:05:01"), times);
    }

    @Test
    public void compareDateOrdersOldestFirstAndDayCompareIgnoresTheClock() {
        // compare_date returns -1 when the first time is earlier, the opposite order to
        // compare_date2.
        assertEquals(-1, DateUtil.compare_date("2015-03-07 14:05", "2015-03-07 14:06"));
        // Same calendar day gives 0 even from 00:01 to 23:59:59; the next day gives 1.
        assertEquals(0, DateUtil.compare_date_day("2015-03-07 00:01:00", "2015-03-07 23:59:59"));
        assertEquals(1, DateUtil.compare_date_day("2015-03-08 00:01:00", "2015-03-07 23:59:59"));
    }

    @Test
    public void displayShowsTheClockForTodayAndTheDateForAnEarlierYear() {
        // Today at 00:07 must show only the clock, while a date in 2015 shows as year-month-day.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 7);
        assertEquals("00:07", DateUtil.getTimeDisplay(today.getTime()));
        assertEquals("2015-03-07", DateUtil.getTimeDisplay(new java.util.Date(local(2015, 3, 7, 14, 5, 0))));
    }
}
