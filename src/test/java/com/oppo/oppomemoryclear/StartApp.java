/*
 * Builds the package's launch intent, puts its component on top of the task list, then sets up the
 * activity and creates and starts MemoryInfoService from the service intent the activity started.
 * After running the main looper it prints the memory summary, the floating-window switch, each
 * preference with its state and whether the service stopped itself, then destroys the service. It
 * asserts nothing and does not call Phone.newProcess.
 */
package com.oppo.oppomemoryclear;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.preference.TwoStatePreference;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;

/**
 * Starts the app in its host, Robolectric, as a phone would: launches the launcher activity, starts the
 * service that it asks for, and prints what the screen shows. Not a test: the README runs it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The intent comes from the manifest's launcher entry, so the activity is opened as a
        // phone's launcher would open it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
        // The app itself is reported as the app in front.
        front.topActivity = launch.getComponent();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(front));

        OppoMemoryClearActivity activity = Robolectric.buildActivity(OppoMemoryClearActivity.class, launch).setup().get();
        // The service the activity asked for during setup; its intent is passed on to the built
        // service.
        Intent asked = shadowOf(app).getNextStartedService();
        ServiceController<MemoryInfoService> service = Robolectric.buildService(MemoryInfoService.class, asked).create().startCommand(0, 1);
        // Runs the work the activity and service queued on the main thread before anything is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== " + app.getString(R.string.app_name) + " ==");
        System.out.println("used:   " + ((TextView) activity.findViewById(R.id.title)).getText());
        System.out.println(((TextView) activity.findViewById(R.id.title_used_memory)).getText());
        System.out.println(((TextView) activity.findViewById(R.id.title_left_memory)).getText());
        // The level image is identified by the resource its drawable was created from.
        int level = shadowOf(((ImageView) activity.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId();
        System.out.println("image:  " + app.getResources().getResourceEntryName(level));
        CompoundButton toggle = activity.findViewById(R.id.memory_clear_show_set_switch);
        System.out.println("[" + (toggle.isChecked() ? "on " : "off") + "] " + toggle.getText());
        PreferenceScreen screen = activity.getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference p = screen.getPreference(i);
            // Switches print on or off, lists their selected entry, and other rows ">"; "on " is
            // padded to the width of "off".
            String state = p instanceof TwoStatePreference ? (((TwoStatePreference) p).isChecked() ? "on " : "off")
                    : p instanceof ListPreference ? String.valueOf(((ListPreference) p).getEntry()) : ">";
            System.out.println("[" + state + "] " + p.getTitle());
        }
        System.out.println("service running: " + !shadowOf(service.get()).isStoppedBySelf());
        // Destroys the service so its timer does not outlive the run.
        service.destroy();
    }
}
