/*
 * Keeps a service running that drives a memory-use reminder dialog and a floating memory gauge
 * shown only over the home screen, and arms the alarms that trigger periodic cleans. onCreate
 * restores the suppression counter, registers a receiver for clock, app-cleared and locale
 * broadcasts, and picks or re-arms the clear interval. onStartCommand stops the service when no
 * feature is enabled, and otherwise registers a screen-off MemoryClearReceiver and starts a
 * RefreshTask that reschedules itself every 500 ms on a Timer thread. Dialog and window changes
 * are posted to the main-thread handler because the ticks run off the main thread.
 */
package com.oppo.oppomemoryclear;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.WindowManager;

import com.oppo.oppomemoryclear.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MemoryInfoService extends Service {

    private static final String TAG = "MemoryInfoService";
    /**
     * Created when the service is constructed on the main thread, so the Runnables posted from the
     * timer thread run on the UI thread.
     */
    private Handler handler = new Handler();
    private Timer timer;
    private boolean mScreenOffRegistered = false;
    MemoryClearReceiver mScreenOffReceiver;
    /**
     * Counts ticks after the user cancels the reminder; the dialog is shown only while it is 0. It
     * is saved in onLowMemory and read back in onCreate.
     */
    private int num = 0;
    private AlertDialog alert;
    private AlertDialog.Builder builder;
    /**
     * Holds the previous tick's home result, so home is reported only when two ticks in a row
     * agree.
     */
    private boolean lastIsHome;//check two times to steady
    
    /**
     * Counts 500 ms ticks while the gauge shows over home; a refresh fires once it passes
     * UPDATETIME, about every 60 ticks or 30 s.
     */
    private int updateCounter=0;
    /**
     * Memory is sampled only when this is 0; alertCountStep is added each tick, and the counter
     * resets once it passes ALERTTIME.
     */
    private int alertCounter=0;
    private int alertCountStep=5;
    private final int UPDATETIME =59;
    private final int ALERTTIME = 300;
    /**
     * Set by the Cancel button on the UI thread and read on the timer thread; while true, num
     * grows by one each tick.
     */
    private boolean needAddNum=false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // Default shared preferences live in a file named after the package, the same file
        // MemoryClearReceiver opens by name.
        SharedPreferences sp =PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        num = sp.getInt("num", 0);
        Log.d(TAG, "onCreate, num="+ num);
        IntentFilter itf = new IntentFilter();
        itf.addAction("android.intent.action.TIME_SET");
        itf.addAction(Util.APP_CLEARED);
        itf.addAction("android.intent.action.LOCALE_CHANGED");
        registerReceiver(receiver, itf);

        // On first run only, devices with at most 1 GiB of RAM get the daily clean (-1). Larger
        // devices store no interval and keep the default of 0. A failed meminfo read gives 0 and
        // so also takes the daily path.
        if(!sp.getBoolean("interval_init_done", false)){
            SharedPreferences.Editor ed = sp.edit();
            long mem = MyWindowManager.getTotalMemory();
            Log.d(TAG, "Total memory:"+mem);
            if(mem<=1024*1024*1024) {
                ed.putString("clear_interval", "-1");

                handler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        Intent intent = new Intent(Util.ELITOR_CLOCK);
                        // The same intent and request code 0 are used in setRepeatClear, so both
                        // refer to one PendingIntent, and setRepeating replaces any earlier alarm
                        // for it.
                        PendingIntent pi = PendingIntent.getBroadcast(MemoryInfoService.this.getApplicationContext(), 0, intent, 0);
                        AlarmManager am = (AlarmManager) MemoryInfoService.this.getSystemService(Context.ALARM_SERVICE);
                        long triggerAtMillis = Util.calculateMillsTo3();
                        am.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtMillis, AlarmManager.INTERVAL_DAY, pi);
                    }
                });
            }

            ed.putBoolean("interval_init_done", true);
            ed.commit();
        }else {
            int interval = Integer.parseInt(sp.getString("clear_interval", "0"));
            // Alarms do not survive a reboot, so each later creation re-arms the saved interval.
            setRepeatClear(getApplicationContext(), interval);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With nothing enabled the service stops itself at once.
        if (needService() == false) {
            this.stopSelf();
            Log.d(TAG, "stoped return");
            return Service.START_STICKY_COMPATIBILITY;
        }

        // SCREEN_OFF can only be received by a receiver registered at run time; the flag stops
        // repeated start commands from registering it twice.
        if (mScreenOffRegistered == false) {
            IntentFilter itfScreenOff = new IntentFilter();
            itfScreenOff.addAction("android.intent.action.SCREEN_OFF");
            mScreenOffReceiver = new MemoryClearReceiver();
            registerReceiver(mScreenOffReceiver, itfScreenOff);
            mScreenOffRegistered = true;
        }

        // Only the first start creates the timer, so a single tick chain runs; its first tick runs
        // at once.
        if (timer == null) {
            timer = new Timer();
            Log.d(TAG, "onStartCommand schedule");
            timer.schedule(new RefreshTask(), 0);
        }
        return Service.START_STICKY;
    }

    private boolean needService(){
        SharedPreferences sharedPreferences = getSharedPreferences("memory_info", MODE_PRIVATE);
        boolean bRemind = sharedPreferences.getBoolean("remind", false);
        boolean bShown = sharedPreferences.getBoolean("shown", false);
        SharedPreferences sharedPreferences_a = getSharedPreferences("com.oppo.oppomemoryclear_preferences", Context.MODE_PRIVATE);
        String interval = sharedPreferences_a.getString("clear_interval", "0");
        Log.d(TAG, "needService"+bRemind+bShown+interval+".");
        // Needed if the reminder is on, the gauge is enabled, or any clear interval other than "0"
        // is set.
        if(bRemind || bShown|| !(interval.equals("0")))
            return true;
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestory");
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Always registered in onCreate, so it is unregistered without a check.
        unregisterReceiver(receiver);
        if (mScreenOffRegistered == true) {
            unregisterReceiver(mScreenOffReceiver);
            mScreenOffRegistered = false;
        }
    }

    @Override
    public void onLowMemory() {
        Log.d(TAG, "onLowMemory "+num);
        SharedPreferences sp =PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor ed = sp.edit();
        ed.putInt("num", num);
        ed.commit();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, intent.getAction());
            if (intent.getAction().equals("android.intent.action.TIME_SET")) {
                // Only acts once onStartCommand has created a timer. java.util.Timer schedules
                // against the wall clock, so the chain is restarted on a new timer when the clock
                // is set.
                if (timer != null) {
                    timer.cancel();
                    timer = new Timer();
                    Log.d(TAG, "onReceive schedule");
                    timer.schedule(new RefreshTask(), 0);
                }
            }else if (intent.getAction().equals(Util.APP_CLEARED)) {
                // Pushes the counter past UPDATETIME, so the gauge refreshes on the next tick
                // where it is showing over home.
                updateCounter = UPDATETIME + 1;
            }else if (intent.getAction().equals("android.intent.action.LOCALE_CHANGED")) {
                Log.d(TAG, "locale changed to "+context.getResources().getConfiguration().locale);
                // Dropping both makes the next alert rebuild the dialog with strings for the new
                // locale.
                builder = null;
                alert = null;
            }else {
                Log.e(TAG, "ERROR");
            }
        }

    };

    class RefreshTask extends TimerTask {
        /**
         * Captures the timer that was current when the task was created. After a TIME_SET restart,
         * an old task reschedules on its cancelled timer, which throws IllegalStateException below
         * and ends the old chain.
         */
        private final Timer owner = timer;

        @Override
        public void run() {
            SharedPreferences sharedPreferences_m= getSharedPreferences("memory_info", MODE_PRIVATE);
            boolean bRemind_m = sharedPreferences_m.getBoolean("remind", false);
            boolean bShown_m = sharedPreferences_m.getBoolean("shown", false);
            if(bRemind_m){
                int usedPercent = 0;
                // Sampling gets more frequent as usage grows. A step of 10 samples every 31 ticks
                // (about 15.5 s), a step of 5 every 61 ticks, and a step of 1 every 301 ticks.
                if(alertCounter>ALERTTIME)
                    alertCounter=0;
                if(alertCounter==0){
                    usedPercent = MyWindowManager.getUsedPercentValue(getApplicationContext());
                    if(usedPercent>69)
                        alertCountStep = 10;
                    else if(usedPercent>55)
                        alertCountStep = 5;
                    else alertCountStep=1;
                }
                alertCounter+=alertCountStep;
                // usedPercent stays 0 on ticks that do not sample, so the alert can only fire on a
                // sampling tick.
                if (usedPercent > 80 && num == 0) {
                    Log.d(TAG, "above 80 percent memory used, alert!!!");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The builder and dialog are built once and reused until a locale
                            // change clears them.
                            if (builder == null) {
                                    // vendor framework dialog theme
                                    builder = new AlertDialog.Builder(MemoryInfoService.this,
                                            201523207)
                                            .setTitle(R.string.clear_memory_remind)
                                            .setMessage(R.string.clear_remind_message)
                                            .setNegativeButton(android.R.string.cancel,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog,
                                                                int which) {
                                                            dialog.dismiss();
                                                            // Cancel starts the count that keeps the alert off
                                                            // until num passes 1200.
                                                            needAddNum=true;
                                                        }
                                                    })
                                            .setPositiveButton(
                                                    R.string.clear,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                            Intent intentClean = new Intent("oppo.intent.action.REQUEST_APP_CLEAN_RUNNING");
                                                            intentClean.putExtra("KillAppFilterName", "com.oppo.oppomemoryclear");
                                                            startService(intentClean);
                                                            dialog.dismiss();
                                                        }
                                                    });
                                }
                                if (alert == null) {
                                    alert = builder.create();
                                }
                                // A system-alert window type lets the dialog appear from the
                                // service, which has no activity window.
                                alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                                // Prevents a second show while the dialog is already on screen.
                                if (!alert.isShowing()) {
                                    alert.show();
                                }
                        }
                    });
                }
                if(needAddNum)
                    num++;
                // About 1200 ticks, roughly 10 minutes, after Cancel, the counter resets and the
                // alert may show again.
                if(num>1200){
                    Log.d(TAG, "num reach 1200");
                    num=0;
                    needAddNum=false;
                 }
            } else {
                // Turning the reminder off clears any suppression in progress.
                num=0;
            }

            boolean bHome = isHome();
            // For example, with ticks reporting false then true, the second tick only records true
            // and still reports false; the next true tick reports home.
            if (!bHome || !lastIsHome) {
                lastIsHome = bHome;
                if (bHome) {
                    Log.d(TAG, "I'm not sure it displays Home now");
                }
                bHome = false;
            }

            // The gauge is added only over home with the feature on, removed when either condition
            // fails, and otherwise refreshed on the counter.
            if (bHome && !MyWindowManager.isWindowShowing() && bShown_m) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        MyWindowManager.createSmallWindow(getApplicationContext());
                    }
                }
                );
            } else if (!bHome && MyWindowManager.isWindowShowing() || !bShown_m
                    && MyWindowManager.isWindowShowing()) {
                // Matches when not on home or when the gauge is disabled while still showing.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        MyWindowManager.removeSmallWindow(getApplicationContext());
                    }
                });
            } else if (bHome == true && MyWindowManager.isWindowShowing() == true) {
                if(updateCounter>UPDATETIME){
                    updateCounter=0;
                    if(handler == null)
                        Log.e(TAG, "handler is null");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            MyWindowManager.updateUsedPercent(getApplicationContext());
                        }
                    });
                }
                updateCounter++;
            }
            // onDestroy nulls the timer, so the chain stops rescheduling once the service is gone.
            if(timer!=null){
                try{
                    // Schedules on owner rather than timer, so a cancelled chain ends here instead
                    // of running alongside the new one.
                    owner.schedule(new RefreshTask(), 500);
                }catch (IllegalStateException e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads only the top task and expects the list to hold at least one entry. The listed launcher
     * activity class counts as not home, even though its package might be a home package.
     */
    private boolean isHome() {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> rti = manager.getRunningTasks(1);
        if(rti.get(0).topActivity.getClassName().equals("com.oppo.powermanager.SimpleLauncherActivity"))
            return false;
        return getHomes().contains(rti.get(0).topActivity.getPackageName());
    }

    /**
     * Collects the package of every activity that answers MAIN with CATEGORY_HOME, queried again
     * on each call; duplicates are kept.
     */
    private List<String> getHomes() {
        List<String> names = new ArrayList<String>();
        PackageManager packageManager = this.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo ri : resolveInfo) {
            names.add(ri.activityInfo.packageName);
        }
        return names;
    }

    /**
     * interval is in minutes when above 10; for example, 30 first fires in 1,800,000 ms and
     * repeats at that period. -1 fires daily from Util.calculateMillsTo3(). Values 1 to 10 and
     * other negatives arm no alarm; interval 1 is handled by the screen-off receiver.
     */
    private void setRepeatClear(Context context,int interval){
        Log.d(TAG, "setRepeatClear "+interval);
        if(interval != 0){
            Intent intent = new Intent(Util.ELITOR_CLOCK);
            PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if(interval>10){
                am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+interval*60*1000, interval*60*1000, pi);
            }else if(interval ==-1){
                Log.d(TAG, "Everyday clear.");
                long triggerAtMillis = Util.calculateMillsTo3();
                am.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtMillis, AlarmManager.INTERVAL_DAY, pi);
            }
        }
        else {
            Log.d(TAG, "no repeat");
        }
       
    }
}
