package com.lorbefen.chatapp.home;

import android.os.Bundle;
import android.widget.TextView;

import com.guiang.chatapp.china.R;
import com.lorbefen.chatapp.ChatApp;
import com.lorbefen.chatapp.base.BaseActivity;

/**
 * The launcher screen: the chats of the signed-in user under the shared action bar, with the
 * number of unread chat messages.
 */
public class HomeActivity extends BaseActivity {

    /**
     * This is the most recently created instance. Other screens treat null here as the app not
     * being open when they are launched from a push.
     */
    private static HomeActivity homeActivity;

    public static HomeActivity getHomeActivity() {
        return homeActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        homeActivity = this;
        setContentView(R.layout.activity_home);
        setTitle(R.string.appname_chatapp);
        // This also runs each time the activity is recreated.
        ChatApp.getApp().storeAppOpenTime();
        // Added after setContentView, so the fragment finds the action bar buttons it sets up.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.containerChats, new ChatsFragment()).commit();
        }
    }

    @Override
    protected void onDestroy() {
        // Only the instance that is stored clears it. An older instance destroyed after a newer
        // one was created leaves the newer one in place.
        if (homeActivity == this) {
            homeActivity = null;
        }
        super.onDestroy();
    }

    /**
     * The count is filled into the home_unread_chats format string.
     */
    public void setUnreadChat(int count) {
        ((TextView) findViewById(R.id.txtUnreadChats)).setText(getString(R.string.home_unread_chats, count));
    }
}
