/*
 * Robolectric tests for the rules the backend calls rest on. They cover how CustomFutureCallBack
 * turns a result into success, fail or neither; that a service sends only once and uses the stored
 * token; that feed pages advance only after a success; and how feeds wait for freeway. They also
 * cover how usernames are encoded in paths, which query parameters the radar builds from
 * preferences, when moment coordinates are sent, and how media URLs are built. Network checks go
 * through ServiceCallsTest's run, last and users helpers against the started BackendServer with
 * alice signed in. Other checks call onCompleted or the URL and query builders directly.
 */
package com.lorbefen.chatapp.service;

import android.content.Context;
import android.os.Looper;

import com.lorbefen.chatapp.ChatApp;
import com.lorbefen.chatapp.TestBackend;
import com.lorbefen.chatapp.preferences.RadarPreferences;
import com.lorbefen.chatapp.preferences.SettingsPreferences;
import com.lorbefen.chatapp.service.ServiceCallsTest.Outcome;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.UnknownHostException;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeoutException;

import backendstub.BackendServer;

import static com.lorbefen.chatapp.service.ServiceCallsTest.last;
import static com.lorbefen.chatapp.service.ServiceCallsTest.run;
import static com.lorbefen.chatapp.service.ServiceCallsTest.users;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the backend calls rest on: outcomes, one request per service, token, paging, queries, URLs. */
@RunWith(RobolectricTestRunner.class)
public class ServiceRulesTest {

