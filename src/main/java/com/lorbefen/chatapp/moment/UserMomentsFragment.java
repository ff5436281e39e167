/*
 * Shows one user's moments. onViewCreated reads the username from the host intent and builds a
 * feed from the saved filter. onNavigatedTo sets up the shared action bar, shows the overlay and
 * loads from scratch. getMoments parses each page of JSON into a MomentsList, appends it to the
 * adapter, and shows an empty message when nothing is loaded. Clicks are filtered by tag, because
 * the action bar buttons and the moment dialog avatars also route here.
 */
package com.lorbefen.chatapp.moment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toast;

import com.lorbefen.chatapp.ChatApp;
import com.lorbefen.chatapp.base.CustomFutureCallBack;
import com.lorbefen.chatapp.contacts.ProfileActivity;
import com.lorbefen.chatapp.model.Moment;
import com.lorbefen.chatapp.model.MomentsList;
import com.lorbefen.chatapp.preferences.MomentPreferences;
import com.lorbefen.chatapp.service.Feed;
import com.lorbefen.chatapp.service.JsonPaths;
import com.guiang.chatapp.china.R;
import com.nebhale.jsonpath.JsonPath;

/**
 * The moments grid of one user, the one in the host activity's extra "username". On the signed-in
 * user's own moments the add button posts a new one.
 */
public class UserMomentsFragment extends BaseMomentsFragment {
    private String username;
    private Feed.MomentsFeed momentsFeed;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read from the host activity's intent, so this fragment's username always follows the
        // activity's extra.
        username = getActivity().getIntent().getStringExtra("username");
        // Starts with the saved filter; getMoments replaces the preferences on every reload.
        momentsFeed = new Feed.MomentsFeed(getBaseActivity(), Feed.PAGE_SIZE_DEFAULT, new MomentPreferences(getActivity()));
    }

    public String getUsername() {
        return username;
    }

    private boolean isMyMoments() {
        // Decides whether the add button is offered, by comparing with the signed-in user.
        return username.equals(ChatApp.getApp().getSignedInUser().getUsername());
    }

    @Override
    public void onNavigatedTo() {
        super.onNavigatedTo();
        getBaseActivity().setActionBarLeft1(null);
        getBaseActivity().setActionBarLeft2(null);
        getBaseActivity().setActionBarRight1(getString(R.string.icon_filter));
        // The add icon is given only on the signed-in user's own grid; any other user's grid gets
        // null there.
        getBaseActivity().setActionBarRight2(isMyMoments() ? getString(R.string.icon_add) : null);

        showProgressOverlay("Retrieving Moments...");
        // Passing true resets the feed and its queries before the first page is fetched.
        getMoments(true, 0);
    }

    /**
     * The pages have the feed's size, so limit is not used. A reload from scratch reads the saved
     * filter again and narrows it to this user.
     */
    @Override
    public void getMoments(final boolean clearContainer, int limit) {
        if (clearContainer) {
            // A fresh MomentPreferences picks up what the filter dialog last saved.
            momentsFeed.setPreferences(new MomentPreferences(getActivity()));
            // The user type and username are put after the filter is read, so this grid stays
            // narrowed to one user whatever the filter holds.
            momentsFeed.getUrlQueries().put("type", "user");
            momentsFeed.getUrlQueries().put("username", username);
            // Only a reload resets the feed; otherwise getFeed goes on from where the feed stands.
            momentsFeed.reset();
        }
        momentsFeed.getFeed(new CustomFutureCallBack() {
            @Override
            public void onSuccess(String result) {
                MomentsList moments = JsonPath.compile(JsonPaths.JSONPATH_MOMENTS).read(result, MomentsList.class);
                // Records the size of this batch only, not the total shown.
                addedMomentsCount = moments.size();
                if (clearContainer) {
                    // The old tiles are cleared only once the new page arrives, so a failed reload
                    // keeps the previous grid visible.
                    getMomentsAdapter().clear();
                }
                getMomentsAdapter().append(moments);
                getMomentsAdapter().notifyDataSetChanged();
                // This checks the adapter's total, not the batch. An empty later page with 18
                // moments already shown keeps the grid and hides the message.
                if (getMomentsAdapter().getCount() == 0) {
                    showEmpty(getString(R.string.moments_empty));
                } else {
                    hideEmpty();
                }
            }

            @Override
            public void onFail(String message) {
                Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPostExecute() {
                // Runs after both success and failure, so the overlay from onNavigatedTo or a post
                // always goes away.
                hideProgressOverlay();
            }
        });
    }

    @Override
    public int getMyMomentsCount() {
        // Counts only the loaded moments whose author is the signed-in user. For example, on their
        // own grid with 12 loaded this returns 12; on another user's grid it is normally 0.
        int count = 0;
        for (Moment moment : getMomentsAdapter().getMomentsList()) {
            if (moment.getUsername().equals(ChatApp.getApp().getSignedInUser().getUsername())) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void onClick(View v) {
        // Action bar buttons are shared, so the tag decides whether the click belongs to this
        // fragment.
        if (v.getTag(R.string.tag_fragment) == this) {
            switch (v.getId()) {
                case R.id.actionBtnRight1:
                    getMomentsFilter().show();
                    break;
                case R.id.actionBtnRight2:
                    openImageChooser();
                    break;
            }
        }

        // A commenter's avatar in the moment dialog opens that user's profile.
        if (v.getId() == R.id.imgAvatar && v.getTag(R.string.tag_username) != null) {
            Intent i = new Intent(getActivity().getApplicationContext(), ProfileActivity.class);
            i.putExtra("username", (String) v.getTag(R.string.tag_username));
            getBaseActivity().startActivity(i, true);
        }
    }
}
