/*
 * Robolectric tests that run each Service and Feed request type, the way the app runs it, against
 * the BackendServer that TestBackend starts, signed in as alice. run() executes a service with an
 * Outcome callback and blocks until onPostExecute has fired. Each test then reads either the JSON
 * body through JsonPath or the failure message, and checks the server's maps (users, tokens,
 * clubs, moments, files, messages) or its request log. Tests change user by calling
 * TestBackend.signIn again. Outcome, run, last and users are package-visible statics that
 * ServiceRulesTest reuses.
 */
package com.lorbefen.chatapp.service;

import android.content.Context;

import com.lorbefen.chatapp.TestBackend;
import com.lorbefen.chatapp.base.CustomFutureCallBack;
import com.lorbefen.chatapp.model.Chat;
import com.lorbefen.chatapp.model.ChatsList;
import com.lorbefen.chatapp.model.Club;
import com.lorbefen.chatapp.model.Moment;
import com.lorbefen.chatapp.model.MomentsList;
import com.lorbefen.chatapp.model.User;
import com.lorbefen.chatapp.model.UsersList;
import com.lorbefen.chatapp.preferences.MomentPreferences;
import com.lorbefen.chatapp.preferences.RadarPreferences;
import com.nebhale.jsonpath.JsonPath;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import backendstub.BackendServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The backend calls of Service and Feed, each run as the app runs it, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServiceCallsTest {

    /** Records what CustomFutureCallBack hands on. */
    static class Outcome extends CustomFutureCallBack {
        /**
         * Holds the raw response body on success, whether JSON or plain text.
         */
        String success;
        /**
         * Holds the message handed to onFail; a cancelled call leaves both fields null.
         */
        String fail;
        /**
         * Counts onPostExecute calls; run() waits until it is above zero, since it fires for a
         * success, a failure and a cancellation alike.
         */
        int posts;

        @Override
        public void onSuccess(String s) {
            success = s;
        }

        @Override
        public void onFail(String s) {
            fail = s;
        }

        @Override
        public void onPostExecute() {
            posts++;
        }

        <T> T read(String path, Class<T> type) {
            // A failed call stops the test here with the server's message, so it is not mistaken
            // for a JsonPath error on a null body.
            assertNull(fail, fail);
            // Compiles the path on each call and converts the matched node to the requested type,
            // for example "$.data.club.club_id" to Integer.
            return JsonPath.compile(path).read(success, type);
        }
    }

    static Outcome run(BaseService service) throws Exception {
        final Outcome outcome = new Outcome();
        // execute() returns before the response arrives; the wait below turns the call into a
        // blocking one for the test.
        service.execute(outcome);
        TestBackend.waitFor(() -> outcome.posts > 0);
        return outcome;
    }

    static BackendServer.Request last() {
        // The most recent request the server logged; it throws IndexOutOfBoundsException if
        // nothing has been logged yet.
        return TestBackend.server.log.get(TestBackend.server.log.size() - 1);
    }

    static UsersList users(BaseService service) throws Exception {
        // Runs the service and decodes the user list found at JSONPATH_CONTACTS; both the contact
        // searches and the feeds are read this way.
        return run(service).read(JsonPaths.JSONPATH_CONTACTS, UsersList.class);
    }

    BackendServer server;
    Context context;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        context = RuntimeEnvironment.getApplication();
        // Every service built afterwards takes alice's stored token, so the server treats its
        // calls as hers.
        TestBackend.signIn(context, "alice");
    }

    @Test
    public void contactsAreAddedBlockedSearchedAndDeleted() throws Exception {
        run(new Service.AddContactService(context, "dave"));
        // The contact's username travels as the last segment of the path.
        assertEquals("api/contacts/add/dave", last().path);
        run(new Service.BlockContactService(context, "bob"));
        // Blocking bob hides him from the friends search, which leaves carol and dave.
        assertEquals(Arrays.asList("carol", "dave"),
                users(new Service.SearchContactService(context, "", Service.SearchContactService.TYPE_FRIENDS)).getUsernames());
        assertEquals("friends", last().param("type"));
        assertEquals(Arrays.asList("bob"), users(new Service.GetBlockedUsersService(context)).getUsernames());
        assertEquals(Collections.emptyList(),
                users(new Service.SearchContactService(context, "bob", Service.SearchContactService.TYPE_ALL)).getUsernames());
        run(new Service.UnblockContactService(context, "bob"));
        run(new Service.DeleteContactService(context, "carol"));
        assertEquals(Arrays.asList("bob"),
                users(new Service.SearchContactService(context, "bob", Service.SearchContactService.TYPE_ALL)).getUsernames());
        assertEquals(Arrays.asList("bob", "dave"), users(new Feed.ContactsFeed(context, 10)).getUsernames());
        // Deleting carol a second time fails, and the server's message arrives through onFail.
        assertEquals("Not a contact: carol", run(new Service.DeleteContactService(context, "carol")).fail);
    }

    @Test
    public void profileIsReadChangedReportedAndDeleted() throws Exception {
        run(new Service.SetPropertyService(context, "interest", "music"));
        assertEquals("music", server.users.get("alice").get("interest"));
        assertEquals("music", run(new Service.GetPropertyService(context, "interest")).read(JsonPaths.JSONPATH_PROFILE_PROPERTY, String.class));
        UsersList found = run(new Service.ProfileService(context, "bob")).read(JsonPaths.JSONPATH_PROFILE_USERS, UsersList.class);
        assertEquals("Bob Baker", found.get(0).getName());
        // A pending photo path gives the reset something to clear; afterwards prof_photo is an
        // empty string.
        server.users.get("alice").put("prof_photo", "pending/1.jpeg");
        run(new Service.ResetUserPhotoService(context, "alice", false));
        assertEquals("", server.users.get("alice").get("prof_photo"));
        // Resetting another user's photo is refused with the server's message.
        assertEquals("Not allowed for another user", run(new Service.ResetUserPhotoService(context, "bob", false)).fail);
        run(new Service.ReportProfileService(context, "bob"));
        assertEquals(Arrays.asList("alice"), server.users.get("bob").get("reports"));
        run(new Service.DeleteAccountService(context, "alice"));
        // Deleting the account removes alice from the users and from bob's contacts, and her
        // password no longer logs in.
        assertFalse(server.users.containsKey("alice") || server.contactsOf("bob").contains("alice"));
        assertEquals("Wrong username or password", run(new Service.LoginService(context, "alice", "alice-pw")).fail);
    }

    @Test
    public void signInByPasswordRecoveryAndFacebook() throws Exception {
        // RegisterService carries its fields as body params that are filled in after construction
        // and before the call.
        Service.RegisterService register = new Service.RegisterService(context);
        register.getBodyParams().put("username", "erin");
        register.getBodyParams().put("password", "erin-pw");
        register.getBodyParams().put("email", "erin@example.org");
        String token = run(register).read(JsonPaths.JSONPATH_TOKEN, String.class);
        assertEquals("erin", server.tokens.get(token));
        assertEquals("Wrong username or password", run(new Service.LoginService(context, "erin", "alice-pw")).fail);
        token = run(new Service.LoginService(context, "erin", "erin-pw")).read(JsonPaths.JSONPATH_TOKEN, String.class);
        assertEquals("erin", server.tokens.get(token));
        // With a null username, recovery finds the account by the email sent as a request
        // parameter.
        assertEquals("erin", run(new Service.RecoverPasswordService(context, null, "erin@example.org")).read("$.data.username", String.class));
        assertEquals("erin@example.org", last().param("email"));

        // An unknown Facebook id first reports that registration is required; once it is
        // registered as frank, the same id logs in and gets frank's token.
        assertTrue(run(new Service.FacebookLoginService(context, "fb-1", "access"))
                .read(JsonPaths.JSONPATH_REGISTRATION_REQUIRED, Boolean.class));
        run(new Service.FacebookRegisterService(context, "fb-1", "access", "frank", "frank-pw"));
        token = run(new Service.FacebookLoginService(context, "fb-1", "access")).read(JsonPaths.JSONPATH_TOKEN, String.class);
        assertEquals("frank", server.tokens.get(token));
    }

    @Test
    public void uploadedFileIsServedAtItsMediaUrls() throws Exception {
        File file = File.createTempFile("photo", ".jpeg");
        byte[] content = {1, 2, 3, 'x'};
        Files.write(file.toPath(), content);
        // The upload answers with the stored file name as a plain body, not JSON, and that name is
        // the key in server.files.
        String name = run(new Service.UploadFileService(context, file)).success;
        assertArrayEquals(content, server.files.get(name));
        // Both the profile image URL and the audio URL built from that name serve the uploaded
        // bytes.
        for (String url : Arrays.asList(Service.MediaService.generateImageUrl(name, Service.MediaService.IMAGE_SIZE_PROFILE),
                Service.MediaService.generateAudioUrl(name))) {
            try (InputStream in = new URL(url).openStream()) {
                // Exactly four bytes are read because the uploaded content is four bytes long.
                assertArrayEquals(content, new byte[] {(byte) in.read(), (byte) in.read(), (byte) in.read(), (byte) in.read()});
            }
        }
    }

    @Test
    public void radarFindsUsersByPreferences() throws Exception {
        // Alice sits at 48.85, 2.35; bob is close by, carol is at 51.5, and dave shares alice's
        // spot and interest but has an empty photo.
        located("alice", "48.85", null, null);
        located("bob", "48.86", "music", "pending/1.jpeg");
        located("carol", "51.5", "music", "pending/2.jpeg");
        located("dave", "48.85", "music", "");
        RadarPreferences prefs = new RadarPreferences(context);
        prefs.setPreference(RadarPreferences.FILTER_KEY_SEARCH_TYPE, RadarPreferences.FILTER_KEY_SEARCH_TYPE_DISTANCE);
        prefs.setPreference(RadarPreferences.FILTER_KEY_MAX_DISTANCE, RadarPreferences.FILTER_KEY_MAX_DISTANCE_10);
        prefs.setPreference(RadarPreferences.FILTER_KEY_INTEREST, "music");
        Feed.RadarFeed radar = new Feed.RadarFeed(context, 10, prefs);
        // With a 10 distance and interest "music", only bob matches: carol is farther away and
        // dave differs from bob only in his photo.
        assertEquals(Arrays.asList("bob"), users(radar).getUsernames());
        assertEquals("10", last().param("distance"));
        prefs.setPreference(RadarPreferences.FILTER_KEY_MAX_DISTANCE, RadarPreferences.FILTER_KEY_MAX_DISTANCE_1000);
        radar.setPreferences(prefs);
        // setPreferences and then reset() start the feed again from page 1 under the 1000
        // distance, which reaches carol.
        radar.reset();
        assertEquals(Arrays.asList("bob", "carol"), users(radar).getUsernames());
        assertEquals("music", last().param("equals[interest]"));
    }

    @Test
    public void clubIsRunByItsOwnerAndJoinedByInvitation() throws Exception {
        // The new club's id is read from the response; alice, who created the club, is the one who
        // updates it and invites bob.
        int id = run(new Service.AddClubService(context, "Chess", "Games", "", "", 48.85, 2.35)).read("$.data.club.club_id", Integer.class);
        run(new Service.UpdateClubService(context, id, "Chess club", "Games", "", "", 48.85, 2.35));
        run(new Service.ClubInvitationService(context, "bob", id));
        assertEquals(Arrays.asList("bob"), server.clubs.get(id).get("invited"));
        TestBackend.signIn(context, "bob");
        // Bob, now signed in, accepts through the boolean form of the invitation call, which moves
        // him into the participants.
        run(new Service.ClubInvitationService(context, "bob", id, true));
        assertEquals("Chess club", run(new Service.GetClubService(context, id)).read(JsonPaths.JSONPATH_CLUB, Club.class).getName());
        assertEquals(Arrays.asList("alice", "bob"), server.clubs.get(id).get("participants"));
        // Passing the club id makes this a club chat, so ClubChatsFeed lists it by its subject.
        run(new Service.NewChatService(context, "Who plays?", id, "Openings"));
        ChatsList chats = run(new Feed.ClubChatsFeed(context, 10, id)).read(JsonPaths.JSONPATH_CHATS, ChatsList.class);
        assertEquals("Openings", chats.get(0).getSubject());

        TestBackend.signIn(context, "alice");
        // Back as alice, the owner removes bob and then deletes the club, after which
        // GetClubService fails.
        run(new Service.RemoveClubMemberService(context, id, "bob"));
        assertEquals(Arrays.asList("alice"), server.clubs.get(id).get("participants"));
        run(new Service.DeleteClubService(context, id));
        assertEquals("Club not found: " + id, run(new Service.GetClubService(context, id)).fail);
    }

    @Test
    public void momentsAreBlockedUnblockedAndDeleted() throws Exception {
        // The photo file must already be on the server under the name the moment refers to.
        server.files.put("pending/1.jpeg", new byte[] {1});
        TestBackend.signIn(context, "bob");
        int id = run(new Service.PostMomentService(context, "Sea", "pending/1.jpeg", 48.85, 2.35))
                .read(JsonPaths.JSONPATH_MOMENT, Moment.class).getMomentId();
        // The coordinates are stored as strings, here "48.85".
        assertEquals("48.85", server.moments.get(id).get("latitude"));
        TestBackend.signIn(context, "alice");
        // Alice sees bob's moment until she blocks it and again after she unblocks it, but she
        // cannot delete it; only bob can.
        assertEquals(1, moments());
        run(new Service.BlockMomentService(context, id));
        assertEquals(0, moments());
        run(new Service.UnblockMomentService(context, id));
        assertEquals(1, moments());
        assertEquals("Not your moment", run(new Service.DeleteMomentService(context, id)).fail);
        TestBackend.signIn(context, "bob");
        run(new Service.DeleteMomentService(context, id));
        assertEquals(0, moments());
    }

    private int moments() throws Exception {
        // Counts the moments MomentsFeed returns on its first page of 10 under the default moment
        // preferences.
        return run(new Feed.MomentsFeed(context, 10, new MomentPreferences(context))).read(JsonPaths.JSONPATH_MOMENTS, MomentsList.class).size();
    }

    @Test
    public void chatIsEditedAndItsParticipantsChanged() throws Exception {
        User bob = new User();
        bob.setUsername("bob");
        UsersList to = new UsersList();
        to.add(bob);
        // A null club and a recipient list start a direct chat; the response carries both the chat
        // id and the id of its first message.
        Outcome started = run(new Service.NewChatService(context, "Hi", null, to));
        int chatId = started.read("$.data.chat.chat_id", Integer.class);
        int messageId = started.read("$.data.message.message_id", Integer.class);
        // ChangeMessageService sets the message text and the chat subject in a single call.
        run(new Service.ChangeMessageService(context, "Hello", chatId, messageId, "Plans"));
        run(new Service.InviteChatParticipantService(context, chatId, "carol"));
        Chat chat = run(new Service.GetChatService(context, chatId)).read(JsonPaths.JSONPATH_CHAT, Chat.class);
        assertEquals(Arrays.asList("Plans", "Hello"), Arrays.asList(chat.getSubject(), chat.getLastMessage().getMessage()));
        assertEquals(Arrays.asList("alice", "bob", "carol"), chat.getParticipants().getUsernames());
        run(new Service.RemoveChatParticipantService(context, chatId, "carol"));
        run(new Service.DeleteMessageService(context, chatId, messageId));
        chat = run(new Service.GetChatService(context, chatId)).read(JsonPaths.JSONPATH_CHAT, Chat.class);
        assertEquals(Arrays.asList("alice", "bob"), chat.getParticipants().getUsernames());
        // Deleting the only message leaves the chat's message list on the server empty.
        assertTrue(server.messages.get(chatId).isEmpty());
    }

    /**
     * Sets a user's coordinates, interest and photo; the longitude is always 2.35, so only the
     * latitude separates the users.
     */
    private void located(String username, String latitude, String interest, String photo) {
        server.users.get(username).put("latitude", latitude);
        server.users.get(username).put("longitude", "2.35");
        server.users.get(username).put("interest", interest);
        server.users.get(username).put("prof_photo", photo);
    }
}
