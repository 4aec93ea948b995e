/*
 * Tests MemoryInfoService: the first-run interval chosen by total memory, stopping itself when
 * neither option is on, the full-memory reminder and its two buttons, and the floating window's
 * presence and percent. Each test sets the available memory through ShadowActivityManagerNative
 * and the "remind" and "shown" flags in "memory_info" before starting the service. The service's
 * timer runs off the main thread, so Phone.waitFor polls the condition while idling the main
 * looper. A started service is kept in a field so tearDown can destroy it.
 */
package com.oppo.oppomemoryclear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import com.oppo.oppomemoryclear.util.Util;

import host.ShadowActivityManagerNative;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MemoryInfoServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The flags the service reads: "remind" turns on the reminder dialog, "shown" the floating
     * window.
     */
    private final SharedPreferences memoryInfo = app.getSharedPreferences("memory_info", 0);
    private final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    /**
     * Set only by start(); services that tests only create are not kept here and are not stopped
     * in tearDown.
     */
    private ServiceController<MemoryInfoService> service;

    /** A phone of 1 GB: the memory total that /proc/meminfo would give there. */
    @Implements(MyWindowManager.class)
    public static class OneGigabytePhone {
        @Implementation
        public static long getTotalMemory() {
            return 1024L * 1024 * 1024;
        }
    }

    @Before
    public void setUp() {
        Phone.newProcess();
    }

    @After
    public void tearDown() throws InterruptedException {
        // Null when the test only created services.
        if (service != null) {
            Phone.stop(service);
        }
    }

    private MemoryInfoService start() {
        // Creates the service and delivers one start command, flags 0 and start id 1, then runs
        // the queued main-thread work.
        service = Robolectric.buildService(MemoryInfoService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return service.get();
    }

    @Test
    @Config(shadows = OneGigabytePhone.class)
    public void firstRunOnOneGigabyteClearsEveryDayAt3() {
        // Only created, never started: the first-run interval and alarm must come from creation
        // alone.
        Robolectric.buildService(MemoryInfoService.class).create();
        shadowOf(Looper.getMainLooper()).idle();

        // "-1" is the daily setting; the alarm must fire at Util.calculateMillsTo3, repeat every
        // day and carry the ELITOR_CLOCK action.
        assertEquals("-1", settings.getString("clear_interval", null));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(Util.calculateMillsTo3(), alarm.getTriggerAtMs());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(Util.ELITOR_CLOCK, shadowOf(alarm.operation).getSavedIntent().getAction());
    }

    @Test
    public void firstRunWithMoreMemorySetsNoAlarmAndLaterRunsRearmTheSavedInterval() {
        // Without the 1 GB shadow the first run leaves the interval unset and schedules nothing.
        Robolectric.buildService(MemoryInfoService.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(settings.getString("clear_interval", null));
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // "60" is taken as minutes: 60 × 60 × 1000 = 3,600,000 ms for the repeating alarm.
        settings.edit().putString("clear_interval", "60").commit();
        Robolectric.buildService(MemoryInfoService.class).create();
        assertEquals(60 * 60 * 1000, alarms.getNextScheduledAlarm().getIntervalMs());
    }

    @Test
    public void stopsItselfWithNothingOn() {
        // With neither "remind" nor "shown" set the service stops itself; setting "remind" keeps
        // it running.
        assertTrue(shadowOf(start()).isStoppedBySelf());

        memoryInfo.edit().putBoolean("remind", true).commit();
        assertFalse(shadowOf(start()).isStoppedBySelf());
    }

    private AlertDialog remindAtFullMemory() throws InterruptedException {
        // No memory available means 100% used, above the 80% the test names give as the reminder's
        // threshold.
        ShadowActivityManagerNative.setAvailMem(0L);
        memoryInfo.edit().putBoolean("remind", true).commit();
        start();
        // The dialog comes from the service's timer, so it is polled for rather than expected at
        // once.
        Phone.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void remindsAbove80PercentAndClearSendsTheCleanRequest() throws Exception {
        AlertDialog dialog = remindAtFullMemory();
        // TYPE_SYSTEM_ALERT lets a service show the dialog over other apps.
        assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, dialog.getWindow().getAttributes().type);
        assertEquals(app.getString(R.string.clear_remind_message), shadowOf(dialog).getMessage());
        // Showing the reminder alone must request no clean.
        assertFalse(Phone.cleanRequested());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's main-thread work before the request is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Phone.cleanRequested());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cancelDismissesTheReminderWithoutCleaning() throws Exception {
        AlertDialog dialog = remindAtFullMemory();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(Phone.cleanRequested());
    }

    @Test
    public void cancelSnoozesTheReminderOfARecreatedService() throws Exception {
        // The first service's reminder is answered with the positive button, then that service is
        // destroyed.
        remindAtFullMemory().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.stop(service);

        MemoryInfoService again = start();
        // Memory is still full, so the new service shows the reminder again.
        Phone.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The snooze count in the default preferences must end above zero after the negative
        // button.
        Phone.waitFor(() -> {
            again.onLowMemory(); // saves the snooze count
            return settings.getInt("num", 0) > 0;
        });
    }

    @Test
    public void noReminderAt80PercentOrLess() throws Exception {
        // Available equal to the total means 0% used.
        ShadowActivityManagerNative.setAvailMem(MyWindowManager.getTotalMemory());
        // "shown" is set so the floating window appears, a sign that the timer has run.
        memoryInfo.edit().putBoolean("remind", true).putBoolean("shown", true).commit();
        start();

        Phone.waitFor(MyWindowManager::isWindowShowing); // the timer has run more than once
        // No reminder, although "remind" is on.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void floatingWindowShowsOnHomeWithTheUsedPercent() throws Exception {
        ShadowActivityManagerNative.setAvailMem(0L);
        memoryInfo.edit().putBoolean("shown", true).commit();
        start();

        Phone.waitFor(() -> Phone.window() != null);
        // Zero available memory is drawn as "100%".
        assertEquals("100%", Phone.percentShown());
        // The floating window is added as TYPE_PHONE.
        assertEquals(WindowManager.LayoutParams.TYPE_PHONE, ((WindowManager.LayoutParams) Phone.window().getLayoutParams()).type);

        ShadowActivityManagerNative.setAvailMem(MyWindowManager.getTotalMemory());
        Thread.sleep(1000); // the cleaner's work; the app reads memory at most once a second
        // After memory is freed, APP_CLEARED must make the window draw a percent other than 100%.
        app.sendBroadcast(new Intent(Util.APP_CLEARED));
        Phone.waitFor(() -> !Phone.percentShown().equals("100%"));
    }

    @Test
    public void floatingWindowGoesAwayFromHomeOrWhenTurnedOff() throws Exception {
        memoryInfo.edit().putBoolean("shown", true).commit();
        start();
        Phone.waitFor(() -> Phone.window() != null);

        // Any other package in front must remove the window.
        Phone.inFront("com.example.mail");
        Phone.waitFor(() -> Phone.window() == null);

        Phone.inFront(Phone.LAUNCHER);
        Phone.waitFor(() -> Phone.window() != null);
        // With the launcher back in front, turning "shown" off must remove the window again.
        memoryInfo.edit().putBoolean("shown", false).commit();
        Phone.waitFor(() -> Phone.window() == null);
        assertFalse(MyWindowManager.isWindowShowing());
    }
}
