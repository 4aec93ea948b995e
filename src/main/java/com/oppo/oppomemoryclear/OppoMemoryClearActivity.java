/*
 * Settings screen for memory clearing. onCreate starts MemoryInfoService and then builds the UI in
 * two posted steps: first the preferences and the show-mode switch, then the memory level view
 * inflated from a ViewStub. The "remind" and "shown" flags live in the "memory_info" shared
 * preferences. After each change the screen commits and calls startService again so the service
 * can read the new values. The clear-interval choice cancels the repeating broadcast alarm and
 * schedules it again, and the level animation is started by a handler message after inflation and
 * on each resume.
 */
package com.oppo.oppomemoryclear;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.ViewStub;
import android.view.Window;
import android.widget.CompoundButton;

import com.oppo.oppomemoryclear.ui.MemoryLevelView;
import com.oppo.oppomemoryclear.util.Util;
import com.oppo.preference.OppoSwitchPreference;
import com.oppo.widget.OppoSwitch;

public class OppoMemoryClearActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener{
    private static final String TAG = "OppoMemoryClearActivity";
    private OppoSwitchPreference mMemoryRemindPreference = null;
    private static final String CLEAR_MEMORY_REMINDER = "clear_memory_remind";

    private MemoryLevelView mMemoryPre = null;
    private static final int START_ANIM = 502;
    private OppoSwitch mMemoryShowModeToggle;
    private ListPreference mClearInterval;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "oncreate");
        // requestWindowFeature must come before setContentView, or the framework throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Intent i = new Intent(this.getApplicationContext(), MemoryInfoService.class);
        this.startService(i);
        setContentView(R.layout.oppo_memory_clear_activity);
        // Posting defers initBaseView until onCreate has returned and the layout is set. Posted
        // runnables run in order on the main thread.
        mHandler.post(mALLRunnable);
    }
    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        // mMemoryPre stays null until the stub has been inflated, so the first resume after
        // onCreate sends no message here.
        if (mMemoryPre != null) {
            mHandler.sendEmptyMessageDelayed(START_ANIM, 100);
        }
    }

    protected void initBaseView() {
        addPreferencesFromResource(R.xml.clear_management);
        mMemoryRemindPreference = (OppoSwitchPreference) findPreference(CLEAR_MEMORY_REMINDER);
        // The initial state comes from the "memory_info" file, not from the preference's own
        // stored value.
        mMemoryRemindPreference.setChecked(getMemoryRemindEnable());
        mMemoryRemindPreference.setOnPreferenceChangeListener(this);
        mMemoryShowModeToggle = (OppoSwitch)findViewById(R.id.memory_clear_show_set_switch);
        mMemoryShowModeToggle.setChecked(getMemoryShownModeEnable());
        mMemoryShowModeToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onShownModeChanged(isChecked);
            }
        });
        mClearInterval = (ListPreference) findPreference("clear_interval");
        mClearInterval.setOnPreferenceChangeListener(this);
        // Falls back to "oppo" when the property is unset, so the equality checks below never see
        // null.
        String product = SystemProperties.get("ro.product.name", "oppo");
        Log.d(TAG, "product:" + product);
        // These products don't offer the clear interval setting
        if("N5206".equals(product) || "R8106".equals(product)){
            PreferenceScreen pfc = (PreferenceScreen) findPreference("memory_setting");
            pfc.removePreference(mClearInterval);
        }

    }

    public boolean getMemoryRemindEnable() {
        return getSharedPreferences("memory_info", MODE_PRIVATE).getBoolean("remind", false);
    }

    public boolean getMemoryShownModeEnable(){
        return getSharedPreferences("memory_info", MODE_PRIVATE).getBoolean("shown", false);
    }

        @Override
        public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {

            if (preference.getKey().equals("not_clear_menu")) {
                Intent intent = new Intent("oppo.settings.exp.WHITELIST");
                startActivity(intent);
            }

            return super.onPreferenceTreeClick(preferenceScreen, preference);
        }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        SharedPreferences settings = getSharedPreferences("memory_info", MODE_PRIVATE);
        String key = preference.getKey();
        SharedPreferences.Editor editor = settings.edit();
        if (key.equals("clear_interval")) {
            // ListPreference values arrive as Strings. A non-numeric value would throw
            // NumberFormatException.
            long intervalTime = Long.parseLong((String)newValue);
            Log.d(TAG,"newValue is "+newValue+", intervalTime="+intervalTime);
            Intent intent = new Intent(Util.ELITOR_CLOCK);
            // Same action and request code 0 match the PendingIntent from an earlier call, so
            // cancel removes the previous alarm before any new one is set.
            PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent, 0);
            AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
            am.cancel(pi);
            // Interval is in minutes; -1 means once a day
            if (intervalTime > 10) {
                am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60 * intervalTime * 1000, 60 * intervalTime * 1000, pi);
            } else if (intervalTime == -1) {
                Log.d(TAG,"Everyday clear.");
                // The first trigger time comes from Util.calculateMillsTo3, and the alarm then
                // repeats every INTERVAL_DAY.
                long time = Util.calculateMillsTo3();
                am.setRepeating(AlarmManager.RTC_WAKEUP,time,AlarmManager.INTERVAL_DAY,pi);
            }
        } else if(key.equals(CLEAR_MEMORY_REMINDER)){
            // The switch preference delivers a Boolean, which is why the cast is used.
            editor.putBoolean("remind",(Boolean) newValue);
        }
        // commit writes synchronously, so the values are stored before the service is started.
        editor.commit();
        Intent i = new Intent(this.getApplicationContext(), MemoryInfoService.class);
        this.startService(i);
        // Returning true lets the preference accept the new value.
        return true;
    }

    
    /**
     * Built while the activity is constructed on the main thread, so messages run on the UI
     * thread.
     */
    private Handler mHandler = new Handler(){  
        
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case START_ANIM:
                mMemoryPre.startLevelAnimation();
                // Drops any START_ANIM still queued, for example one from onCreate and one from
                // onResume, so a single animation start covers them.
                mHandler.removeMessages(START_ANIM);
                break;
            default:
                break;
            }
        }
    };
    
    private final Runnable mALLRunnable = new Runnable() {
        public void run() {
            initBaseView();
            // Stub inflation runs as a separate, later message after the preferences are set up.
            mHandler.post(mMemoryLevelRunnable);
        }
    };
    private final Runnable mMemoryLevelRunnable = new Runnable() {
        public void run() {
            
            ViewStub stub = (ViewStub) findViewById(R.id.stub);
            // Once inflated, the stub is replaced in the hierarchy and findViewById returns null,
            // so running again does nothing.
            if (stub != null) {
                stub.inflate();
                initMemoryLevelView();
            }
        }
    };
    
    private void initMemoryLevelView() {
        mMemoryPre = (MemoryLevelView) findViewById(R.id.memory_level_view);
        mHandler.sendEmptyMessage(START_ANIM);
    }

    public void onShownModeChanged(boolean isChecked) {
        SharedPreferences settings = getSharedPreferences("memory_info", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("shown", isChecked);
        editor.commit();
        Intent i = new Intent(this.getApplicationContext(), MemoryInfoService.class);
        this.startService(i);

    }
}
