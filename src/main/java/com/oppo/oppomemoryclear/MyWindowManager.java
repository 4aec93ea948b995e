/*
 * Owns the single floating memory gauge, a WaveImageView, held in static fields, and computes the
 * share of memory in use. MemoryInfoService calls create, remove and update on the main thread as
 * the home screen comes and goes. The percentage divides used memory by the total rounded up to a
 * 512 MiB step, where used is that rounded total minus the available memory from the activity
 * manager. The total comes from /proc/meminfo. A percentage computed within the last second is
 * returned again without recomputing.
 */
package com.oppo.oppomemoryclear;

import android.app.ActivityManager;
import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.PixelFormat;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.oppo.oppomemoryclear.ui.WaveImageView;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class MyWindowManager {
    private final static boolean DEBUG = false;

    public static final String X_POSITION = "x_position";
    public static final String Y_POSITION = "y_position";

    /**
     * Non-null exactly while the gauge is added to the window manager; isWindowShowing relies on
     * this.
     */
    private static WaveImageView smallWindow;
    /**
     * Built once per process and reused after removal, so position changes kept in these params
     * carry over to the next window.
     */
    private static LayoutParams smallWindowParams;

    private static WindowManager mWindowManager;
    private static ActivityManager mActivityManager;
    private final static String TAG = "MywindowManager";
    /**
     * Time of the last computed percentage, used with usedPercent as a one-second cache.
     */
    private static long lastGetTime;
    private static int usedPercent;
    private static LayoutParams bigWindowParams;


    public static void createSmallWindow(Context context) {
        WindowManager windowManager = getWindowManager(context);
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        // Repeated calls while the gauge exists do nothing.
        if (smallWindow == null) {
            smallWindow = new WaveImageView(context);
            if (smallWindowParams == null) {
                SharedPreferences sp =PreferenceManager.getDefaultSharedPreferences(context);
                smallWindowParams = new LayoutParams();
                smallWindowParams.type = LayoutParams.TYPE_PHONE;
                smallWindowParams.format = PixelFormat.RGBA_8888;
                smallWindowParams.flags = LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | LayoutParams.FLAG_NOT_FOCUSABLE;
                smallWindowParams.gravity = Gravity.TOP | Gravity.LEFT;
                smallWindowParams.width = WaveImageView.viewWidth;
                smallWindowParams.height = WaveImageView.viewHeight;
                // Falls back to the right edge at half the screen height until backupPosition has
                // saved a position.
                smallWindowParams.x = sp.getInt(X_POSITION, screenWidth);
                smallWindowParams.y = sp.getInt(Y_POSITION, screenHeight / 2);
            }
            smallWindow.setParams(smallWindowParams);
            smallWindow.setWaveLevel(getUsedPercentValue(context));
            windowManager.addView(smallWindow, smallWindowParams);
        }
    }

    public static void removeSmallWindow(Context context) {
        if (smallWindow != null) {
            WindowManager windowManager = getWindowManager(context);
            windowManager.removeView(smallWindow);
            smallWindow = null;
        }
    }

    public static boolean isWindowShowing() {
        return smallWindow != null;
    }

    /**
     * Caches the service from the first context passed; later contexts are ignored.
     */
    private static WindowManager getWindowManager(Context context) {
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
        }
        return mWindowManager;
    }

    private static ActivityManager getActivityManager(Context context) {
        if (mActivityManager == null) {
            mActivityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
        }
        return mActivityManager;
    }

    public static int getUsedPercentValue(Context context) {
        long curTime = System.currentTimeMillis();
        // The second test makes a clock set backwards force a recompute instead of reusing a stale
        // value.
        if(curTime - lastGetTime<1000 && curTime > lastGetTime){
            Log.d(TAG, "just computed percent, not compute again");
            return usedPercent;
        }
        long totalMemorySize = getTotalMemory();
        long availableSize = getAvailMemory();
        long bogusTotalMemory = getbogusTotalMemory(totalMemorySize);
        long useSize = bogusTotalMemory - availableSize;
        // For example, a rounded total of 3 GiB with 1.2 GiB available gives 1.8 / 3 × 100 = 60.
        usedPercent = (int) (((float) useSize / bogusTotalMemory * 100));
        lastGetTime = System.currentTimeMillis();
        Log.d(TAG, "getUsedPercentValue:" + usedPercent);
        return usedPercent;
    }

    private static long getAvailableMemory(Context context) {
        IActivityManager am = ActivityManagerNative.getDefault();
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        try {
            am.getMemoryInfo(mi);
        } catch (RemoteException e) {
        }
        return mi.availMem;
    }

    public static long getUsedMemoryValue(Context context) {
        long totalMemorySize = getTotalMemory();
        long availableSize = getAvailMemory();
        long bogusTotalMemory = getbogusTotalMemory(totalMemorySize);
        return bogusTotalMemory - availableSize;
    }

    public static void updateUsedPercent(Context context) {
        if (smallWindow != null) {
            smallWindow.setWaveLevel(getUsedPercentValue(context));
        }
    }

    /**
     * On RemoteException the MemoryInfo is left untouched and its default availMem of 0 is
     * returned.
     */
    public static long getAvailMemory() {
        IActivityManager am = ActivityManagerNative.getDefault();
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        try {
            am.getMemoryInfo(mi);
        } catch (RemoteException e) {
        }
        return mi.availMem;
    }

    /**
     * Takes the second whitespace-separated field of the first line, read as kilobytes and
     * converted to bytes; an IOException returns 0.
     */
    public static long getTotalMemory() {
        String path = "/proc/meminfo";
        long initial_memory = 0l;
        try {
            FileReader localFileReader = new FileReader(path);
            BufferedReader localBufferedReader = new BufferedReader(
                    localFileReader, 8192);
            String lineString = localBufferedReader.readLine();
            String[] lineSplits = lineString.split("\\s+");
            initial_memory = Long.parseLong(lineSplits[1]) * 1024;
            localBufferedReader.close();
        } catch (IOException e) {
        }
        return initial_memory;
    }

    /**
     * Rounds the total up to the next 512 MiB step. For example, 2.8 GiB gives mul 5 and a large
     * remainder, so mul becomes 6 and the result is 3 GiB. Below 512 MiB the result is 512 MiB. A
     * remainder of at most 256×1024 bytes gives mul×512 MiB plus 256 MiB.
     */
    private static long getbogusTotalMemory(long initial_memory) {
        long all=0;
        int mul=(int)(initial_memory/(512*1024l*1024));
        int modulus = (int)(initial_memory%(512l*1024*1024));
        if(mul==0){
            all=512l*1024*1024;
        }else {
            if(modulus>256*1024){
                mul=mul+1;
                all=mul*512l*1024*1024;
            }else {
                all = (mul*512l+256)*1024*1024;
            }
        }
        return all;

    }

    /**
     * Requires createSmallWindow to have built the params first; the saved x and y are read back
     * the next time the params are built.
     */
    public static void backupPosition(Context context) {
        Log.d(TAG, "backupPosition X:"+smallWindowParams.x+", Y:"+smallWindowParams.y);
        SharedPreferences sp =PreferenceManager.getDefaultSharedPreferences(context);
        Editor ed = sp.edit();
        ed.putInt(X_POSITION, smallWindowParams.x);
        ed.putInt(Y_POSITION, smallWindowParams.y);
        ed.commit();
    }

}
