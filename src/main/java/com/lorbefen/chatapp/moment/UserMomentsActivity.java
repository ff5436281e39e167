package com.lorbefen.chatapp.moment;

import android.os.Bundle;

import com.lorbefen.chatapp.ChatApp;
import com.lorbefen.chatapp.base.BaseActivity;
import com.lorbefen.chatapp.home.HomeActivity;
import com.guiang.chatapp.china.R;

/**
 * The moments of the user in the extra "username"; the extra "momentId" opens that moment.
 */
public class UserMomentsActivity extends BaseActivity {
    public UserMomentsFragment userMomentsFragment;
    /**
     * Static reference to the moments screen that is currently resumed, or null. Moment pushes
     * open their moment in it.
     */
    private static UserMomentsActivity foregroundUserMoments;

    /**
     * Null whenever no moments screen is between onResume and onPause.
     */
    public static UserMomentsActivity getForegroundUserMoments() {
        return foregroundUserMoments;
    }

    public static void setForegroundUserMoments(UserMomentsActivity foregroundUserMoments) {
        UserMomentsActivity.foregroundUserMoments = foregroundUserMoments;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_moments);

        // A launch from a push notification while no HomeActivity exists counts as an app open.
        if (getIntent().getBooleanExtra("gcm", false) && HomeActivity.getHomeActivity() == null) {
            ChatApp.getApp().storeAppOpenTime();
        }

        userMomentsFragment = (UserMomentsFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentUserMoments);
        // The title needs the username, so the fragment is read from the layout just set.
        setTitle(getString(R.string.title_user_moments, userMomentsFragment.getUsername()));
        // After setContentView, so the fragment finds the action bar buttons it sets up.
        userMomentsFragment.onNavigatedTo();

        if (getIntent().hasExtra("momentId")) {
            // Read only when the extra is present, so the default 0 is never shown.
            showMoment(getIntent().getIntExtra("momentId", 0));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on resume and cleared on pause, so the static reference only points at a resumed
        // screen.
        setForegroundUserMoments(this);
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause so no push opens a moment in a screen that is leaving.
        setForegroundUserMoments(null);
        super.onPause();
    }

    /**
     * Opens the moment with this id, as the server has it now.
     */
    public void showMoment(int momentId) {
        userMomentsFragment.showMomentDialog(momentId);
    }
}
