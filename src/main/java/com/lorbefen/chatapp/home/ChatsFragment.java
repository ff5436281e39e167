/*
 * Shows the signed-in user's chats in a paged list, first filled from a file cache and then
 * refreshed from the server through a ChatsFeed. getChats is the single loading path: a reset call
 * resets the feed, replaces and saves the cache, and clears the adapter before appending, while
 * non-reset calls append further pages as the list nears its end. Item taps open chat details,
 * long presses confirm and delete a chat, and action bar buttons refresh or pick contacts for a
 * new chat. Returning from chat details forces a reset reload, and the fragment registers itself
 * as the active instance while resumed.
 */
package com.lorbefen.chatapp.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lorbefen.chatapp.ChatApp;
import com.lorbefen.chatapp.base.ConfirmationMaterialDialogBuilder;
import com.lorbefen.chatapp.base.CustomFutureCallBack;
import com.lorbefen.chatapp.base.NavigationFragment;
import com.lorbefen.chatapp.base.OnEndReachedListener;
import com.lorbefen.chatapp.chat.ChatDetailsActivity;
import com.lorbefen.chatapp.chat.ChatsAdapter;
import com.lorbefen.chatapp.contacts.ProfileActivity;
import com.lorbefen.chatapp.contacts.SelectContactsActivity;
import com.lorbefen.chatapp.model.Chat;
import com.lorbefen.chatapp.model.ChatsList;
import com.lorbefen.chatapp.model.UsersList;
import com.lorbefen.chatapp.preferences.ChatsCache;
import com.lorbefen.chatapp.service.Feed;
import com.lorbefen.chatapp.service.JsonPaths;
import com.lorbefen.chatapp.service.Service;
import com.lorbefen.chatapp.utils.Utils;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.gson.Gson;
import com.guiang.chatapp.china.R;
import com.nebhale.jsonpath.JsonPath;

public class ChatsFragment extends NavigationFragment
{
    /**
     * Request codes that let onActivityResult tell returns from chat details and from contact
     * selection apart.
     */
    public static final int REQUEST_CHAT_DETAILS = 300;
    public static final int REQUEST_SELECT_CONTACTS = 301;

    /**
     * Makes onNavigatedTo run automatically only on the first onViewCreated, not when the view is
     * recreated.
     */
    private boolean first = true;
    private ListView lstChats;
    private ChatsAdapter chatsAdapter;
    private Feed.ChatsFeed chatsFeed;
    private ChatsCache chatsCache;
    /**
     * Size of the last page parsed by getChats; zero stops further paging.
     */
    private int addedChatsCount;

    /******************************************************************
     *                         Activity Cycle
     *****************************************************************/

    // Instance of active chats fragment.
    private static ChatsFragment activeChatsFragment;

  
    // Retrieve instance of active chats fragment.
    
    public static ChatsFragment getActiveChatsFragment()
    {
        // Null while no chats fragment is resumed, since onPause clears it.
        return activeChatsFragment;
    }

  
    // Set active chats fragment.
    
    public static void setActiveChatsFragment(ChatsFragment activeChatsFragment)
    {
        ChatsFragment.activeChatsFragment = activeChatsFragment;
    }

