package com.dallavan.host;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Stand-in for Android's text toasts under Robolectric, whose toasts have no view. On a phone an
 * app below targetSdkVersion 30 gets a text toast with its own view (Toast.getView() is not
 * null), which the app restyles. Keeps Robolectric's record of shown toasts. Registered in
 * robolectric.properties.
 */
@Implements(Toast.class)
public class ViewToast extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        // A bare TextView, not Android's inflated toast layout around one.
        TextView view = new TextView(context);
        view.setText(text);
        toast.setView(view);
        return toast;
    }

    @Implementation
    protected static Toast makeText(Context context, int resId, int duration) {
        return makeText(context, context.getResources().getText(resId), duration);
    }
}
