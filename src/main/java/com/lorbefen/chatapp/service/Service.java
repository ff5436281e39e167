/*
 * Builds the URLs and request parameters for the chat backend's HTTP API. Service only groups
 * static nested classes: MediaService turns stored media file names into URLs the app can fetch,
 * and every other class extends BaseService, with one class per endpoint. Each constructor first
 * passes the context, an endpoint URL made of BASE_URL plus a route, and the token from
 * ChatApp.getApp().getToken() to super. It then fills the request in one of four ways: it appends
 * a path segment through setUrl(getUrl()), or it puts entries into getUrlQueries(),
 * getBodyParams() or getMultipart(). The token and BASE_URL are read once, when the object or
 * class is created.
 */
package com.lorbefen.chatapp.service;

import android.content.Context;

import com.lorbefen.chatapp.ChatApp;
import com.lorbefen.chatapp.model.Moment;
import com.lorbefen.chatapp.model.UsersList;
import com.lorbefen.chatapp.utils.Utils;

import java.io.File;

public class Service {

    /**
     * Read from the "chatapp.backend.url" system property, with the default used when that
     * property is unset. Because the field is static final and every nested URL constant is built
     * from it during class initialisation, setting the property after Service has loaded has no
     * effect.
     */
    private static final String BASE_URL = System.getProperty("chatapp.backend.url", "https://backend.example");
    /**
     * The dots are escaped, so the pattern matches a literal "." rather than any character. The
     * media methods treat names that Utils.regexMatch reports as matching this pattern as complete
     * storage URLs and never prefix them with BASE_URL.
     */
    private static final String STORAGE_URL_REGEX = "https://files\\.example";

    /**
     * Stateless helpers that map a stored file name to a downloadable URL. Image names get either
     * a size-specific storage variant or a backend resize request. Audio and video names get
     * either no change or a backend media path.
     */
    public static class MediaService {

        /**
         * Each of these values is an index into both the size and s3size arrays, so they must stay
         * within 0..2. An index outside that range makes generateImageUrl throw
         * ArrayIndexOutOfBoundsException.
         */
        public static int IMAGE_SIZE_MOMENT_THUMBNAIL = 0;
        public static int IMAGE_SIZE_MOMENT_LARGE = 1;
        public static int IMAGE_SIZE_PROFILE = 2;

        /**
         * These two arrays are parallel and are indexed by the IMAGE_SIZE_* constants. Index 0
         * gives 236 px or "small", index 1 gives 600 px or "large", and index 2 gives 140 px or
         * "medium". Reordering one array without the other breaks the match between the two URL
         * forms.
         */
        private static int[] size = {236, 600, 140};
        private static String[] s3size = {"small", "large", "medium"};

        /**
         * Returns a URL for the image at the requested size. A storage URL keeps its host and path
         * and only has the size word swapped in. Any other name is sent to the backend's image
         * endpoint with square width and height set from the size array.
         */
        public static String generateImageUrl(String filename, int sizeIndex) {
            String newFilename = null;
            // In this branch a name with no "origin" in it comes back unchanged, so the size index
            // has no effect on it.
            if (Utils.regexMatch(filename, STORAGE_URL_REGEX)) {
                // This replaces every occurrence of "origin" in the URL, not only the one in the
                // file name.
                newFilename = filename.replace("origin", s3size[sizeIndex]);
            } else {
                // The file name is concatenated without URL-encoding. For example, "abc.jpg" with
                // IMAGE_SIZE_MOMENT_LARGE (1) gives BASE_URL +
                // "/api/image/abc.jpg?width=600&height=600".
                newFilename = BASE_URL + "/api/image/" + filename + String.format("?width=%s&height=%s", size[sizeIndex], size[sizeIndex]);
            }
            return newFilename;
        }

        /**
         * Returns a storage URL unchanged and prefixes any other name with the backend media path.
         * For example, "note.m4a" becomes BASE_URL + "/media/note.m4a". BASE_URL becomes part of
         * the format string, so any '%' in it would be read as a format specifier.
         */
        public static String generateAudioUrl(String filename) {
            String newFilename = filename;
            if (!Utils.regexMatch(filename, STORAGE_URL_REGEX)) {
                newFilename = String.format(BASE_URL + "/media/%s", filename);
            }
            return newFilename;
        }

