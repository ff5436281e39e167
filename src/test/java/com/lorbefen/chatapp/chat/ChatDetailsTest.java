package com.lorbefen.chatapp.chat;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.guiang.chatapp.china.R;
import com.lorbefen.chatapp.TestBackend;
import com.lorbefen.chatapp.model.Chat;
import com.lorbefen.chatapp.model.Message;
import com.lorbefen.chatapp.utils.ImageFileWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChatDetailsTest extends ChatTestBase {
    private static final byte[] PHOTO = {(byte) 0xff, (byte) 0xd8, 1, 2, 3};

    private List<Map<String, Object>> stored(int chatId) {
        return server.messages.get(chatId);
    }

    /** The file of the chat's last message that has one. */
    private Object storedFile(int chatId) {
        Object file = null;
        for (Map<String, Object> m : stored(chatId)) {
            file = m.containsKey("files") ? ((List<?>) m.get("files")).get(0) : file;
        }
        return file;
    }

    private File photo() throws Exception {
        File file = new File(context.getCacheDir(), "photo.jpg");
        Files.write(file.toPath(), PHOTO);
        return file;
    }

    private View row(ChatDetailsActivity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.lstMessages);
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void chatLoadsAndSendsTextPhotoAndVoice() throws Exception {
        int chatId = newChat("bob", "alice", "hi [smiley01]");
        ChatDetailsActivity activity = openChat(chatId, "alice", "bob").get();
        ChatDetailsFragment fragment = activity.getChatDetailsFragment();
        List<Message> shown = fragment.getChat().getMessages();
        TestBackend.waitFor(() -> shown.size() == 1 && TestBackend.requests("api/messages/read").size() == 1);
        Spanned text = (Spanned) ((TextView) row(activity, 0).findViewById(R.id.txtMessage)).getText();
        assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);
        assertEquals("bob", ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString());

        ((EditText) activity.findViewById(R.id.txtInput)).setText("hello");
        activity.findViewById(R.id.btnSend).performClick();
        TestBackend.waitFor(() -> stored(chatId).size() == 2 && shown.get(0).getMessageId() != 0);
        assertEquals("hello", stored(chatId).get(1).get("message"));
        assertEquals(1, TestBackend.requests("api/messages/typing/start").size());
        assertEquals(1, TestBackend.requests("api/messages/typing/stop").size());

        fragment.sendImageMessage(new ImageFileWrapper(context, photo().getPath()));
        TestBackend.waitFor(() -> stored(chatId).size() == 3 && shown.get(0).hasImage());
        assertArrayEquals(PHOTO, server.files.get(storedFile(chatId)));
        assertEquals(View.VISIBLE, row(activity, 2).findViewById(R.id.imgPhoto).getVisibility());

        activity.findViewById(R.id.btnVoice).performClick();
        assertTrue(fragment.getChatInput().isOpen());
        activity.findViewById(R.id.btnRecord).performClick();
        activity.findViewById(R.id.btnRecord).performClick();
        TestBackend.waitFor(() -> stored(chatId).size() == 4 && shown.get(0).hasAudio());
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

        Map<String, Object> chat = server.chats.remove(chatId);
        activity.getChatDetailsFragment().sendMessage("lost?", null);
        TestBackend.waitFor(() -> shown.get(0).getStatus() == Message.STATUS_FAILED);
        assertEquals(activity.getString(R.string.chat_failed),
                ((TextView) row(activity, 1).findViewById(R.id.txtTimestamp)).getText().toString());

        server.chats.put(chatId, chat);
        ListView list = (ListView) activity.findViewById(R.id.lstMessages);
        list.performItemClick(null, 1, 1);
        TestBackend.waitFor(() -> stored(chatId).size() == 2 && shown.get(0).getStatus() == 0);
        assertEquals("lost?", shown.get(0).getMessage());
    }

    @Test
    public void launchExtrasSendAtOnce() throws Exception {
        int chatId = newChat("bob", "alice", "hi");
        Chat chat = new Chat();
        chat.setChatId(chatId);
        Robolectric.buildActivity(ChatDetailsActivity.class, new Intent(context, ChatDetailsActivity.class)
                .putExtra("chat", new Gson().toJson(chat)).putExtra("message", "shared text")
                .putExtra("imageFilePath", photo().getPath())).setup();
        TestBackend.waitFor(() -> stored(chatId).size() == 3);
        assertTrue(stored(chatId).stream().anyMatch(m -> "shared text".equals(m.get("message"))));
        assertArrayEquals(PHOTO, server.files.get(storedFile(chatId)));
        assertEquals(0, TestBackend.requests("api/messages/history").size());
    }

    @Test
    public void aLongChatOpensAtItsNewestMessageAndLoadsOlderPagesAtTheTop() throws Exception {
        int chatId = newChat("bob", "alice", "m0");
        for (int i = 1; i < 63; i++) {
            api("bob", "api/messages/add", "chat_id=" + chatId + "&text=m" + i);
        }
        // Here the first page comes before the list's first layout.
        ChatDetailsActivity activity = openChat(chatId, "alice", "bob").get();
        ListView list = (ListView) activity.findViewById(R.id.lstMessages);
        TestBackend.waitFor(() -> list.getChildCount() > 0 && !TestBackend.requests("api/messages/read").isEmpty());
        assertEquals(1, TestBackend.requests("api/messages/history").size());
        assertEquals(50, list.getCount());
        assertEquals(49, list.getLastVisiblePosition());
        assertEquals("m62", ((Message) list.getItemAtPosition(49)).getMessage());

        list.setSelection(0);
        TestBackend.waitFor(() -> list.getCount() == 63);
        assertEquals("2", TestBackend.requests("api/messages/history").get(1).params.get("page"));
        assertEquals("m0", ((Message) list.getItemAtPosition(0)).getMessage());
    }
}
