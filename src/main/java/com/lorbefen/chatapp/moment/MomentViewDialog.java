package com.lorbefen.chatapp.moment;

import android.app.Dialog;

import com.lorbefen.chatapp.model.Moment;

// SHELL (lead): compile-only placeholder, to be replaced by the real class.
public class MomentViewDialog {
    public MomentViewDialog(BaseMomentsFragment fragment) { }
    public Dialog getDialog() { return null; }
    public void setMoment(Moment moment) { }
    public void show() { }
}
