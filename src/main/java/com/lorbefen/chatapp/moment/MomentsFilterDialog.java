package com.lorbefen.chatapp.moment;

import com.lorbefen.chatapp.base.OnApply;

// SHELL (lead): compile-only placeholder, to be replaced by the real class.
public class MomentsFilterDialog {
    public MomentsFilterDialog(BaseMomentsFragment fragment, OnApply onApply) { }
    public void savePreferences() { }
}
