package com.dallavan.musicplayer.view;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

/**
 * The on/off switch of the app's dialogs; a CompoundButton through SwitchCompat.
 */
public class MySwitch extends SwitchCompat {

    public MySwitch(Context context) {
        super(context);
    }

    /**
     * Lets layouts inflate the switch with XML attributes.
     */
    public MySwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
