/*
 * Stand-in for the phone maker's framework preference, com.oppo.preference.OppoSwitchPreference, which no
 * registry serves: a plain SwitchPreference with the constructor that preference inflation needs.
 */
package com.oppo.preference;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;

public class OppoSwitchPreference extends SwitchPreference {
    public OppoSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
