/*
 * Hosts the club profile fragment from its layout and asks it to load the club whose id arrives in
 * the intent. The static field refers to this activity only while it is resumed. Push launches
 * marked "gcm" record the app open time when no home screen exists.
 */
package com.lorbefen.chatapp.club;

import android.os.Bundle;

import com.lorbefen.chatapp.ChatApp;
import com.lorbefen.chatapp.base.BaseActivity;
import com.lorbefen.chatapp.home.HomeActivity;
import com.guiang.chatapp.china.R;

/**
 * A club's profile, opened on the extra "clubId" (for example from an invitation push).
 */
public class ClubProfileActivity extends BaseActivity {
    private ClubProfileFragment clubProfileFragment;
    /**
     * The club profile that is currently resumed, or null; cleared in onPause, as in
     * ChatDetailsActivity.
     */
    private static ClubProfileActivity foregroundClubProfile;

    public static ClubProfileActivity getForegroundClubProfile() {
        return foregroundClubProfile;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_club_profile);

        // HomeActivity stores the open time itself when created, so this only covers push launches
        // with no home screen.
        if (getIntent().getBooleanExtra("gcm", false) && HomeActivity.getHomeActivity() == null) {
            ChatApp.getApp().storeAppOpenTime();
        }

        clubProfileFragment = (ClubProfileFragment)getSupportFragmentManager().findFragmentById(R.id.fragmentClubProfile);
        // A missing "clubId" extra falls back to 0, which is requested as is.
        clubProfileFragment.refreshClub(getIntent().getIntExtra("clubId", 0));
    }

    @Override
    protected void onResume() {
        super.onResume();
        foregroundClubProfile = this;
    }

    @Override
    protected void onPause() {
        foregroundClubProfile = null;
        super.onPause();
    }

    public ClubProfileFragment getClubProfileFragment() {
        return clubProfileFragment;
    }
}
