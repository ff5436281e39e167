/*
 * Hosts the comments fragment declared in its layout, hands it the chat decoded from the intent's
 * JSON extra and starts the first load. A static field points at this instance between onResume
 * and onPause, so other code can reach the resumed screen and its fragment through the two
 * getters. Launches flagged by the "gcm" extra record the app open time when no home screen
 * exists.
 */
package com.lorbefen.chatapp.club;

import android.os.Bundle;

import com.lorbefen.chatapp.ChatApp;
import com.lorbefen.chatapp.base.BaseActivity;
import com.lorbefen.chatapp.home.HomeActivity;
import com.lorbefen.chatapp.model.Chat;
import com.google.gson.Gson;
import com.guiang.chatapp.china.R;

/**
 * The comments of a club discussion (a club chat), opened on the extra "chat" (a Chat as JSON).
 */
public class ClubDiscussionCommentsActivity extends BaseActivity {
    private ClubDiscussionCommentsFragment clubDiscussionCommentsFragment;
    /**
     * The discussion that is currently resumed, or null; cleared in onPause, as in
     * ChatDetailsActivity.
     */
    private static ClubDiscussionCommentsActivity foregroundClubDiscussionComments;

    public static ClubDiscussionCommentsActivity getForegroundClubDiscussionComments() {
        return foregroundClubDiscussionComments;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_club_discussion_comments);

        // HomeActivity stores the open time in its own onCreate, so this covers only push launches
        // where no home screen has been created.
        if (getIntent().getBooleanExtra("gcm", false) && HomeActivity.getHomeActivity() == null) {
            ChatApp.getApp().storeAppOpenTime();
        }

        // The fragment exists only once setContentView has inflated the layout. setChat must come
        // before getMessages, because it builds the feed that getMessages uses.
        clubDiscussionCommentsFragment = (ClubDiscussionCommentsFragment)getSupportFragmentManager().findFragmentById(R.id.fragmentClubDiscussionComments);
        clubDiscussionCommentsFragment.setChat(new Gson().fromJson(getIntent().getStringExtra("chat"), Chat.class));
        clubDiscussionCommentsFragment.getMessages(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        foregroundClubDiscussionComments = this;
    }

    @Override
    protected void onPause() {
        foregroundClubDiscussionComments = null;
        super.onPause();
    }

    public ClubDiscussionCommentsFragment getClubDiscussionCommentsFragment() {
        return clubDiscussionCommentsFragment;
    }
}
