/*
 * Opens OppoMemoryClearActivity in a fresh simulated process and checks the memory summary shown
 * at the top, and what each setting saves, schedules or starts. open() resets static state, builds
 * the activity through setup and runs the main looper, then empties the started-service list so
 * Phone.assertServiceStarted sees only services started by the action under test. click() finds a
 * preference's row in the list by identity and clicks it.
 */
package com.oppo.oppomemoryclear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.oppo.oppomemoryclear.util.Util;

import host.ShadowActivityManagerNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowSystemProperties;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OppoMemoryClearActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences memoryInfo = app.getSharedPreferences("memory_info", 0);

    private OppoMemoryClearActivity open() {
        Phone.newProcess();
        OppoMemoryClearActivity activity = Robolectric.buildActivity(OppoMemoryClearActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Any service started while opening is dropped from the list here.
        shadowOf(app).clearStartedServices();
        return activity;
    }

    private void click(OppoMemoryClearActivity activity, String key) {
        ListView list = activity.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches the adapter item to the preference by identity.
            if (list.getAdapter().getItem(i) == activity.findPreference(key)) {
                // No view is passed; position and id are both the row index.
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Also fails when a preference the test expects has been left out of the screen.
        throw new AssertionError(key + " is not on the screen");
    }

    @Test
    public void showsTheMemoryLevelFromTheGivenFigure() {
        // Half the total memory free gives about 50% used.
        long avail = MyWindowManager.getTotalMemory() / 2;
        ShadowActivityManagerNative.setAvailMem(avail);
        OppoMemoryClearActivity activity = open();

        String percent = ((TextView) activity.findViewById(R.id.title)).getText().toString();
        int used = Integer.parseInt(percent.replace("%", ""));
        // Accepts a band of 45 to 55 percent around half rather than exactly 50.
        assertTrue(percent, percent.endsWith("%") && used >= 45 && used <= 55);
        ImageView icon = activity.findViewById(R.id.icon);
        // The image name is the used percent over 4, two digits: 50% gives "memory_left_12".
        String image = String.format("memory_left_%02d", used / 4);
        // Compares the resource the icon's drawable was created from.
        assertEquals(image, app.getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId()));
        // The available figure is formatted with Formatter.formatFileSize.
        assertEquals("Available: " + Formatter.formatFileSize(app, avail), ((TextView) activity.findViewById(R.id.title_left_memory)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.title_used_memory)).getText().toString().startsWith("Used: "));
    }

    /** A phone sold as 1.5 GB: the memory total that /proc/meminfo would give there. */
    @Implements(MyWindowManager.class)
    public static class OneAndAHalfGigabytePhone {
        @Implementation
        public static long getTotalMemory() {
            return 1400L * 1024 * 1024;
        }
    }

    @Test
    @Config(shadows = OneAndAHalfGigabytePhone.class)
    public void showsTheMemoryLevelOfAPhoneSoldAsOneAndAHalfGigabytes() {
        long avail = 768L * 1024 * 1024;
        ShadowActivityManagerNative.setAvailMem(avail);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); // the shadow puts the app on the host's clock, where memory was just read
        OppoMemoryClearActivity activity = open();

        // 768 MiB used of 1536 MiB (1.5 GB) is 50%; against the 1400 MiB reported it would be
        // about 55%. Since 1536 − 768 = 768, the used figure equals the available one below.
        assertEquals("50%", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals("Used: " + Formatter.formatFileSize(app, avail), ((TextView) activity.findViewById(R.id.title_used_memory)).getText().toString());
    }

    @Test
    public void floatingWindowSwitchSavesShownAndStartsTheService() {
        // "shown" starts true, so the switch opens checked and one click turns it off.
        memoryInfo.edit().putBoolean("shown", true).commit();
        OppoMemoryClearActivity activity = open();
        Switch toggle = activity.findViewById(R.id.memory_clear_show_set_switch);
        assertTrue(toggle.isChecked());

        toggle.performClick();

        // The default passed is true, so false proves the click wrote the flag.
        assertFalse(memoryInfo.getBoolean("shown", true));
        Phone.assertServiceStarted();
    }

    @Test
    public void remindPreferenceSavesRemindAndStartsTheService() {
        OppoMemoryClearActivity activity = open();

        click(activity, "clear_memory_remind");

        assertTrue(memoryInfo.getBoolean("remind", false));
        Phone.assertServiceStarted();
    }

    @Test
    public void intervalChangeReplacesTheAlarm() {
        OppoMemoryClearActivity activity = open();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        click(activity, "clear_interval");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // every 30 minutes
        shadowOf(Looper.getMainLooper()).idle();
        // 30 × 60 × 1000 = 1,800,000 ms.
        assertEquals(30 * 60 * 1000, alarms.peekNextScheduledAlarm().getIntervalMs());
        assertEquals("30", PreferenceManager.getDefaultSharedPreferences(app).getString("clear_interval", null));
        Phone.assertServiceStarted();

        click(activity, "clear_interval");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5); // every day at 3:00
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        // One alarm after the second choice: the new one replaced the old rather than being added.
        assertEquals(1, scheduled.size());
        assertEquals(AlarmManager.INTERVAL_DAY, scheduled.get(0).getIntervalMs());
        assertEquals(Util.calculateMillsTo3(), scheduled.get(0).getTriggerAtMs());
        assertEquals(Util.ELITOR_CLOCK, shadowOf(scheduled.get(0).operation).getSavedIntent().getAction());
        // Reads the package's default preferences file by name, where the interval must be saved.
        assertEquals("-1", app.getSharedPreferences("com.oppo.oppomemoryclear_preferences", 0).getString("clear_interval", null));
    }

    @Test
    public void productsWithoutIntervalDoNotOfferIt() {
        // With this product name the interval preference must be absent from the screen.
        ShadowSystemProperties.override("ro.product.name", "N5206");
        assertNull(open().findPreference("clear_interval"));
    }

    @Test
    public void whitelistOpensTheSystemWhitelist() {
        OppoMemoryClearActivity activity = open();

        click(activity, "not_clear_menu");

        // The whitelist row starts an activity with this action.
        assertEquals("oppo.settings.exp.WHITELIST", shadowOf(activity).getNextStartedActivity().getAction());
    }
}
