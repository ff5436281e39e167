/*
 * Exercises the chat screen against the backend server from the base class. It covers loading a
 * chat, sending text, photo and voice messages, resending a failed message, sending from launch
 * extras and paging older history, plus recorder, player, emoticon and crop edge cases. Each test
 * seeds a chat through newChat or api, opens ChatDetailsActivity, then uses TestBackend.waitFor to
 * run the main looper until the server's stored messages, its request log or the fragment's
 * message list reach the expected state. The fragment's list keeps the newest message at index 0,
 * while the ListView rows run oldest first.
 */
package com.lorbefen.chatapp.chat;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.guiang.chatapp.china.R;
import com.lorbefen.chatapp.TestBackend;
import com.lorbefen.chatapp.base.DefaultMediaContainer;
import com.lorbefen.chatapp.base.ImageChooserDialog;
import com.lorbefen.chatapp.model.Chat;
import com.lorbefen.chatapp.model.Message;
import com.lorbefen.chatapp.ui.UIConstants;
import com.lorbefen.chatapp.utils.ImageFileWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatDetailsTest extends ChatTestBase {
    /**
     * Written as the photo file; the server's stored file is compared with these bytes to show an
     * upload arrived unchanged.
     */
    private static final byte[] PHOTO = {(byte) 0xff, (byte) 0xd8, 1, 2, 3};

    /**
     * The server's messages for the chat in the order they were added, each a map of fields.
     */
    private List<Map<String, Object>> stored(int chatId) {
        return server.messages.get(chatId);
    }

    /** The file of the chat's last message that has one. */
    private Object storedFile(int chatId) {
        // Overwritten at each message that has files, so the result is the first file of the last
        // such message, or null if none has one.
        Object file = null;
        for (Map<String, Object> m : stored(chatId)) {
            file = m.containsKey("files") ? ((List<?>) m.get("files")).get(0) : file;
        }
        return file;
    }

    private File photo() throws Exception {
        // Rewritten on every call, so each test gets a file with the same content.
        File file = new File(context.getCacheDir(), "photo.jpg");
        Files.write(file.toPath(), PHOTO);
        return file;
    }

    private View row(ChatDetailsActivity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.lstMessages);
        // Builds the row straight from the adapter with no view to reuse, so it also works for
        // positions that are off screen.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void chatLoadsAndSendsTextPhotoAndVoice() throws Exception {
        int chatId = newChat("bob", "alice", "hi [smiley01]");
        ChatDetailsActivity activity = openChat(chatId, "alice", "bob").get();
        ChatDetailsFragment fragment = activity.getChatDetailsFragment();
        List<Message> shown = fragment.getChat().getMessages();
        // Waits for the single seeded message and for exactly one read request.
        TestBackend.waitFor(() -> shown.size() == 1 && TestBackend.requests("api/messages/read").size() == 1);
        Spanned text = (Spanned) ((TextView) row(activity, 0).findViewById(R.id.txtMessage)).getText();
        // The [smiley01] tag in the text is shown as one ImageSpan.
        assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);
        assertEquals("bob", ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString());

        ((EditText) activity.findViewById(R.id.txtInput)).setText("hello");
        activity.findViewById(R.id.btnSend).performClick();
        // Two stored messages, and the newest local message now has its server id.
        TestBackend.waitFor(() -> stored(chatId).size() == 2 && shown.get(0).getMessageId() != 0);
        assertEquals("hello", stored(chatId).get(1).get("message"));
        // Typing start and stop each reach the server once for the typed text.
        assertEquals(1, TestBackend.requests("api/messages/typing/start").size());
        assertEquals(1, TestBackend.requests("api/messages/typing/stop").size());

        fragment.sendImageMessage(new ImageFileWrapper(context, photo().getPath()));
        // The stored file name of the upload maps to bytes equal to PHOTO.
        TestBackend.waitFor(() -> stored(chatId).size() == 3 && shown.get(0).hasImage());
        assertArrayEquals(PHOTO, server.files.get(storedFile(chatId)));
        assertEquals(View.VISIBLE, row(activity, 2).findViewById(R.id.imgPhoto).getVisibility());

        // Opens the voice panel; the first record click starts recording and the second stops it,
        // which sends the clip.
        activity.findViewById(R.id.btnVoice).performClick();
        assertTrue(fragment.getChatInput().isOpen());
        activity.findViewById(R.id.btnRecord).performClick();
        activity.findViewById(R.id.btnRecord).performClick();
        TestBackend.waitFor(() -> stored(chatId).size() == 4 && shown.get(0).hasAudio());
        // The last stored file name ends in .mp4.
        assertTrue(((String) storedFile(chatId)).endsWith(".mp4"));
        assertEquals(View.VISIBLE, row(activity, 3).findViewById(R.id.btnPlay).getVisibility());

        // Back closes the open panel first, then leaves.
        activity.onBackPressed();
        assertFalse(fragment.getChatInput().isOpen());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedSendShowsFailedAndIsSentAgainWhenTapped() throws Exception {
        int chatId = newChat("bob", "alice", "hi");
        ChatDetailsActivity activity = openChat(chatId, "alice", "bob").get();
        List<Message> shown = activity.getChatDetailsFragment().getChat().getMessages();
        TestBackend.waitFor(() -> shown.size() == 1);

        // Removing the chat on the server makes the next send fail; it is put back before the
        // message is resent.
        Map<String, Object> chat = server.chats.remove(chatId);
        activity.getChatDetailsFragment().sendMessage("lost?", null);
        TestBackend.waitFor(() -> shown.get(0).getStatus() == Message.STATUS_FAILED);
        // A failed message shows the failed string in place of its timestamp in its row.
        assertEquals(activity.getString(R.string.chat_failed),
                ((TextView) row(activity, 1).findViewById(R.id.txtTimestamp)).getText().toString());

        server.chats.put(chatId, chat);
        ListView list = (ListView) activity.findViewById(R.id.lstMessages);
        // Tapping row 1, the failed message, sends it again; its status returns to 0 once the
        // server has stored it.
        list.performItemClick(null, 1, 1);
        TestBackend.waitFor(() -> stored(chatId).size() == 2 && shown.get(0).getStatus() == 0);
        assertEquals("lost?", shown.get(0).getMessage());
    }

    @Test
    public void launchExtrasSendAtOnce() throws Exception {
        int chatId = newChat("bob", "alice", "hi");
        Chat chat = new Chat();
        chat.setChatId(chatId);
        // The chat extra carries only the id. The text and image extras are both sent straight
        // away, which with the seeded message makes three stored messages.
        Robolectric.buildActivity(ChatDetailsActivity.class, new Intent(context, ChatDetailsActivity.class)
                .putExtra("chat", new Gson().toJson(chat)).putExtra("message", "shared text")
                .putExtra("imageFilePath", photo().getPath())).setup();
        TestBackend.waitFor(() -> stored(chatId).size() == 3);
        assertTrue(stored(chatId).stream().anyMatch(m -> "shared text".equals(m.get("message"))));
        assertArrayEquals(PHOTO, server.files.get(storedFile(chatId)));
        // No history request is made when the screen is opened this way.
        assertEquals(0, TestBackend.requests("api/messages/history").size());
    }

    @Test
    public void anImageThatCannotBeOpenedIsReportedAndTheChatStillLoads() throws Exception {
        int chatId = newChat("bob", "alice", "hi");
        Chat chat = new Chat();
        chat.setChatId(chatId);
        // The image path names a file that was never created, so opening it fails.
        ChatDetailsActivity activity = Robolectric.buildActivity(ChatDetailsActivity.class, new Intent(context, ChatDetailsActivity.class)
                .putExtra("chat", new Gson().toJson(chat)).putExtra("imageFilePath", new File(context.getCacheDir(), "gone.jpg").getPath())).setup().get();
        TestBackend.waitFor(() -> activity.getChatDetailsFragment().getChat().getMessages().size() == 1);
        // The failure is reported in a toast, and the seeded message still loads.
        assertEquals("Unable to open image", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLongChatOpensAtItsNewestMessageAndLoadsOlderPagesAtTheTop() throws Exception {
        int chatId = newChat("bob", "alice", "m0");
        // Adds m1 to m62 to the same chat, 63 messages in all.
        for (int i = 1; i < 63; i++) {
            api("bob", "api/messages/add", "chat_id=" + chatId + "&text=m" + i);
        }
        // Here the first page comes before the list's first layout.
        ChatDetailsActivity activity = openChat(chatId, "alice", "bob").get();
        ListView list = (ListView) activity.findViewById(R.id.lstMessages);
        TestBackend.waitFor(() -> list.getChildCount() > 0 && !TestBackend.requests("api/messages/read").isEmpty());
        // One history request brings a first page of 50, and the list shows its last row, position
        // 49, holding the newest message m62.
        assertEquals(1, TestBackend.requests("api/messages/history").size());
        assertEquals(50, list.getCount());
        assertEquals(49, list.getLastVisiblePosition());
        assertEquals("m62", ((Message) list.getItemAtPosition(49)).getMessage());

        // Scrolling to the top triggers a second history request with page 2, raising the count to
        // 63 with m0 first.
        list.setSelection(0);
        TestBackend.waitFor(() -> list.getCount() == 63);
        assertEquals("2", TestBackend.requests("api/messages/history").get(1).params.get("page"));
        assertEquals("m0", ((Message) list.getItemAtPosition(0)).getMessage());
    }

    /** A recorder as on a device: stop() throws unless it was started; start() fails while the mic is busy. */
    @Implements(MediaRecorder.class)
    public static class DeviceRecorder extends ShadowMediaRecorder {
        /**
         * Static so a test can make the next start fail; the test sets it back to false right
         * after use.
         */
        static boolean micBusy;
        /**
         * Per recorder; stop() checks it to decide whether to throw.
         */
        private boolean started;

        @Implementation
        protected void start() {
            if (micBusy) {
                throw new IllegalStateException("start failed");
            }
            started = true;
        }

        @Implementation
        protected void stop() {
            if (!started) {
                throw new IllegalStateException("stop called in an invalid state");
            }
            started = false;
        }
    }

    @Test
    @Config(shadows = DeviceRecorder.class)
    public void aVoiceClipIsStoppedOnceAndOneThatFailedToStartNotAtAll() {
        // Stopping twice must not throw, even though stop() throws when the recorder is not
        // started, and the audio file must remain.
        DefaultMediaContainer clip = new DefaultMediaContainer(context, "voice_1.mp4");
        clip.startRecord();
        clip.stopRecord();
        clip.stopRecord();
        assertTrue(clip.getAudioFile().exists());

        // With the mic busy, start throws inside startRecord; the container must then report that
        // it is not recording, and the later stopRecord must not fail.
        DeviceRecorder.micBusy = true;
        DefaultMediaContainer busy = new DefaultMediaContainer(context, "voice_2.mp4");
        busy.startRecord();
        DeviceRecorder.micBusy = false;
        assertFalse(busy.isRecording());
        busy.stopRecord();
    }

    @Test
    public void aClipPlayedAgainOrMeasuredWhilePlayingIsStillReleased() {
        String url = "http://127.0.0.1/media/clip.mp4";
        // Registers a 2500 ms clip for the URL so the shadow player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(2500, 0));
        DefaultMediaContainer clip = new DefaultMediaContainer(context, url);
        clip.play(mp -> { });
        MediaPlayer first = clip.getPlayer();
        clip.play(mp -> { });
        // Playing again releases the earlier player, which then reaches END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());

        MediaPlayer playing = clip.getPlayer();
        // 2500 ms is reported as 2 by getLength while the clip plays, and stop still releases the
        // player.
        assertEquals(2, clip.getLength());
        clip.stop();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
    }

    @Test
    public void anUnknownEmoticonOrACropWithNoCropAppDoesNotCrash() throws Exception {
        // No emoticon exists for [smiley99]; the getter must handle it without crashing.
        Html.fromHtml("<img src=\"[smiley99]\"/>", UIConstants.getEmoticonGetter(context), null);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // checkActivities(true) makes starting an intent that no activity handles throw, as with
        // no crop app installed; openCropIntent must not crash, and no activity may be started.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        new ImageChooserDialog(activity, true).openCropIntent(new ImageFileWrapper(context, photo().getPath()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
