/*
 * Drives the alarm and screen-off paths of the app under Robolectric and checks when a clean
 * request to the system cleaner is started. Each alarm case saves an interval, creates
 * MemoryInfoService so it arms the alarm, fires the next scheduled alarm and asks Phone whether a
 * clean was requested. setUp resets the app's static state and turns the screen off, so tests only
 * switch on the screen or a call where they need to. Screen and call state must be set before
 * alarmCleans fires the alarm.
 */
package com.oppo.oppomemoryclear;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MemoryClearReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    @Before
    public void setUp() {
        // Clears the static fields the app keeps, including MemoryClearReceiver.preMill, and puts
        // the launcher in front, so each test starts as a fresh process.
        Phone.newProcess();
        // Screen off is the state in which an alarm is expected to clean.
        screenOn(false);
    }

    private void screenOn(boolean on) {
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsScreenOn(on);
    }

    private void callState(int state) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
    }

    /** The service sets the alarm for the saved interval; the alarm manager fires it. */
    private boolean alarmCleans(String interval) {
        // commit writes synchronously, so the service created on the next line already reads these
        // values.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("clear_interval", interval).putBoolean("interval_init_done", true).commit();
        Robolectric.buildService(MemoryInfoService.class).create();
        // Runs the main-thread work queued by creating the service before the alarm is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Delivers the alarm's broadcast so any clean request is started before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Phone.cleanRequested drains every started-service intent, so a second call reports only
        // requests made after the first.
        return Phone.cleanRequested();
    }

    @Test
    public void bootStartsTheService() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is only delivered when the main looper runs.
        shadowOf(app.getMainLooper()).idle();
        Phone.assertServiceStarted();
    }

    @Test
    public void intervalAlarmCleansWithTheScreenOffOnceIn5Seconds() {
        // The simulated clock does not move between these two firings, so the second falls within
        // the 5 seconds the test name gives and must not clean.
        assertTrue(alarmCleans("30"));
        assertFalse(alarmCleans("30"));
    }

    /**
     * Runs three alarm firings in turn: screen on, then screen off during a call, then screen off
     * with no call; only the last may clean.
     */
    private void assertCleansOnlyWithTheScreenOffAndNoCall(String interval) {
        screenOn(true);
        assertFalse(alarmCleans(interval));
        screenOn(false);
        callState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(alarmCleans(interval));
        // Back to idle, so both conditions for a clean now hold.
        callState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(alarmCleans(interval));
    }

    @Test
    public void intervalAlarmDoesNotCleanWithTheScreenOnOrInACall() {
        assertCleansOnlyWithTheScreenOffAndNoCall("30");
    }

    @Test
    public void screenOffCleansWhenTheIntervalSaysSo() throws InterruptedException {
        // Unlike alarmCleans, no alarm is fired here, so a clean can come only from the screen-off
        // broadcast.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("clear_interval", "1").commit();
        ServiceController<MemoryInfoService> service = Robolectric.buildService(MemoryInfoService.class).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Phone.cleanRequested());
        // Destroys the service and waits for a timer tick already under way to end.
        Phone.stop(service);
    }

    @Test
    public void dailyAlarmCleansOnlyAfter12HoursUp() {
        // Right after the fresh process, the daily setting must not clean.
        assertFalse(alarmCleans("-1"));
        // Moves the simulated clock 12 hours on, the time the test name requires before a daily
        // clean.
        ShadowSystemClock.advanceBy(Duration.ofHours(12));
        assertCleansOnlyWithTheScreenOffAndNoCall("-1");
    }
}