    // On create view.


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_chats, container, false);
    }

  
    // On view created.
   
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Set up here because the views need the inflated layout.
        lstChats = (ListView) getView().findViewById(R.id.lstChats);
        this.chatsAdapter = new ChatsAdapter(this);
        this.lstChats.setAdapter(this.chatsAdapter);

        // Set list view listeners.
        lstChats.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Chat c = chatsAdapter.getChatsList().get(position);
                Intent i = new Intent(getBaseActivity().getApplicationContext(), ChatDetailsActivity.class);
                // The chat travels to ChatDetailsActivity as a Gson JSON string under the extra
                // "chat".
                i.putExtra("chat", new Gson().toJson(c));
                getBaseActivity().startActivityForResult(i, REQUEST_CHAT_DETAILS, true);
            }
        });

        lstChats.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                Chat c = chatsAdapter.getChatsList().get(position);
                deleteChat(c, position);
                // Returning true consumes the long press so no item click fires with it.
                return true;
            }
        });

        // Set adapter listeners.
        chatsAdapter.addOnEndReachedListener(new OnEndReachedListener(Feed.PAGE_SIZE_DEFAULT)
        {
            @Override
            public void onEndReached()
            {
                // don't call getChats if we haven't added any since there are no more chats to retrieve
                if(addedChatsCount > 0)
                    getChats(false);
            }
        });

        // Create chats feed.
        chatsFeed = new Feed.ChatsFeed(getBaseActivity(), Feed.PAGE_SIZE_DEFAULT);

        // Create chat cache.
        chatsCache = new ChatsCache(getActivity().getApplicationContext(), ChatsCache.FILENAME_CHATS_CACHE);

        // Perform on navigation to on first time fragment is created.
        if (first)
        {
            first = false;
            onNavigatedTo();
        }
    }


    public void deleteChat(final Chat chat, final int position)
    {
        // Only the positive button starts the delete request; the position argument is not used to
        // remove the item.
        MaterialDialog m = new ConfirmationMaterialDialogBuilder(this.getActivity())
                .content("Delete chat?")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // onPostExecute hides this overlay again.
                        showProgressOverlay("Deleting Chat...");
                        Service.DeleteChatService deleteChatService = new Service.DeleteChatService(getBaseActivity(), chat.getChatId());
                        deleteChatService.execute(new CustomFutureCallBack() {
                            @Override
                            public void onSuccess(String result) {
                                // Removes by the chat's id, since the list may have been refreshed,
                                // paged or cleared while the request ran.
                                chatsAdapter.getChatsList().remove(chatsAdapter.getChatsList().findChat(chat.getChatId()));
                                chatsAdapter.notifyDataSetChanged();
                                // The cached list is edited the same way and saved, so the chat
                                // stays gone the next time the cache is loaded.
                                chatsCache.getCacheChats().remove(chatsCache.getCacheChats().findChat(chat.getChatId()));
                                chatsCache.save();
                            }

                            @Override
                            public void onFail(String message) {
                                // The service's message is shown as is, and the adapter and cache
                                // stay unchanged.
                                Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onPostExecute() {
                                hideProgressOverlay();
                            }
                        });
                    }
                }) .build();
        m.show();
    }
    /******************************************************************
     *                            Feed
     *****************************************************************/

    public Feed.ChatsFeed getChatsFeed()
    {
        return this.chatsFeed;
    }


    /******************************************************************
     *                            Events
     *****************************************************************/

    @Override
    public void onClick(View v)
    {
        // Action bar buttons are shared, so only clicks tagged with this fragment refresh or add
        // here; the avatar switch below runs for any view.
        if (v.getTag(R.string.tag_fragment) == this)
        {
            switch (v.getId())
            {
                case R.id.actionBtnLeft1:

                    // Refresh.
                    getChatsFeed().cancel();
                    showProgressOverlay("Retrieving Chats...");
                    getChats(true);
                    break;
                case R.id.actionBtnRight2:

                    // The picked users come back through onActivityResult with
                    // REQUEST_SELECT_CONTACTS.
                    Intent i = new Intent(getActivity().getApplicationContext(), SelectContactsActivity.class);
                    getBaseActivity().startActivityForResult(i, REQUEST_SELECT_CONTACTS, true);
                    break;
            }
        }

        switch (v.getId())
        {
            // Avatar image click
            case R.id.imgAvatar:
                // Avatar views carry the username as a tag; without one the click does nothing.
                Object usernameObj = v.getTag(R.string.tag_username);
                if (usernameObj != null)
                {
                    Intent i = new Intent(getActivity().getApplicationContext(), ProfileActivity.class);
                    i.putExtra("username", (String) usernameObj);
                    getBaseActivity().startActivity(i, true);

                    // Track event.
                    EasyTracker tracker = EasyTracker.getInstance(getBaseActivity());
                    // Records a Chats/UserProfile analytics event.
                    tracker.send(MapBuilder
                            .createEvent("Chats", "UserProfile", null, null).build());
                }
                break;
            default:
                break;
        }
    }

    
    // On resume.
    
    @Override
    public void onResume()
    {
        super.onResume();

        // Update active chats fragment.
        setActiveChatsFragment(this);
    }

  
    // On pause.
   
    @Override
    public void onPause()
    {
        // Update active chats fragment.
        setActiveChatsFragment(null);

        super.onPause();
    }

  
    // On Activity Result.
  
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Reloads for any resultCode, including a canceled return.
        if (requestCode == REQUEST_CHAT_DETAILS)
        {
            // Force refresh after returning from Chat Details page.
            getChats(true);
        }
        else if (requestCode == REQUEST_SELECT_CONTACTS)
        {
            // A canceled contact pick does nothing.
            if (resultCode == Activity.RESULT_OK)
            {
                // Retrieve list of users from intent data.
                String userListStr = data.getStringExtra("users");
                // The selected users arrive as a Gson JSON string under the extra "users".
                UsersList participants = new Gson().fromJson(userListStr, UsersList.class);

                // Adding the signed-in user makes the lookup search with every member of the chat,
                // not just the picked contacts.
                participants.add(ChatApp.getApp().getSignedInUser());
                // Retrieve a new or existing chat for the list of participants.
                Chat c = Utils.findChat(getActivity().getApplicationContext(), participants, ChatsCache.FILENAME_CHATS_CACHE);

                // Go to new chat details page.
                Intent i = new Intent(getActivity().getApplicationContext(), ChatDetailsActivity.class);
                i.putExtra("chat", new Gson().toJson(c));
                getBaseActivity().startActivityForResult(i, REQUEST_CHAT_DETAILS, true);
            }
        }
    }


    /******************************************************************
     *                       Navigation Extension
     *****************************************************************/


    // When the user navigates to the chats page.
    @Override
    public void onNavigatedTo()
    {
        super.onNavigatedTo();

        // Track fragment view.
        EasyTracker tracker = EasyTracker.getInstance(getActivity());
        // "&cd" sets the screen name to this class's name for the app view hit sent next.
        tracker.set("&cd", getClass().getName());
        tracker.send(MapBuilder.createAppView().build());

        // Refresh on Left1 and add on Right2 are the buttons onClick reacts to; the other two
        // slots are cleared.
        getBaseActivity().setActionBarLeft1(getString(R.string.icon_refresh));
        getBaseActivity().setActionBarLeft2(null);
        getBaseActivity().setActionBarRight1(null);
        getBaseActivity().setActionBarRight2(getString(R.string.icon_add));

        // Populate the adapter with chats from cache.
        ChatsList cachedChats = chatsCache.getCacheChats();
        this.chatsAdapter.setChatsList(cachedChats);
        this.chatsAdapter.notifyDataSetChanged();

        // The overlay appears only when the cache was empty; otherwise cached chats stay visible
        // while the refresh runs.
        if (this.chatsAdapter.getChatsList().size() == 0)
            showProgressOverlay("Retrieving Chats...");

        // Always reloads from the server, which replaces the cached chats on success.
        getChats(true);

    }


    @Override
    public void onNavigatedFrom()
    {
        super.onNavigatedFrom();

        // The adapter is null if the view was never created.
        if(this.chatsAdapter != null)
        {
            // Emptied while away; onNavigatedTo refills it from the cache.
            this.chatsAdapter.clear();
            this.chatsAdapter.notifyDataSetChanged();
        }
    }


    /******************************************************************
     *                         Navigation Actions
     *****************************************************************/

    /**
     * Get the latest chats from the server through JSON.
     *
     * @param reset
     *  Flag to reset chats.
     */
    public void getChats(final boolean reset)
    {
        // Only reset loads call reset on the feed; end-of-list paging passes false.
        if (reset)
            getChatsFeed().reset();

        getChatsFeed().getFeed(new CustomFutureCallBack() {
            @Override
            public void onSuccess(String result) {
                // Parse the get chats response.
                final ChatsList chatsList = JsonPath.compile(JsonPaths.JSONPATH_CHATS).read(result, ChatsList.class);
                // Recorded before the adapter changes, so onEndReached sees this page's size.
                addedChatsCount = chatsList.size();
                // If reset, cache the chats into a file and clear the adapter.
                if (reset)
                {
                    // Only a reset load writes the cache, so the file holds just the chats from
                    // that first response, not pages loaded later by scrolling.
                    chatsCache.setCacheChats(chatsList);
                    chatsCache.save();
                    // Clearing here, after the response arrives, keeps the old list on screen
                    // while the request runs.
                    chatsAdapter.clear();
                }

                chatsAdapter.append(chatsList);
                chatsAdapter.notifyDataSetChanged();

                // If reset, scroll to first chat.
                if (reset)
                    lstChats.setSelection(0);

                // Set unread chats count in home page.
                HomeActivity.getHomeActivity().setUnreadChat(chatsAdapter.getChatsList().countUnread(ChatApp.getApp().getSignedInUser()));
            }

            @Override
            public void onFail(String message) {
                Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPostExecute() {

                // Hides the overlay shown by a refresh or by navigation with an empty cache.
                hideProgressOverlay();
            }
        });
    }
}
