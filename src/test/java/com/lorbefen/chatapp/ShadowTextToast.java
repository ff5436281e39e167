package com.lorbefen.chatapp;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric's text toasts have no view. The platform gives one (a LinearLayout holding the
 * message's TextView) to apps that target SDK 29 or lower, as this app does (22); AutoSponsoringManager
 * styles that view.
 */
@Implements(Toast.class)
public class ShadowTextToast extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        // The base shadow still records the text, so ShadowToast.getTextOfLatestToast keeps
        // working.
        Toast toast = ShadowToast.makeText(context, text, duration);
        LinearLayout layout = new LinearLayout(context);
        TextView message = new TextView(context);
        message.setText(text);
        layout.addView(message);
        // Code that styles the toast gets a view to work on instead of null.
        toast.setView(layout);
        return toast;
    }
}
