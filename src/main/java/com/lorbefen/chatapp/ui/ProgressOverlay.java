package com.lorbefen.chatapp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

// SHELL (lead): compile-only placeholder, to be replaced by the real class.
public class ProgressOverlay extends LinearLayout {
    public ProgressOverlay(Context context, AttributeSet attrs) { super(context, attrs); }
    public void setProgressMessage(String message) { }
}
