package com.oppo.oppomemoryclear;

import com.oppo.oppomemoryclear.ui.WaveImageView;

import org.robolectric.util.ReflectionHelpers;

/** The app's static fields live as long as its process; each test starts as a new process would. */
final class AppStatics {
    static void reset() {
        for (String field : new String[] {"smallWindow", "smallWindowParams", "mWindowManager", "mActivityManager"}) {
            ReflectionHelpers.setStaticField(MyWindowManager.class, field, null);
        }
        ReflectionHelpers.setStaticField(MyWindowManager.class, "lastGetTime", 0L);
        ReflectionHelpers.setStaticField(WaveImageView.class, "windowManager", null);
        ReflectionHelpers.setStaticField(MemoryInfoService.class, "alert", null);
        ReflectionHelpers.setStaticField(MemoryInfoService.class, "builder", null);
        ReflectionHelpers.setStaticField(MemoryClearReceiver.class, "preMill", 0L);
    }
}
