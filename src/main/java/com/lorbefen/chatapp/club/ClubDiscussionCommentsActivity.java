package com.lorbefen.chatapp.club;

import android.view.View;

import com.lorbefen.chatapp.base.BaseActivity;
import com.lorbefen.chatapp.base.BaseFragment;
import com.lorbefen.chatapp.model.Chat;

// SHELL (lead): compile-only placeholder, to be replaced by the real class.
public class ClubDiscussionCommentsActivity extends BaseActivity {
    public static class ClubDiscussionCommentsFragment extends BaseFragment {
        public Chat getChat() { return null; }
        public void getMessages(boolean reset) { }
        @Override public void onClick(View v) { }
    }
    public static ClubDiscussionCommentsActivity getForegroundClubDiscussionComments() { return null; }
    public ClubDiscussionCommentsFragment getClubDiscussionCommentsFragment() { return null; }
}