        /**
         * Uses the same rule as generateAudioUrl and the same "/media/" path. For example,
         * "clip.mp4" becomes BASE_URL + "/media/clip.mp4", and a storage URL is returned as given.
         */
        public static String generateVideoUrl(String filename) {
            String newFilename = filename;
            if (!Utils.regexMatch(filename, STORAGE_URL_REGEX)) {
                newFilename = String.format(BASE_URL + "/media/%s", filename);
            }
            return newFilename;
        }
    }

    /**
     * Targets "api/contacts/unblock/<username>" with the name as the last path segment and no
     * query or body entries. setUrl must run after super, because it builds on the URL that super
     * received.
     */
    public static class UnblockContactService extends BaseService {
        private static final String ROUTE = "api/contacts/unblock";
        private static final String URL = String.format("%s/%s", BASE_URL, ROUTE);

        public UnblockContactService(Context context, String unblock_username) {
            super(context, URL, ChatApp.getApp().getToken());
            // Only spaces are escaped. For example, "john doe" becomes "john%20doe", and every
            // other reserved character in the name is passed through as it is. replaceAll takes a
            // regex, but a single space has no special meaning in one. A null name throws
            // NullPointerException on contains.
            String encodedUsername = unblock_username.contains(" ") ? unblock_username.replaceAll(" ", "%20") : unblock_username;
            setUrl(String.format("%s/%s", getUrl(), encodedUsername));
        }
    }

    public static class BlockContactService extends BaseService {
        private static final String ROUTE = "api/contacts/block";
        private static final String URL = String.format("%s/%s", BASE_URL, ROUTE);

        /**
         * Builds ".../api/contacts/block/<username>" with the same space-to-%20 rule as the
         * unblock service.
         */
        public BlockContactService(Context context, String username_to_block) {
            super(context, URL, ChatApp.getApp().getToken());
            String encodedUsername = username_to_block.contains(" ") ? username_to_block.replaceAll(" ", "%20") : username_to_block;
            setUrl(String.format("%s/%s", getUrl(), encodedUsername));
        }
    }

    public static class DeleteContactService extends BaseService {

        private static final String ROUTE = "api/contacts/delete";
        private static final String URL = String.format("%s/%s", BASE_URL, ROUTE);

        /**
         * Builds ".../api/contacts/delete/<username>" and escapes spaces in the same way.
         */
        public DeleteContactService(Context context, String username_to_remove) {
            super(context, URL, ChatApp.getApp().getToken());
            String encodedUsername = username_to_remove.contains(" ") ? username_to_remove.replaceAll(" ", "%20") : username_to_remove;
            setUrl(String.format("%s/%s", getUrl(), encodedUsername));
        }

    }

    public static class AddContactService extends BaseService {

        private static final String ROUTE = "api/contacts/add";
        private static final String URL = String.format("%s/%s", BASE_URL, ROUTE);

        /**
         * Builds ".../api/contacts/add/<username>" and escapes spaces in the same way. No other
         * parameters are set.
         */
        public AddContactService(Context context, String username_to_add) {
            super(context, URL, ChatApp.getApp().getToken());
            String encodedUsername = username_to_add.contains(" ") ? username_to_add.replaceAll(" ", "%20") : username_to_add;

            setUrl(String.format("%s/%s", getUrl(), encodedUsername));
        }

    }

    /**
     * Sends the search as three URL queries. The raw query string goes under the bracketed key
     * "equals[username]", and the result count is fixed at 50.
     */
    public static class SearchContactService extends BaseService {

        /**
         * These are the values this code offers for the "type" query. The constructor does not
         * check the type argument, so any string passed in is sent as it is.
         */
        public static final String TYPE_ALL = "all";
        public static final String TYPE_FRIENDS = "friends";
        public static final String TYPE_DISTANCE = "distance";

        private static final String ROUTE = "api/contacts/search";
        private static final String URL = String.format("%s/%s", BASE_URL, ROUTE);

        public SearchContactService(Context context, String queryString, String type) {
            super(context, URL, ChatApp.getApp().getToken());
            getUrlQueries().put("type", type);
            getUrlQueries().put("equals[username]", queryString);
            // The limit is put in as an Integer, while GetBlockedUsersService puts its limit in as
            // the String "100". The query map therefore holds values of mixed types.
            getUrlQueries().put("limit", 50);
        }

    }

