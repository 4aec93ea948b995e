/*
 * Drives the floating WaveImageView directly: setUp resets static state, sets available memory to
 * zero so 100% is used, creates the small window through MyWindowManager and takes it from the
 * window manager. Touches are built as MotionEvents timed from the uptime saved in setUp, so the
 * spacing between taps decides single against double taps. Phone.percentShown draws one frame on
 * each call and returns its last text, so reading the level also moves the wave on.
 */
package com.oppo.oppomemoryclear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.oppo.oppomemoryclear.ui.WaveImageView;
import com.oppo.oppomemoryclear.util.Util;

import host.ShadowActivityManagerNative;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WaveImageViewTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private WaveImageView window;
    private long time;

    @Before
    public void setUp() {
        Phone.newProcess();
        ShadowActivityManagerNative.setAvailMem(0L);
        MyWindowManager.createSmallWindow(app);
        window = Phone.window();
        // The base for every event's time; touch adds its offset to this.
        time = SystemClock.uptimeMillis();
    }

    private void touch(int action, float x, float y, long at) {
        // Down time is the base and event time the base plus the offset, so all events share one
        // gesture start.
        MotionEvent event = MotionEvent.obtain(time, time + at, action, x, y, 0);
        window.dispatchTouchEvent(event);
        event.recycle();
    }

    private void tap(long at) {
        touch(MotionEvent.ACTION_DOWN, 20, 20, at);
        // The lift comes 50 ms after the press at the same point.
        touch(MotionEvent.ACTION_UP, 20, 20, at + 50);
    }

    private int levelDrawn() {
        return Integer.parseInt(Phone.percentShown().replace("%", ""));
    }

    @Test
    public void dragMovesTheWindowAndItIsMadeAgainWhereItWasLeft() {
        int statusBar = Resources.getSystem().getDimensionPixelSize(
                Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android"));
        touch(MotionEvent.ACTION_DOWN, 10, 15, 0);
        touch(MotionEvent.ACTION_MOVE, 100, 150, 20);
        // From a press at (10, 15) to (200, 300): x = 200 − 10 = 190 and y = 300 − 15 − status bar
        // = 285 − status bar.
        touch(MotionEvent.ACTION_MOVE, 200, 300, 40);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        assertEquals(190, params.x);
        assertEquals(285 - statusBar, params.y);
        // Lifting the finger saves the position in the default preferences.
        touch(MotionEvent.ACTION_UP, 200, 300, 60);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals(190, prefs.getInt(MyWindowManager.X_POSITION, -1));
        MyWindowManager.removeSmallWindow(app);
        // A removed window and a fresh process leave only the saved preferences to restore the
        // position from.
        Phone.newProcess();
        MyWindowManager.createSmallWindow(app);
        params = (WindowManager.LayoutParams) Phone.window().getLayoutParams();
        assertEquals(190, params.x);
        assertEquals(285 - statusBar, params.y);
    }

    @Test
    public void tapCleansAndTheWaveEndsAtTheNewPercent() throws Exception {
        assertEquals(100, levelDrawn());
        tap(0);
        // Lets the delayed single-tap action run; the double-tap test shows a second tap within
        // this time stops it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(Phone.cleanRequested());
        assertEquals(100, levelDrawn());
        // Each frame after the tap moves the drawn level, here from 100 to 95.
        assertEquals(95, levelDrawn());

        ShadowActivityManagerNative.setAvailMem(MyWindowManager.getTotalMemory());
        Thread.sleep(1000); // the cleaner's work; the app reads memory at most once a second
        // APP_CLEARED makes the app read the freed memory, so the wave gets a new target below
        // 20%.
        app.sendBroadcast(new Intent(Util.APP_CLEARED));
        shadowOf(Looper.getMainLooper()).idle();
        int cleared = MyWindowManager.getUsedPercentValue(app);
        assertTrue(cleared < 20);
        // Forty frames are far more than the wave needs to drop from 95 to the new level at 5 per
        // frame.
        for (int i = 0; i < 40; i++) {
            levelDrawn();
        }
        assertEquals(cleared, levelDrawn());
        // Two equal frames show the wave stopped at the new level.
        assertEquals(cleared, levelDrawn());
    }

    @Test
    public void doubleTapOpensTheSettings() {
        tap(0);
        tap(200);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(OppoMemoryClearActivity.class.getName(), started.getComponent().getClassName());
        // NEW_TASK is required to start an activity from a context that is not an activity.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // After the same 400 ms as the single tap, the double tap has requested no clean.
        assertEquals(false, Phone.cleanRequested());
    }

    @Test
    public void percentSignStandsLeftInArabicAndPersian() {
        assertEquals("100%", Phone.percentShown());
        // The language is read from this system property, overridden per case.
        ShadowSystemProperties.override("persist.sys.language", "ar");
        assertEquals("%100", Phone.percentShown());
        ShadowSystemProperties.override("persist.sys.language", "fa");
        assertEquals("%100", Phone.percentShown());
    }
}
