package com.lorbefen.chatapp.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A dimmed cover with a spinner and a message, shown over a screen while it waits for the server.
 */
public class ProgressOverlay extends LinearLayout {

    private TextView txtProgressMessage;

    /**
     * The only constructor, the one used when the view is inflated from a layout.
     */
    public ProgressOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Black at alpha 0x99, 153 of 255 (about 60%), so the screen shows through dimmed.
        setBackgroundColor(0x99000000);
        addView(new ProgressBar(context));
        txtProgressMessage = new TextView(context);
        txtProgressMessage.setTextColor(Color.WHITE);
        addView(txtProgressMessage);
    }

    /**
     * The message can change while the overlay is shown.
     */
    public void setProgressMessage(String message) {
        txtProgressMessage.setText(message);
    }
}