    public static class ResetUserPhotoService extends BaseService {

        private static final String ROUTE = "api/profile/reset_photo";
        private static final String URL = String.format("%s/%s", BASE_URL, ROUTE);

        /**
         * The username is sent in the body, and the background flag is converted to the integer 1
         * for true and 0 for false.
         */
        public ResetUserPhotoService(Context context, String username, boolean background) {
            super(context, URL, ChatApp.getApp().getToken());
            getBodyParams().put("username", username);
            getBodyParams().put("is_background", background ? 1 : 0);
        }
    }

    public static class DeleteAccountService extends BaseService {

        private static final String ROUTE = "api/profile/delete";
        private static final String URL = String.format("%s/%s", BASE_URL, ROUTE);

        public DeleteAccountService(Context context, String username) {
            super(context, URL, ChatApp.getApp().getToken());
            getBodyParams().put("username", username);
        }
    }

    public static class ProfileService extends BaseService {

        private static final String ROUTE = "api/profile/get_infos";
        private static final String URL = String.format("%s/%s", BASE_URL, ROUTE);

        public ProfileService(Context context, String username) {
            super(context, URL, ChatApp.getApp().getToken());
            // A single username is sent under the plural key "usernames".
            getUrlQueries().put("usernames", username);
        }
    }

    /**
     * Uses the same route as SearchContactService but sends no type or username filter. The
     * include_block value of "-1" is what sets it apart. Only page 1 with a limit of 100 is
     * requested, and nothing here asks for later pages. All three values are Strings.
     */
    public static class GetBlockedUsersService extends BaseService {

        private static final String ROUTE = "api/contacts/search";
        private static final String URL = String.format("%s/%s", BASE_URL, ROUTE);

        public GetBlockedUsersService(Context context) {
            super(context, URL, ChatApp.getApp().getToken());
            getUrlQueries().put("include_block", "-1");
            getUrlQueries().put("page", "1");
            getUrlQueries().put("limit", "100");
        }
    }

    public static class GetPropertyService extends BaseService {

        private static final String ROUTE = "api/profile/get_property";
        private static final String URL = String.format("%s/%s", BASE_URL, ROUTE);

        public GetPropertyService(Context context, String property) {
            super(context, URL, ChatApp.getApp().getToken());
            getUrlQueries().put("property", property);
        }
    }

    public static class SetPropertyService extends BaseService {

        private static final String ROUTE = "api/profile/set_property";
        private static final String URL = String.format("%s/%s", BASE_URL, ROUTE);

        public SetPropertyService(Context context, String property, String value) {
            super(context, URL, ChatApp.getApp().getToken());
            // Both the property name and its value go into the URL queries, not the body, even
            // though this request changes data.
            getUrlQueries().put("property", property);
            getUrlQueries().put("value", value);
        }
    }

    public static class ReportProfileService extends BaseService {

        private static final String ROUTE = "api/profile/report";
        private static final String URL = String.format("%s/%s", BASE_URL, ROUTE);

        public ReportProfileService(Context context, String username) {
            super(context, URL, ChatApp.getApp().getToken());
            getBodyParams().put("username", username);
        }
    }

    public static class RemoveClubMemberService extends BaseService {

        private static final String ROUTE = "api/clubs/remove_participant";
        private static final String URL = String.format("%s/%s", BASE_URL, ROUTE);

        /**
         * Unlike the contact services, this one appends the username to the path without escaping
         * spaces, and it passes the club id as an Integer query. For example, user "ann" in club 7
         * gives ".../api/clubs/remove_participant/ann" with club_id=7.
         */
        public RemoveClubMemberService(Context context, int clubId, String username) {
            super(context, URL, ChatApp.getApp().getToken());
            setUrl(String.format("%s/%s", getUrl(), username));
            getUrlQueries().put("club_id", clubId);
        }
    }

    public static class ClubInvitationService extends BaseService {

        private static final String ROUTE = "api/clubs/invite";
        private static final String URL = String.format("%s/%s", BASE_URL, ROUTE);

        /**
         * Invitation form: the username is appended as a path segment, and club_id is the only
         * query, with no "accept" key.
         */
        public ClubInvitationService(Context context, String username, int clubId) {
            super(context, URL, ChatApp.getApp().getToken());
            setUrl(String.format("%s/%s", getUrl(), username));
            getUrlQueries().put("club_id", clubId);
        }

