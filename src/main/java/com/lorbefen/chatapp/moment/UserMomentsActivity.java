package com.lorbefen.chatapp.moment;

import com.lorbefen.chatapp.base.BaseActivity;

// SHELL (lead): compile-only placeholder, to be replaced by the real class.
public class UserMomentsActivity extends BaseActivity {
    public static class UserMomentsFragment extends BaseMomentsFragment {
        public String getUsername() { return null; }
        @Override public void getMoments(boolean clearContainer, int limit) { }
        @Override public int getMyMomentsCount() { return 0; }
        @Override public void onClick(android.view.View v) { }
    }
    public UserMomentsFragment userMomentsFragment;
    public static UserMomentsActivity getForegroundUserMoments() { return null; }
    public void setMomentId(int momentId) { }
}
