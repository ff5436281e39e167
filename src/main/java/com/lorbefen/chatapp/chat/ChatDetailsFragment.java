package com.lorbefen.chatapp.chat;

import android.view.View;

import com.lorbefen.chatapp.base.BaseFragment;
import com.lorbefen.chatapp.model.Chat;
import com.lorbefen.chatapp.model.Message;
import com.lorbefen.chatapp.utils.ImageFileWrapper;

// SHELL (lead): compile-only placeholder, to be replaced by the real class.
public class ChatDetailsFragment extends BaseFragment {
    public static class ChatInput {
        public boolean isOpen() { return false; }
        public void closeAll() { }
    }
    private Chat chat;
    public Chat getChat() { return chat; }
    public void setChat(Chat chat) { this.chat = chat; }
    public void sendMessage(String message, Message failed) { }
    public void sendImageMessage(ImageFileWrapper image) { }
    public void getMessages(boolean reset) { }
    public ChatInput getChatInput() { return new ChatInput(); }
    public void receiveStartTyping(String from) { }
    public void receiveStopTyping(String from) { }
    public void receiveMessage(String from) { }
    @Override public void onClick(View v) { }
}