        /**
         * Response form: the path and club_id are the same as above, plus "accept" set to 1 for
         * true or 0 for false.
         */
        public ClubInvitationService(Context context, String username, int clubId, boolean accept) {
            super(context, URL, ChatApp.getApp().getToken());
            setUrl(String.format("%s/%s", getUrl(), username));
            getUrlQueries().put("club_id", clubId);
            getUrlQueries().put("accept", accept ? 1 : 0);
        }
    }

    public static class GetClubService extends BaseService {

        private static final String ROUTE = "api/clubs/get";
        private static final String URL = String.format("%s/%s", BASE_URL, ROUTE);

        /**
         * The int id is formatted with %s, so it appears in decimal. For example, 42 gives
         * ".../api/clubs/get/42".
         */
        public GetClubService(Context context, int clubId) {
            super(context, URL, ChatApp.getApp().getToken());
            setUrl(String.format("%s/%s", getUrl(), clubId));
        }
    }

    public static class DeleteClubService extends BaseService {

        private static final String ROUTE = "api/clubs/delete";
        private static final String URL = String.format("%s/%s", BASE_URL, ROUTE);

        public DeleteClubService(Context context, int clubId) {
            super(context, URL, ChatApp.getApp().getToken());
            setUrl(String.format("%s/%s", getUrl(), clubId));
        }

    }

    public static class UpdateClubService extends BaseService {

        private static final String ROUTE = "api/clubs/edit";
        private static final String URL = String.format("%s/%s", BASE_URL, ROUTE);

        /**
         * Every field goes into the URL queries, including the photo and background names and the
         * raw double coordinates. Unlike PostMomentService, a zero latitude or longitude is still
         * sent.
         */
        public UpdateClubService(Context context, int club_id, String name, String description, String photo, String background, double latitude, double longitude) {
            super(context, URL, ChatApp.getApp().getToken());

            getUrlQueries().put("club_id", club_id);
            getUrlQueries().put("name", name);
            getUrlQueries().put("description", description);
            getUrlQueries().put("photo", photo);
            getUrlQueries().put("background", background);
            getUrlQueries().put("latitude", latitude);
            getUrlQueries().put("longitude", longitude);
        }

    }

    public static class AddClubService extends BaseService {

        private static final String ROUTE = "api/clubs/add";
        private static final String URL = String.format("%s/%s", BASE_URL, ROUTE);

        /**
         * Takes the same fields as UpdateClubService without club_id, and also sends all of them,
         * including zero coordinates, as URL queries.
         */
        public AddClubService(Context context, String name, String description, String photo, String background, double latitude, double longitude) {
            super(context, URL, ChatApp.getApp().getToken());
            getUrlQueries().put("name", name);
            getUrlQueries().put("description", description);
            getUrlQueries().put("photo", photo);
            getUrlQueries().put("background", background);
            getUrlQueries().put("latitude", latitude);
            getUrlQueries().put("longitude", longitude);
        }
    }

    public static class DeleteMomentService extends BaseService {

        private static final String ROUTE = "api/moments/delete";
        private static final String URL = String.format("%s/%s", BASE_URL, ROUTE);

        /**
         * The moment id is appended as the last path segment, so 15 gives
         * ".../api/moments/delete/15". The get, block, unblock, like and unlike services below use
         * the same pattern on their own routes.
         */
        public DeleteMomentService(Context context, int momentId) {
            super(context, URL, ChatApp.getApp().getToken());
            setUrl(String.format("%s/%s", getUrl(), momentId));
        }
    }

    public static class GetMomentService extends BaseService {

        private static final String ROUTE = "api/moments/get";
        private static final String URL = String.format("%s/%s", BASE_URL, ROUTE);

        public GetMomentService(Context context, int momentId) {
            super(context, URL, ChatApp.getApp().getToken());
            setUrl(String.format("%s/%s", getUrl(), momentId));
        }
    }

    public static class UnblockMomentService extends BaseService {

        private static final String ROUTE = "api/moments/unblock";
        private static final String URL = String.format("%s/%s", BASE_URL, ROUTE);

        public UnblockMomentService(Context context, int momentId) {
            super(context, URL, ChatApp.getApp().getToken());
            setUrl(String.format("%s/%s", getUrl(), momentId));
        }
    }

