/*
 * Shows one chat, passed as a Gson JSON string in the chat extra, through the fragment declared in
 * the layout. On creation it may send a message or an image passed as extras, and otherwise loads
 * the chat's messages. The static foregroundChat points at this instance only between onResume and
 * onPause.
 */
package com.lorbefen.chatapp.chat;

import android.os.Bundle;
import android.widget.Toast;

import com.lorbefen.chatapp.ChatApp;
import com.lorbefen.chatapp.base.BaseActivity;
import com.lorbefen.chatapp.home.HomeActivity;
import com.lorbefen.chatapp.model.Chat;
import com.lorbefen.chatapp.utils.ImageFileWrapper;
import com.google.gson.Gson;
import com.guiang.chatapp.china.R;

import java.io.IOException;

public class ChatDetailsActivity extends BaseActivity {
    private ChatDetailsFragment chatDetailsFragment;
    private static ChatDetailsActivity foregroundChat;

    public static ChatDetailsActivity getForegroundChat() {
        return foregroundChat;
    }

    public static void setForegroundChat(ChatDetailsActivity foregroundChat) {
        ChatDetailsActivity.foregroundChat = foregroundChat;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_details);

        boolean gcm = getIntent().getBooleanExtra("gcm", false);

        // With the gcm flag set and no home activity instance, the app open time is stored here.
        if (gcm && HomeActivity.getHomeActivity() == null) {
            ChatApp.getApp().storeAppOpenTime();
        }

        // The fragment comes from the layout, so this lookup must come after setContentView.
        chatDetailsFragment = (ChatDetailsFragment)getSupportFragmentManager().findFragmentById(R.id.fragmentChatDetails);

        String chatJsonStr = getIntent().getStringExtra("chat");
        chatDetailsFragment.setChat(new Gson().fromJson(chatJsonStr, Chat.class));

        // Checked independently of the image extra, so a launch carrying both sends both.
        if (getIntent().hasExtra("message")) {
            final String message = getIntent().getStringExtra("message");
            chatDetailsFragment.sendMessage(message, null);
        }

        if (getIntent().hasExtra("imageFilePath")) {
            final String imageFilePath = getIntent().getStringExtra("imageFilePath");

            try {
                // The path is wrapped as a file before sending; a path that cannot be opened lands
                // in the catch.
                ImageFileWrapper wrapper = new ImageFileWrapper(getApplicationContext(), imageFilePath);
                chatDetailsFragment.sendImageMessage(wrapper);
            } catch (IOException ex) {
                ex.printStackTrace();
                // Nothing was sent, so the chat is loaded as on a plain launch.
                Toast.makeText(getApplicationContext(), "Unable to open image", Toast.LENGTH_SHORT).show();
                chatDetailsFragment.getMessages(true);
            }
        }

        // Messages are loaded here only when the launch neither sends a message or image nor
        // carries "from". A launch with one of those extras does not trigger this initial load,
        // unless its image could not be opened.
        if (!getIntent().hasExtra("message") && !getIntent().hasExtra("imageFilePath") && !getIntent().hasExtra("from")) {
            chatDetailsFragment.getMessages(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume and cleared in onPause, so null means no ChatDetailsActivity
        // is resumed.
        setForegroundChat(this);
    }

    @Override
    protected void onPause() {
        setForegroundChat(null);
        super.onPause();
    }

    public ChatDetailsFragment getChatDetailsFragment() {
        return chatDetailsFragment;
    }

    public void setChatDetailsFragment(ChatDetailsFragment chatDetailsFragment) {
        this.chatDetailsFragment = chatDetailsFragment;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open chat input; only a press with the input closed leaves the
        // screen.
        if (chatDetailsFragment.getChatInput().isOpen()) {
            chatDetailsFragment.getChatInput().closeAll();
        } else {
            super.onBackPressed();
        }
    }
}
