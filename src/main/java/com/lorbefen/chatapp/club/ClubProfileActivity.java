package com.lorbefen.chatapp.club;

import android.view.View;

import com.lorbefen.chatapp.base.BaseActivity;
import com.lorbefen.chatapp.base.BaseFragment;
import com.lorbefen.chatapp.model.Club;

// SHELL (lead): compile-only placeholder, to be replaced by the real class.
public class ClubProfileActivity extends BaseActivity {
    public static class ClubProfileFragment extends BaseFragment {
        public Club getClub() { return null; }
        public void refreshClub(int clubId) { }
        @Override public void onClick(View v) { }
    }
    public static ClubProfileActivity getForegroundClubProfile() { return null; }
    public ClubProfileFragment getClubProfileFragment() { return null; }
}