    public static class BlockMomentService extends BaseService {

        private static final String ROUTE = "api/moments/block";
        private static final String URL = String.format("%s/%s", BASE_URL, ROUTE);

        public BlockMomentService(Context context, int momentId) {
            super(context, URL, ChatApp.getApp().getToken());
            setUrl(String.format("%s/%s", getUrl(), momentId));
        }
    }

    public static class UnlikeMomentService extends BaseService {

        private static final String ROUTE = "api/moments/unlike";
        private static final String URL = String.format("%s/%s", BASE_URL, ROUTE);

        /**
         * Differs from LikeMomentService only in the route, and neither sends any parameters
         * beyond the id in the path.
         */
        public UnlikeMomentService(Context context, int momentId) {
            super(context, URL, ChatApp.getApp().getToken());
            setUrl(String.format("%s/%s", getUrl(), momentId));
        }
    }

    public static class LikeMomentService extends BaseService {

        private static final String ROUTE = "api/moments/like";
        private static final String URL = String.format("%s/%s", BASE_URL, ROUTE);

        public LikeMomentService(Context context, int momentId) {
            super(context, URL, ChatApp.getApp().getToken());
            setUrl(String.format("%s/%s", getUrl(), momentId));
        }
    }

    public static class CommentMomentService extends BaseService {

        private static final String ROUTE = "api/moments/add_comment";
        private static final String URL = String.format("%s/%s", BASE_URL, ROUTE);

        /**
         * The username sent is the moment's own getUsername(), not the signed-in user's. The
         * moment must be non-null, or the constructor throws NullPointerException.
         */
        public CommentMomentService(Context context, Moment moment, String comment) {
            super(context, URL, ChatApp.getApp().getToken());
            getBodyParams().put("username", moment.getUsername());
            getBodyParams().put("moment_id", moment.getMomentId());
            getBodyParams().put("comment", comment);
        }

    }

    public static class PostMomentService extends BaseService {

        private static final String ROUTE = "api/moments/add";
        private static final String URL = String.format("%s/%s", BASE_URL, ROUTE);

        /**
         * The description is sent under the key "name", and the one file is sent as the first
         * entry of the indexed "photos" array.
         */
        public PostMomentService(Context context, String description, String filename, double latitude, double longitude) {
            super(context, URL, ChatApp.getApp().getToken());
            getBodyParams().put("name", description);
            getBodyParams().put("photos[0]", filename);
            // Both coordinates must be non-zero for either one to be sent. For example, (0.0,
            // 12.5) sends neither, and (48.1, 11.6) sends "48.1" and "11.6" as strings from
            // Double.toString. A point that really lies on the equator or the prime meridian is
            // therefore sent without a location.
            if (latitude != 0 && longitude != 0) {
                getBodyParams().put("latitude", Double.toString(latitude));
                getBodyParams().put("longitude", Double.toString(longitude));
            }
        }

    }

    public static class ReadChatService extends BaseService {

        private static final String ROUTE = "api/messages/read";
        private static final String URL = String.format("%s/%s", BASE_URL, ROUTE);

        /**
         * Sends chat_id as an Integer URL query, with no path suffix and no body.
         */
        public ReadChatService(Context context, int chatId) {
            super(context, URL, ChatApp.getApp().getToken());
            getUrlQueries().put("chat_id", chatId);
        }
    }

    public static class DeleteMessageService extends BaseService {

        private static final String ROUTE = "api/messages/delete";
        private static final String URL = String.format("%s/%s", BASE_URL, ROUTE);

        /**
         * Both ids go into the body, not the path, unlike the moment services.
         */
        public DeleteMessageService(Context context, int chatId, int messageId) {
            super(context, URL, ChatApp.getApp().getToken());
            getBodyParams().put("chat_id", chatId);
            getBodyParams().put("message_id", messageId);
        }

    }

    public static class ChangeMessageService extends BaseService {

        private static final String ROUTE = "api/messages/edit";
        private static final String URL = String.format("%s/%s", BASE_URL, ROUTE);

        /**
         * The argument order (message, chatId, messageId, subject) differs from the body key
         * order. The message text is sent under "text" and the subject under "subject", and either
         * one may be null.
         */
        public ChangeMessageService(Context context, String message, int chatId, int messageId, String subject) {
            super(context, URL, ChatApp.getApp().getToken());
            getBodyParams().put("chat_id", chatId);
            getBodyParams().put("message_id", messageId);
            getBodyParams().put("text", message);
            getBodyParams().put("subject", subject);
        }

    }

