/*
 * Checks DateUtils formatting and parsing against one fixed instant, with the JVM default time
 * zone pinned to UTC+8 so the expected strings do not depend on the machine. The default zone is
 * saved before each test and restored after, because TimeZone.setDefault changes it for the whole
 * JVM.
 */
package cn.lanberen.lib.utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class DateUtilsTest {
    private TimeZone saved;
    // 2016-09-12 10:12:18 in Beijing (UTC+8)
    private static final long TIME = 1473646338000L;

    @Before
    public void useBeijingTime() {
        saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
    }

    @After
    public void restore() {
        TimeZone.setDefault(saved);
    }

    @Test
    public void formatsAndParsesLocalTime() {
        assertEquals("2016-09-12 10:12", DateUtils.formatDate(TIME, DateUtils.PATTERN_YYYY_MM_DD_HH_MM));
        assertEquals("09月12日", DateUtils.formatDate(TIME, DateUtils.PATTERN_MM_DD_CN));
        assertEquals("09-12-2016", DateUtils.traditionalTimeZoneFormat(TIME));
        assertEquals("20160912101218", DateUtils.traditionalYMDHMSFormat(TIME));
        // Parsing the 14-digit form gives back the same instant, and text that does not fit the
        // pattern yields null rather than an exception.
        assertEquals(TIME, DateUtils.formatStr4Date("20160912101218").getTime());
        assertNull(DateUtils.formatStr4Date("yesterday"));
    }
}
