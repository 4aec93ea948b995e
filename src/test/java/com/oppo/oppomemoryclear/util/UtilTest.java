/*
 * Checks Util.calculateMillsTo3 in UTC, restoring the previous default time zone in finally so
 * other tests keep theirs. The result is an absolute time, not a wait: at 00:00 it is 3 hours, and
 * at exactly 03:00 it moves to the next day's 3:00.
 */
package com.oppo.oppomemoryclear.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.oppo.oppomemoryclear.util") // its clock is the host's
public class UtilTest {
    @Test
    public void next3OClockIsTodayBefore3AndTomorrowFrom3On() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            assertEquals(Duration.ofHours(3).toMillis(), Util.calculateMillsTo3());
            ShadowSystemClock.advanceBy(Duration.ofHours(3));
            // At exactly 03:00 the next 3:00 is tomorrow's, 27 hours from the clock's start rather
            // than 24 from now.
            assertEquals(Duration.ofHours(27).toMillis(), Util.calculateMillsTo3());
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