    public static class SendMessageService extends BaseService {

        private static final String ROUTE = "api/messages/add";
        private static final String URL = String.format("%s/%s", BASE_URL, ROUTE);

        /**
         * Sends to an existing chat, identified by chat_id in the body.
         */
        public SendMessageService(Context context, String message, String filename, int chatId) {
            super(context, URL, ChatApp.getApp().getToken());
            getBodyParams().put("chat_id", chatId);
            // A file name takes priority over the text. When filename is non-null, the message
            // argument is dropped entirely, so a caption passed with a file is never sent.
            if (filename != null) {
                getBodyParams().put("file", filename);
            } else {
                getBodyParams().put("text", message);
            }
        }
    }

    public static class SendStopTypingService extends BaseService {

        private static final String ROUTE = "api/messages/typing";
        private static final String URL = String.format("%s/%s", BASE_URL, ROUTE);

        /**
         * Shares the typing route with SendStartTypingService, and only the "stop" path suffix
         * tells them apart. chat_id goes as a query.
         */
        public SendStopTypingService(Context context, int chatId) {
            super(context, URL, ChatApp.getApp().getToken());
            setUrl(String.format("%s/%s", getUrl(), "stop"));
            getUrlQueries().put("chat_id", chatId);
        }
    }

    public static class SendStartTypingService extends BaseService {

        private static final String ROUTE = "api/messages/typing";
        private static final String URL = String.format("%s/%s", BASE_URL, ROUTE);

        public SendStartTypingService(Context context, int chatId) {
            super(context, URL, ChatApp.getApp().getToken());
            setUrl(String.format("%s/%s", getUrl(), "start"));
            getUrlQueries().put("chat_id", chatId);
        }
    }

    public static class InviteChatParticipantService extends BaseService {

        private static final String ROUTE = "api/messages/invite";
        private static final String URL = String.format("%s/%s", BASE_URL, ROUTE);

        /**
         * The username is appended to the path without escaping, and chat_id is sent as a query.
         */
        public InviteChatParticipantService(Context context, int chatId, String username) {
            super(context, URL, ChatApp.getApp().getToken());
            setUrl(String.format("%s/%s", getUrl(), username));
            getUrlQueries().put("chat_id", chatId);
        }

    }

    public static class RemoveChatParticipantService extends BaseService {

        private static final String ROUTE = "api/messages/close_chat";
        private static final String URL = String.format("%s/%s", BASE_URL, ROUTE);

        /**
         * Uses the same close_chat route as DeleteChatService, but the username comes from the
         * caller, so another participant can be named.
         */
        public RemoveChatParticipantService(Context context, int chatId, String username) {
            super(context, URL, ChatApp.getApp().getToken());
            getUrlQueries().put("chat_id", chatId);
            getUrlQueries().put("username", username);
        }
    }

    public static class DeleteChatService extends BaseService {

        private static final String ROUTE = "api/messages/close_chat";
        private static final String URL = String.format("%s/%s", BASE_URL, ROUTE);

        /**
         * Uses the same route and keys as RemoveChatParticipantService, but the username is filled
         * in from the signed-in user rather than passed in.
         */
        public DeleteChatService(Context context, int chatId) {
            super(context, URL, ChatApp.getApp().getToken());
            getUrlQueries().put("chat_id", chatId);
            // The chat is closed for the user returned by getSignedInUser() at construction time. That
            // call must not return null, or the constructor throws NullPointerException.
            getUrlQueries().put("username", ChatApp.getApp().getSignedInUser().getUsername());
        }
    }

    public static class NewChatService extends BaseService {

        private static final String ROUTE = "api/messages/add";
        private static final String URL = String.format("%s/%s", BASE_URL, ROUTE);

