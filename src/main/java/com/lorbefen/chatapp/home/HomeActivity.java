package com.lorbefen.chatapp.home;

import com.lorbefen.chatapp.base.BaseActivity;

// SHELL (lead): compile-only placeholder, to be replaced by the real class.
public class HomeActivity extends BaseActivity {
    public static HomeActivity getHomeActivity() { return null; }
    public void setUnreadChat(int count) { }
}
