package com.oppo.oppomemoryclear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.oppo.oppomemoryclear.ui.WaveImageView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The phone's part in the tests: a new process for each test, the app in front, the system cleaner's requests. */
final class Phone {
    static final String LAUNCHER = "com.example.launcher";

    /** The app's static fields live as long as its process; each test starts as a new process would. */
    static void newProcess() {
        for (String field : new String[] {"smallWindow", "smallWindowParams", "mWindowManager", "mActivityManager"}) {
            ReflectionHelpers.setStaticField(MyWindowManager.class, field, null);
        }
        ReflectionHelpers.setStaticField(MyWindowManager.class, "lastGetTime", 0L);
        ReflectionHelpers.setStaticField(WaveImageView.class, "windowManager", null);
        ReflectionHelpers.setStaticField(MemoryClearReceiver.class, "preMill", 0L);
        Application app = RuntimeEnvironment.getApplication();
        ActivityInfo home = new ActivityInfo();
        home.packageName = LAUNCHER;
        home.name = LAUNCHER + ".Home";
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = home;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), info);
        inFront(LAUNCHER);
    }

    static void inFront(String packageName) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, packageName + ".Main");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    static void assertServiceStarted() {
        assertEquals(MemoryInfoService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    /** Whether the app asked the system cleaner to clean since the last call. */
    static boolean cleanRequested() {
        Application app = RuntimeEnvironment.getApplication();
        boolean requested = false;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            requested |= "oppo.intent.action.REQUEST_APP_CLEAN_RUNNING".equals(i.getAction())
                    && app.getPackageName().equals(i.getStringExtra("KillAppFilterName"));
        }
        return requested;
    }

    /** Lets the service's timer and the main thread run until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Destroys the service, and lets a tick of its timer that is under way end while the test's phone stands. */
    static void stop(ServiceController<MemoryInfoService> service) throws InterruptedException {
        service.destroy();
        Thread.sleep(100);
    }

    /** The floating window, as the window manager holds it. */
    static WaveImageView window() {
        ShadowWindowManagerImpl windows = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
        List<View> views = windows.getViews();
        return views.isEmpty() ? null : (WaveImageView) views.get(0);
    }

    /** The percent that the floating window draws. */
    static String percentShown() {
        Canvas canvas = new Canvas();
        window().draw(canvas);
        ShadowCanvas drawn = Shadow.extract(canvas);
        return drawn.getDrawnTextEvent(drawn.getTextHistoryCount() - 1).text;
    }

    private Phone() {
    }
}
