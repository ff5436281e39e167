package com.lorbefen.chatapp.moment;

import com.lorbefen.chatapp.base.BaseFragment;
import com.lorbefen.chatapp.utils.ImageFileWrapper;

// SHELL (lead): compile-only placeholder, to be replaced by the real class.
public class PostMomentDialog {
    public PostMomentDialog(BaseFragment fragment, ImageFileWrapper image) { }
    public void show() { }
}
