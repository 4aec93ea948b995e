/*
 * Holds shared constants and two helpers: one computes the next 3:00 local time, the other checks
 * the system language for a leading percent sign.
 */
package com.oppo.oppomemoryclear.util;

import android.os.SystemProperties;
import android.util.Log;

import java.util.Calendar;

/*
 * 常量请集中在此类
 */
public class Util {
	public static final String ELITOR_CLOCK = "com.oppo.oppomemoryclear.ELITOR_CLOCK";
	public static final String APP_CLEARED = "android.intent.action.FORCE_CLOSE_ALL_PROCESS";
	
	private static final String TAG = "Mem_Util";
	


	/**
	 * Returns epoch milliseconds of the next 03:00:00.000 in the default time zone.
	 */
	public static long calculateMillsTo3() {
		final Calendar calendar = Calendar.getInstance();
		final long now = System.currentTimeMillis();
		calendar.setTimeInMillis(now);
		final int h = calendar.get(Calendar.HOUR_OF_DAY);
		final int m = calendar.get(Calendar.MINUTE);
		Log.d(TAG, "now: " + h + ":" + m);
		// At 02:59 the target is today's 03:00; from 03:00 on, even exactly 03:00, it moves to
		// tomorrow.
		if (h >= 3) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		calendar.set(Calendar.HOUR_OF_DAY, 3);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}



	/**
	 * 阿拉伯和波斯语的百分号在前
	 */
	public static boolean isPercentSignLeft() {
		final String language = SystemProperties.get("persist.sys.language");

		return language.equals("ar") || language.equals("fa");

	}



}
