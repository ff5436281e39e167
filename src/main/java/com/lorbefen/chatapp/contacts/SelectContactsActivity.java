/*
 * Lets the user check contacts in a multiple-choice list and returns them as JSON. onCreate shows
 * the cached contacts at once, then reloads the first server page, which replaces both the list
 * and the cache. Later pages are appended as the list is scrolled to its end. contacts and
 * contactsAdapter grow in step, so one list position indexes both, and getCheckedUsers maps
 * checked positions back to User objects.
 */
package com.lorbefen.chatapp.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.lorbefen.chatapp.base.BaseActivity;
import com.lorbefen.chatapp.base.CustomFutureCallBack;
import com.lorbefen.chatapp.model.User;
import com.lorbefen.chatapp.model.UsersList;
import com.lorbefen.chatapp.preferences.ContactsCache;
import com.lorbefen.chatapp.service.Feed;
import com.lorbefen.chatapp.service.JsonPaths;
import com.google.gson.Gson;
import com.guiang.chatapp.china.R;
import com.nebhale.jsonpath.JsonPath;

/**
 * The signed-in user's contacts, cached ones first, then the server's; the checked ones go back
 * to the caller as the JSON UsersList extra "users".
 */
public class SelectContactsActivity extends BaseActivity {
    private ListView lstContacts;
    private ArrayAdapter<String> contactsAdapter;
    /**
     * Users in list order; index i is the User behind adapter row i.
     */
    private UsersList contacts = new UsersList();
    private ContactsCache contactsCache;
    private Feed.ContactsFeed contactsFeed;
    /**
     * Size of the last server page. It stays 0 until the first reply, so cached rows never trigger
     * paging.
     */
    private int addedContactsCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_contacts);
        setTitle(getString(R.string.select_contacts_title));
        setActionBarLeft1(null);
        setActionBarLeft2(null);
        setActionBarRight1(null);
        setActionBarRight2(getString(R.string.icon_check));

        lstContacts = (ListView) findViewById(R.id.lstContacts);
        contactsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice);
        lstContacts.setAdapter(contactsAdapter);
        // Scrolling to the last contact loads the next page, if the last one was full.
        lstContacts.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example with a page size of 20: a first page of 20 lets scrolling to the end
                // fetch page two. A second page of 7 sets the count to 7 and stops further loads.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                        && addedContactsCount >= contactsFeed.getPageSize()) {
                    getContacts(false);
                }
            }
        });

        contactsCache = new ContactsCache(getApplicationContext(), ContactsCache.FILENAME_CONTACTS_CACHE);
        contactsFeed = new Feed.ContactsFeed(this, Feed.PAGE_SIZE_DEFAULT);
        setContacts(contactsCache.getCacheContacts(), true);
        // The overlay appears only when the cache had nothing to display; onPostExecute hides it.
        if (contacts.isEmpty()) {
            showProgressOverlay("Retrieving Contacts...");
        }
        getContacts(true);
    }

    public void getContacts(final boolean reset) {
        if (reset) {
            contactsFeed.reset();
        }
        contactsFeed.getFeed(new CustomFutureCallBack() {
            @Override
            public void onSuccess(String result) {
                UsersList page = JsonPath.compile(JsonPaths.JSONPATH_CONTACTS).read(result, UsersList.class);
                addedContactsCount = page.size();
                if (reset) {
                    // Only a reset load writes the cache, and it writes that first page.
                    contactsCache.setCacheContacts(page);
                    contactsCache.save();
                }
                setContacts(page, reset);
            }

            @Override
            public void onFail(String message) {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPostExecute() {
                hideProgressOverlay();
            }
        });
    }

    /**
     * Shows the users (in place of the shown ones on reset); the checked usernames stay checked.
     */
    private void setContacts(UsersList users, boolean reset) {
        // Checked users are collected before a reset clears the choices, so they can be rechecked
        // once the rows are rebuilt.
        UsersList checked = getCheckedUsers();
        if (reset) {
            contacts.clear();
            contactsAdapter.clear();
            lstContacts.clearChoices();
        }
        for (User u : users) {
            contacts.add(u);
            // Rows read "Name (username)", or just the username when the name is null or empty.
            // For example, Sam and sam1 give "Sam (sam1)".
            contactsAdapter.add(u.getName() == null || u.getName().isEmpty() ? u.getUsername() : String.format("%s (%s)", u.getName(), u.getUsername()));
            // contacts.size() - 1 is the position just added, which matches the adapter row
            // appended above.
            lstContacts.setItemChecked(contacts.size() - 1, checked.hasUser(u));
        }
    }

    private UsersList getCheckedUsers() {
        UsersList checked = new UsersList();
        SparseBooleanArray positions = lstContacts.getCheckedItemPositions();
        for (int i = 0; i < contacts.size(); i++) {
            // ListView returns null positions when it has no choice mode, and then nothing counts
            // as checked.
            if (positions != null && positions.get(i)) {
                checked.add(contacts.get(i));
            }
        }
        return checked;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // This right action button carries the check icon set in onCreate.
        if (v.getId() == R.id.actionBtnRight2) {
            Intent data = new Intent();
            data.putExtra("users", new Gson().toJson(getCheckedUsers()));
            setResult(RESULT_OK, data);
            finish(true);
        }
    }
}