        /**
         * Starts a chat by posting to the same route as SendMessageService but with no chat_id,
         * listing the participants instead. As with SendMessageService, a non-null filename
         * replaces the text.
         */
        public NewChatService(Context context, String message, String filename, UsersList participants) {
            super(context, URL, ChatApp.getApp().getToken());
            // Participants become indexed body keys in list order. For example, a list of two
            // users gives "participants[0]" and "participants[1]". An empty list adds no
            // participant keys at all, and a null list throws NullPointerException.
            for (int i = 0; i < participants.size(); i++) {
                getBodyParams().put("participants[" + i + "]", participants.get(i).getUsername());
            }
            if (filename != null) {
                getBodyParams().put("file", filename);
            } else {
                getBodyParams().put("text", message);
            }
        }

        /**
         * Club form: it sends club_id and subject instead of participants, and the text is always
         * included because this form takes no file.
         */
        public NewChatService(Context context, String message, int clubId, String subject) {
            super(context, URL, ChatApp.getApp().getToken());
            getBodyParams().put("club_id", clubId);
            getBodyParams().put("subject", subject);
            getBodyParams().put("text", message);
        }

    }

    public static class GetChatService extends BaseService {

        private static final String ROUTE = "api/messages/get";
        private static final String URL = String.format("%s/%s", BASE_URL, ROUTE);

        /**
         * The chat id is appended as a path segment, so 3 gives ".../api/messages/get/3".
         */
        public GetChatService(Context context, int chatId) {
            super(context, URL, ChatApp.getApp().getToken());
            setUrl(String.format("%s/%s", getUrl(), chatId));
        }
    }

    public static class UploadFileService extends BaseService {

        private static final String ROUTE = "api/upload_file";
        private static final String URL = String.format("%s/%s", BASE_URL, ROUTE);

        /**
         * The file goes into the multipart map under "file", and it is the only parameter this
         * service sets.
         */
        public UploadFileService(Context context, File file) {
            super(context, URL, ChatApp.getApp().getToken());
            getMultipart().put("file", file);
        }
    }

    public static class RecoverPasswordService extends BaseService {

        private static final String ROUTE = "api/auth/recover";
        private static final String URL = String.format("%s/%s", BASE_URL, ROUTE);

        /**
         * The username takes priority. The email is sent only when the username is null, and when
         * both are null the body stays empty.
         */
        public RecoverPasswordService(Context context, String username, String email) {
            super(context, URL, ChatApp.getApp().getToken());
            if (username != null) {
                getBodyParams().put("username", username);
            } else if (email != null) {
                getBodyParams().put("email", email);
            }
        }
    }

    public static class FacebookLoginService extends BaseService {

        private static final String ROUTE = "api/faceBook/auth/login";
        private static final String URL = String.format("%s/%s", BASE_URL, ROUTE);

        /**
         * The uid and access token are sent in the body. The constructor still reads the app's
         * current token like every other service.
         */
        public FacebookLoginService(Context context, String uid, String accessToken) {
            super(context, URL, ChatApp.getApp().getToken());
            getBodyParams().put("uid", uid);
            getBodyParams().put("access_token", accessToken);
        }

    }

    public static class LoginService extends BaseService {

        private static final String ROUTE = "api/auth/login";
        private static final String URL = String.format("%s/%s", BASE_URL, ROUTE);

        /**
         * Credentials go in the body. The token passed to super is whatever ChatApp holds at that
         * moment, which is read even before the user has signed in.
         */
        public LoginService(Context context, String username, String password) {
            super(context, URL, ChatApp.getApp().getToken());
            getBodyParams().put("username", username);
            getBodyParams().put("password", password);
        }

    }

    public static class RegisterService extends BaseService {

        private static final String ROUTE = "api/auth/register";
        private static final String URL = String.format("%s/%s", BASE_URL, ROUTE);

        /**
         * Sets no route suffix, queries or body entries of its own. It only fixes the endpoint and
         * token.
         */
        public RegisterService(Context context) {
            super(context, URL, ChatApp.getApp().getToken());
        }
    }

    public static class FacebookRegisterService extends BaseService {

        private static final String ROUTE = "api/faceBook/auth/register";
        private static final String URL = String.format("%s/%s", BASE_URL, ROUTE);

        /**
         * Combines the Facebook uid and token with the chosen username and password, all four as
         * body entries.
         */
        public FacebookRegisterService(Context context, String uid, String accessToken, String username, String password) {
            super(context, URL, ChatApp.getApp().getToken());
            getBodyParams().put("uid", uid);
            getBodyParams().put("access_token", accessToken);
            getBodyParams().put("username", username);
            getBodyParams().put("password", password);
        }

    }

}