    BackendServer server;
    Context context;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        context = RuntimeEnvironment.getApplication();
        TestBackend.signIn(context, "alice");
    }

    /**
     * Feeds a result straight into onCompleted without any request and checks that onPostExecute
     * ran exactly once.
     */
    private static Outcome complete(Exception e, String body) {
        Outcome outcome = new Outcome();
        outcome.onCompleted(e, body);
        assertEquals(1, outcome.posts);
        return outcome;
    }

    @Test
    public void callbackOutcomes() {
        // A body with "success" true counts as success; with "error" true, data.message becomes
        // the failure.
        assertTrue(complete(null, "{\"success\":true,\"error\":false,\"data\":{}}").isSuccess());
        Outcome error = complete(null, "{\"success\":false,\"error\":true,\"data\":{\"message\":\"Nope\"}}");
        assertEquals("Nope", error.fail);
        assertFalse(error.isSuccess());
        // An empty body becomes a connection error, while a plain non-JSON body such as a file
        // name is passed on as success.
        assertEquals("Connection error. Please check your internet connection.", complete(null, "").fail);
        assertEquals("clip_1.mp4", complete(null, "clip_1.mp4").success);
        // UnknownHostException and TimeoutException each map to their own message.
        assertEquals("Unable to connect to network. Please check your internet connection.",
                complete(new UnknownHostException("backend"), null).fail);
        assertEquals("Connection timed out. Please check your internet connection.", complete(new TimeoutException(), null).fail);
        // A cancellation sets neither success nor fail, though onPostExecute still runs.
        Outcome cancelled = complete(new CancellationException(), null);
        assertNull(cancelled.fail);
        assertNull(cancelled.success);
    }

    @Test
    public void serviceSendsOnceWithTheStoredToken() throws Exception {
        Service.GetPropertyService service = new Service.GetPropertyService(context, "name");
        assertEquals("Alice Archer", run(service).read(JsonPaths.JSONPATH_PROFILE_PROPERTY, String.class));
        assertEquals("alice", last().username);
        Object sent = service.getFuture();
        service.execute(new Outcome());
        // A second execute on the same service leaves the same future in place: each service
        // object sends at most one request.
        assertSame(sent, service.getFuture());

        new SettingsPreferences(context).remove(SettingsPreferences.SETTINGS_KEY_TOKEN);
        // Without a stored token the request carries no token parameter, and the server answers
        // "Invalid token".
        assertEquals("Invalid token", run(new Service.GetPropertyService(context, "name")).fail);
        assertFalse(last().params.containsKey("token"));

        Service.ProfileService offline = new Service.ProfileService(context, "bob");
        // Port 1 on the loopback address refuses the connection, so the call fails; only the
        // presence of a message is checked, not its text.
        offline.setUrl("http://127.0.0.1:1/api/profile/get_infos");
        Outcome failed = run(offline);
        assertNotNull(failed.fail);
        assertFalse(failed.isSuccess());
        final Outcome cancelled = new Outcome();
        Service.ProfileService profile = new Service.ProfileService(context, "bob");
        profile.execute(cancelled);
        // A cancel right after execute still ends in onPostExecute, with neither field set.
        profile.cancel();
        TestBackend.waitFor(() -> cancelled.posts > 0);
        assertNull(cancelled.fail);
        assertNull(cancelled.success);
    }

    @Test
    public void feedPageAdvancesOnlyAfterSuccess() throws Exception {
        Feed.ContactsFeed feed = new Feed.ContactsFeed(context, 1);
        // Removing the feed's token on the server makes the first call fail, and the page stays at
        // 1.
        server.tokens.remove(feed.getToken());
        assertEquals("Invalid token", run(feed).fail);
        assertEquals(1, feed.getCurrentPage());
        server.tokens.put(feed.getToken(), "alice");
        // With a page size of 1, successive successes step through page 1 (bob) and page 2
        // (carol); reset() goes back to page 1.
        assertEquals(Arrays.asList("bob"), users(feed).getUsernames());
        assertEquals(Arrays.asList("carol"), users(feed).getUsernames());
        assertEquals("2", last().param("page"));
        feed.reset();
        assertEquals(Arrays.asList("bob"), users(feed).getUsernames());
    }

    @Test
    public void feedAskedAgainWhileFreewayStartsSendsOnce() throws Exception {
        ChatApp.getApp().freewayUse = true;
        // freewayInitialized set to 0 while freeway use is on keeps the feed waiting; both getFeed
        // calls are made during that wait.
        ChatApp.getApp().freewayInitialized = 0;
        Feed.ContactsFeed feed = new Feed.ContactsFeed(context, 1);
        feed.getFeed(new Outcome());
        feed.getFeed(new Outcome());
        ChatApp.getApp().freewayInitialized = 1;
        // The main looper is advanced by one second after the flag turns 1, so the waiting call
        // can go ahead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestBackend.waitFor(() -> !feed.isWorking());
        // The two calls make a single request, and the page advances once, to 2.
        assertEquals(1, TestBackend.requests("api/contacts/search").size());
        assertEquals(2, feed.getCurrentPage());
    }

    @Test
    public void usernameWithSpacesIsOnePathSegment() throws Exception {
        server.addUser("john doe", "pw", "John Doe", "m");
        run(new Service.AddContactService(context, "john doe"));
        assertTrue(server.contactsOf("alice").contains("john doe"));
        run(new Service.BlockContactService(context, "john doe"));
        assertTrue(server.blockedBy("alice").contains("john doe"));
        run(new Service.UnblockContactService(context, "john doe"));
        run(new Service.DeleteContactService(context, "john doe"));
        // The space is encoded as %20, which keeps "john doe" a single path segment instead of
        // splitting it.
        assertEquals("api/contacts/delete/john%20doe", last().path);
        assertFalse(server.contactsOf("alice").contains("john doe") || server.blockedBy("alice").contains("john doe"));
    }

    @Test
    public void radarQueryFollowsPreferences() {
        RadarPreferences prefs = new RadarPreferences(context);
        prefs.setPreference(RadarPreferences.FILTER_KEY_SEARCH_TYPE, RadarPreferences.FILTER_KEY_SEARCH_TYPE_DISTANCE);
        Feed.RadarFeed radar = new Feed.RadarFeed(context, 10, prefs);
        Map<String, Object> query = radar.getUrlQueries();
        // With only the search type set, the query defaults to distance "1000", sorting by
        // distance and photos only.
        assertEquals(Arrays.asList("1000", "distance", "true"), Arrays.asList(query.get("distance"), query.get("sort"), query.get("only_photo")));
        assertFalse(query.containsKey("query") || query.containsKey("equals[interest]") || query.containsKey("gender"));

        // MAX_DISTANCE_ALL sends an empty distance, the keyword goes out as "query", the interest
        // as "equals[interest]" and female as "f".
        prefs.setPreference(RadarPreferences.FILTER_KEY_MAX_DISTANCE, RadarPreferences.FILTER_KEY_MAX_DISTANCE_ALL);
        prefs.setPreference(RadarPreferences.FILTER_KEY_KEYWORD, "car");
        prefs.setPreference(RadarPreferences.FILTER_KEY_INTEREST, "music");
        prefs.setPreference(RadarPreferences.FILTER_KEY_WITH_PHOTO_ONLY, RadarPreferences.FILTER_KEY_WITH_PHOTO_ONLY_FALSE);
        prefs.setPreference(RadarPreferences.FILTER_KEY_GENDER, RadarPreferences.FILTER_KEY_GENDER_VALUE_FEMALE);
        radar.setPreferences(prefs);
        query = radar.getUrlQueries();
        assertEquals(Arrays.asList("", "car", "music", "f"),
                Arrays.asList(query.get("distance"), query.get("query"), query.get("equals[interest]"), query.get("gender")));
        // Setting photo-only to false drops the only_photo key rather than sending "false".
        assertFalse(query.containsKey("only_photo"));
    }

    @Test
    public void momentLocationIsSentOnlyWithBothCoordinates() {
        // A latitude of 0 counts as no location, so the coordinates stay out of the body.
        assertFalse(new Service.PostMomentService(context, "sea", "a.jpeg", 0, 2.35).getBodyParams().containsKey("latitude"));
        Map<String, Object> body = new Service.PostMomentService(context, "sea", "a.jpeg", 48.85, 2.35).getBodyParams();
        // Both coordinates are sent as strings.
        assertEquals(Arrays.asList("48.85", "2.35"), Arrays.asList(body.get("latitude"), body.get("longitude")));
    }

    @Test
    public void mediaUrls() {
        String stored = "https://files.example/origin/a.jpeg";
        // A full URL has its "origin" folder swapped for the size folder: "small" for moment
        // thumbnails, "medium" for profiles, with the encoded %20 kept.
        assertEquals("https://files.example/small/a.jpeg",
                Service.MediaService.generateImageUrl(stored, Service.MediaService.IMAGE_SIZE_MOMENT_THUMBNAIL));
        // A bare file name goes to the server's api/image path, with width and height 600 for
        // large moment images.
        assertEquals(server.url() + "/api/image/a.jpeg?width=600&height=600",
                Service.MediaService.generateImageUrl("a.jpeg", Service.MediaService.IMAGE_SIZE_MOMENT_LARGE));
        assertEquals("https://files.example/medium/a%20b.jpeg",
                Service.MediaService.generateImageUrl("https://files.example/origin/a%20b.jpeg", Service.MediaService.IMAGE_SIZE_PROFILE));
        // A full video URL is returned unchanged, while a bare name is placed under the server's
        // /media/ path.
        assertEquals(stored, Service.MediaService.generateVideoUrl(stored));
        assertEquals(server.url() + "/media/v.mp4", Service.MediaService.generateVideoUrl("v.mp4"));
    }
}
