package com.lorbefen.chatapp;

import com.app.context.ApplicationContextHolder;
import com.lorbefen.chatapp.model.User;

// SHELL (lead): compile-only placeholder, to be replaced by the real class.
public class ChatApp extends ApplicationContextHolder {
    private static ChatApp app;
    public boolean freewayUse;
    public int freewayInitialized;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
    }

    public static ChatApp getApp() { return app; }
    public static boolean isRunning() { return false; }
    public String getToken() { return null; }
    public User getUser_2() { return null; }
    public void storeAppOpenTime() { }
    public int getAppnotificationIconResID() { return 0; }
    public void freewayInitialize() { }
}
