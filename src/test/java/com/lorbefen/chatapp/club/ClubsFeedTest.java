/*
 * Checks which query parameters the clubs feed sends and which club names it lists for given
 * ClubsPreferences and search types. setUp starts the backend and signs alice in. search() builds
 * a feed, loads one page, waits until the feed stops working, then stores the parameters of the
 * last logged request in the shared field query. Each assertion on query must therefore follow a
 * search call. The test creates three clubs owned by different users and makes alice a member of
 * bob's club, then changes the preferences between searches.
 */
package com.lorbefen.chatapp.club;

import android.app.Application;

import com.lorbefen.chatapp.TestBackend;
import com.lorbefen.chatapp.base.DefaultFutureCallBack;
import com.lorbefen.chatapp.model.Club;
import com.lorbefen.chatapp.model.ClubsList;
import com.lorbefen.chatapp.service.Feed;
import com.lorbefen.chatapp.service.JsonPaths;
import com.nebhale.jsonpath.JsonPath;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class ClubsFeedTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Parameters of the most recent request in the server log; each search call overwrites it.
     */
    private Map<String, String> query;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        TestBackend.signIn(app, "alice");
    }

    /** One page of the feed as the app asks for it; keeps the query that reached the stand-in. */
    private String search(int searchType) throws Exception {
        // Page size 50. A new ClubsPreferences is built on each call so the feed picks up whatever
        // the test saved since the last search.
        Feed.ClubsFeed feed = new Feed.ClubsFeed(app, 50, new ClubsPreferences(app));
        feed.setSearchType(searchType);
        // Final so the anonymous callback can fill it. Names are added in response order, so the
        // assertions also check the sort order.
        final List<String> names = new ArrayList<String>();
        feed.getFeed(new DefaultFutureCallBack() {
            @Override
            public void onSuccess(String s) {
                for (Club club : JsonPath.compile(JsonPaths.JSONPATH_CLUBS).read(s, ClubsList.class)) {
                    names.add(club.getName());
                }
            }
        });
        // getFeed answers asynchronously. Waiting until the feed is no longer working makes sure
        // names and the server log are complete before they are read.
        TestBackend.waitFor(() -> !feed.isWorking());
        // The feed's request is the last one logged, because nothing else calls the server after
        // getFeed.
        query = TestBackend.server.log.get(TestBackend.server.log.size() - 1).params;
        // List.toString gives the "[Hikers, Chess]" form compared below.
        return names.toString();
    }

    @Test
    public void queryFollowsThePreferencesAndTheSearchType() throws Exception {
        // The id is kept so the invite below can target this club.
        int chess = Clubs.add("bob", "name=Chess&latitude=48.85&longitude=2.35");
        Clubs.add("alice", "name=Hikers&latitude=48.86&longitude=2.34");
        Clubs.add("carol", "name=Hiking+far&latitude=40.7&longitude=-74");
        // bob invites alice, then alice accepts with accept=1. This makes her a member of Chess
        // but not its owner.
        TestBackend.api("bob", "api/clubs/invite/alice?club_id=" + chess);
        TestBackend.api("alice", "api/clubs/invite/alice?club_id=" + chess + "&accept=1");
        // Puts alice at the same point as Chess by writing straight into the server's user store.
        // Hikers is close by; Hiking far is in another country.
        TestBackend.server.users.get("alice").put("latitude", 48.85);
        TestBackend.server.users.get("alice").put("longitude", 2.35);

        // Defaults: 2500 km, newest first, no keyword, all clubs.
        assertEquals("[Hikers, Chess]", search(Feed.ClubsFeed.SEARCH_TYPE_ALL_CLUBS));
        assertEquals("2500", query.get("distance"));
        assertEquals("recent", query.get("sort"));
        assertEquals("", query.get("username"));
        assertFalse(query.containsKey("query") || query.containsKey("only_owned"));

        ClubsPreferences prefs = new ClubsPreferences(app);
        // 5 km sits next to three clubs, but the value is one the preference's choices do not
        // include.
        prefs.setPreference(ClubsPreferences.FILTER_KEY_MAX_DISTANCE, "5");
        prefs.setPreference(ClubsPreferences.FILTER_KEY_SORT_BY, ClubsPreferences.FILTER_KEY_SORT_BY_DISTANCE);
        prefs.setPreference(ClubsPreferences.FILTER_KEY_KEYWORD, "hik");
        prefs.save();
        // A distance that is none of the choices is sent empty: no limit.
        assertEquals("[Hikers, Hiking far]", search(Feed.ClubsFeed.SEARCH_TYPE_ALL_CLUBS));
        assertEquals("", query.get("distance"));
        assertEquals("distance", query.get("sort"));
        assertEquals("hik", query.get("query"));

        prefs.setPreference(ClubsPreferences.FILTER_KEY_KEYWORD, "");
        prefs.setPreference(ClubsPreferences.FILTER_KEY_MAX_DISTANCE, ClubsPreferences.FILTER_KEY_MAX_DISTANCE_10);
        prefs.save();
        // Member clubs cover both the joined Chess and the owned Hikers. They are sorted by
        // distance, so Chess, at alice's exact point, comes first. Hiking far lies outside 10 km.
        assertEquals("[Chess, Hikers]", search(Feed.ClubsFeed.SEARCH_TYPE_MEMBER_CLUBS));
        assertEquals("10", query.get("distance"));
        assertFalse(query.containsKey("query"));
        assertEquals("alice", query.get("username"));
        assertEquals("0", query.get("only_owned"));
        // only_owned=1 leaves only the club alice created.
        assertEquals("[Hikers]", search(Feed.ClubsFeed.SEARCH_TYPE_MY_CLUBS));
        assertEquals("1", query.get("only_owned"));
    }
}
