/*
 * Stand-in for the phone maker's framework switch, com.oppo.widget.OppoSwitch, which no registry serves:
 * a plain Switch with the constructor that layout inflation needs.
 */
package com.oppo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class OppoSwitch extends Switch {
    public OppoSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
