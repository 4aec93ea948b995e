/*
 * Starts the memory service at boot and asks the system to clean running apps when the screen
 * turns off or a clear alarm fires. What it does depends on the stored clear_interval preference.
 * A value of 1 cleans on screen-off, a value above 10 cleans on each repeating alarm, and -1 runs
 * a daily clean with extra checks. Screen-off and interval-alarm cleans run only while the screen
 * is off and no call is active, and are throttled to one per five seconds.
 */
package com.oppo.oppomemoryclear;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.oppo.oppomemoryclear.util.Util;

public class MemoryClearReceiver extends BroadcastReceiver {

    private final String TAG = "MemoryClearReceiver";
    /**
     * Static because the manifest receiver gets a new instance for each broadcast, and the
     * instance registered by MemoryInfoService must share the same throttle time.
     */
    private static long preMill=0;
    private static long curMill;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive"+intent.getAction());
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.oppo.oppomemoryclear_preferences", Context.MODE_PRIVATE);
        // The preference is stored as a string, and a missing key means 0, which matches none of
        // the clean branches; text that is not a number throws NumberFormatException here.
        int interval = Integer.parseInt(sharedPreferences.getString("clear_interval", "0"));
        Log.d(TAG, "interval is "+interval);
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            Intent intentService = new Intent(context,MemoryInfoService.class);
            context.startService(intentService);
        }else if(intent.getAction().equals("android.intent.action.SCREEN_OFF")&& interval == 1 
                || intent.getAction().equals(Util.ELITOR_CLOCK)&& interval > 10){
            // Reached on screen-off with interval 1 or on the alarm with interval above 10,
            // because && binds tighter than ||.
            if(!isScreenOn(context)&& !isCalling(context)){
                curMill=System.currentTimeMillis();
                // Checks the gap both ways so a clock set backwards still passes; for example,
                // preMill 10000 and curMill 13000 is only 3000 apart, so the clean is skipped.
                if(curMill-preMill>5000||preMill-curMill>5000){
                    Log.d(TAG, "start clean");
                    Intent intentClean = new Intent("oppo.intent.action.REQUEST_APP_CLEAN_RUNNING");
                    intentClean.putExtra("KillAppFilterName", "com.oppo.oppomemoryclear");
                    context.startService(intentClean);
                    preMill=curMill;
                }
            }else{
                Log.d(TAG, "not clear now");
            }

        }else if(intent.getAction().equals(Util.ELITOR_CLOCK) && interval == -1){
            Log.d(TAG, "start everyday clear");
            // Hours are truncated, so 11 h 59 min since boot counts as 11 and the daily clean is
            // skipped.
            if(getStartupTime()<12){
                Log.d(TAG, "less than 12 hours since boot, not clear");
                return;
            }
            if(isScreenOn(context)){
                Log.d(TAG, "Screen is on, not clear");
                return;
            }
            if(isCalling(context)){
                Log.d(TAG, "Calling, not clear");
                return;
            }
            // Unlike the branch above, the daily clean neither checks nor updates preMill.
            Intent intentClean = new Intent("oppo.intent.action.REQUEST_APP_CLEAN_RUNNING");
            intentClean.putExtra("KillAppFilterName", "com.oppo.oppomemoryclear");
            context.startService(intentClean);
        }
    }
    
    private int getStartupTime(){
        long millseconds=SystemClock.elapsedRealtime();
        Log.d(TAG, "elapsed time:"+millseconds);
        // Integer division truncates; for example, 45,000,000 ms becomes 45000 s, then 12 hours.
        return (int)(millseconds/1000/3600);
    }

    private boolean isScreenOn(Context context){
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean screenOn = pm.isScreenOn();
        
        Log.d(TAG, "isScreenOn:"+screenOn);
        if(screenOn == true)
            return true;
        else return false;
    }

    private boolean isCalling(Context context){
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int callState = tm.getCallState();
        Log.d(TAG, "getCallState:"+callState);
        // Ringing and off-hook both count as a call; only CALL_STATE_IDLE allows a clean.
        if(callState!=TelephonyManager.CALL_STATE_IDLE){
            return true;
        }
        return false;
    }
}
