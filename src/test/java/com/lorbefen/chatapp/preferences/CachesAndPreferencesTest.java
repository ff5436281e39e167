/*
 * Robolectric tests for the file-backed caches (chats, contacts, moments) and for the key-value
 * preferences (settings, moment filters). Each check writes through one instance, saves, then
 * builds a new instance on the same application context, which proves the data came from storage
 * and not from memory. Cached lists are compared through their Gson JSON, so every serialized
 * field counts without relying on equals in the model classes. Preferences are checked for their
 * defaults, for staying in memory until save(), and for remove() and removeAll().
 */
package com.lorbefen.chatapp.preferences;

import android.content.Context;

import com.google.gson.Gson;
import com.lorbefen.chatapp.model.Chat;
import com.lorbefen.chatapp.model.ChatsList;
import com.lorbefen.chatapp.model.Moment;
import com.lorbefen.chatapp.model.MomentsList;
import com.lorbefen.chatapp.model.User;
import com.lorbefen.chatapp.model.UsersList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Job 4: the caches and preferences the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class CachesAndPreferencesTest {
    /**
     * The one application context that every cache and preference in these tests is built on, so
     * they share the same files.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void savedCachesAreReadBackByANewInstance() {
        // Before anything is saved, the chats cache reads back as an empty list rather than null.
        assertEquals(0, new ChatsCache(context, ChatsCache.FILENAME_CHATS_CACHE).getCacheChats().size());

        User alice = new User();
        alice.setUsername("alice");
        alice.setUnread(2);
        Chat chat = new Chat();
        chat.setChatId(7);
        chat.setSubject("Lunch");
        chat.setParticipants(new UsersList());
        chat.getParticipants().add(alice);
        ChatsList chats = new ChatsList();
        chats.add(chat);
        ChatsCache chatsCache = new ChatsCache(context, ChatsCache.FILENAME_CHATS_CACHE);
        chatsCache.setCacheChats(chats);
        chatsCache.save();

        ChatsList read = new ChatsCache(context, ChatsCache.FILENAME_CHATS_CACHE).getCacheChats();
        assertEquals(new Gson().toJson(chats), new Gson().toJson(read));
        // countUnread gives alice's count of 2 from setUnread(2), so per-participant fields
        // survive the file round trip.
        assertEquals(2, read.countUnread(alice));
        // The club chats live in a file of their own.
        assertEquals(0, new ChatsCache(context, ChatsCache.FILENAME_CLUB_CHATS_CACHE).getCacheChats().size());

        Moment moment = new Moment();
        moment.setMomentId(3);
        moment.setUsername("bob");
        MomentsList moments = new MomentsList();
        moments.add(moment);
        MomentsCache momentsCache = new MomentsCache(context);
        momentsCache.setCacheMoments(moments);
        momentsCache.save();
        assertEquals(new Gson().toJson(moments), new Gson().toJson(new MomentsCache(context).getCacheMoments()));
    }

    @Test
    public void aCacheSavedBeforeAnyLoadReadsBackAsAnEmptyList() {
        // Each cache is saved without ever being loaded or filled; the new instances below must
        // still read back a list that can be used.
        new ChatsCache(context, ChatsCache.FILENAME_CHATS_CACHE).save();
        new ContactsCache(context, ContactsCache.FILENAME_CONTACTS_CACHE).save();
        new MomentsCache(context).save();

        ChatsCache chats = new ChatsCache(context, ChatsCache.FILENAME_CHATS_CACHE);
        chats.addChat(new Chat());
        // addChat on the reloaded cache gives size 1, so the list read back is empty and accepts
        // additions.
        assertEquals(1, chats.getCacheChats().size());
        ContactsCache contacts = new ContactsCache(context, ContactsCache.FILENAME_CONTACTS_CACHE);
        contacts.appendContacts(new UsersList());
        // Appending an empty UsersList leaves the contacts at 0.
        assertEquals(0, contacts.getCacheContacts().size());
        MomentsCache moments = new MomentsCache(context);
        moments.setCacheMoments(new MomentsList());
        assertEquals(0, moments.getCacheMoments().size());
    }

    @Test
    public void preferencesFallBackToDefaultsAndReadBackWhatWasSaved() {
        SettingsPreferences settings = new SettingsPreferences(context);
        // The defaults: no token, freeway use "false", freeway interval "10", and a moment maximum
        // distance of "2500".
        assertNull(settings.getPreference(SettingsPreferences.SETTINGS_KEY_TOKEN));
        assertEquals("false", settings.getPreference(SettingsPreferences.SETTINGS_KEY_FREEWAY_USE));
        assertEquals("10", settings.getPreference(SettingsPreferences.SETTINGS_KEY_FREEWAY_INTERVAL));
        assertEquals("2500", new MomentPreferences(context).getPreference(MomentPreferences.FILTER_KEY_MAX_DISTANCE));

        settings.setPreference(SettingsPreferences.SETTINGS_KEY_TOKEN, "t1");
        settings.setPreference(SettingsPreferences.SETTINGS_KEY_FREEWAY_INTERVAL, "30");
        // setPreference changes only this instance, so a new instance still reads no token until
        // save() is called.
        assertNull("kept in memory until saved", new SettingsPreferences(context).getPreference(SettingsPreferences.SETTINGS_KEY_TOKEN));
        settings.save();
        MomentPreferences moments = new MomentPreferences(context);
        moments.setPreference(MomentPreferences.FILTER_KEY_MAX_DISTANCE, MomentPreferences.FILTER_KEY_MAX_DISTANCE_10);
        moments.save();

        SettingsPreferences read = new SettingsPreferences(context);
        assertEquals("t1", read.getPreference(SettingsPreferences.SETTINGS_KEY_TOKEN));
        assertEquals("30", read.getPreference(SettingsPreferences.SETTINGS_KEY_FREEWAY_INTERVAL));
        // FILTER_KEY_MAX_DISTANCE_10 is stored as "10" and read back by a new MomentPreferences.
        assertEquals("10", new MomentPreferences(context).getPreference(MomentPreferences.FILTER_KEY_MAX_DISTANCE));

        // remove() persists without a call to save(): a new instance no longer sees "30" and falls
        // back to the default "10".
        read.remove(SettingsPreferences.SETTINGS_KEY_FREEWAY_INTERVAL);
        assertEquals("10", new SettingsPreferences(context).getPreference(SettingsPreferences.SETTINGS_KEY_FREEWAY_INTERVAL));
        // All preferences share one file: removeAll clears them all.
        Preferences.removeAll(context);
        assertNull(new SettingsPreferences(context).getPreference(SettingsPreferences.SETTINGS_KEY_TOKEN));
        assertEquals("2500", new MomentPreferences(context).getPreference(MomentPreferences.FILTER_KEY_MAX_DISTANCE));
    }
}
