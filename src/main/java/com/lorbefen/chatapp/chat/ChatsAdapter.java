package com.lorbefen.chatapp.chat;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lorbefen.chatapp.base.OnEndReachedListener;
import com.lorbefen.chatapp.home.ChatsFragment;
import com.lorbefen.chatapp.model.ChatsList;

// SHELL (lead): compile-only placeholder, to be replaced by the real class.
public class ChatsAdapter extends BaseAdapter {
    private ChatsList chatsList = new ChatsList();
    public ChatsAdapter(ChatsFragment fragment) { }
    public ChatsList getChatsList() { return chatsList; }
    public void setChatsList(ChatsList chatsList) { this.chatsList = chatsList; }
    public void append(ChatsList list) { chatsList.addAll(list); }
    public void clear() { chatsList.clear(); }
    public void addOnEndReachedListener(OnEndReachedListener listener) { }
    @Override public int getCount() { return chatsList.size(); }
    @Override public Object getItem(int position) { return chatsList.get(position); }
    @Override public long getItemId(int position) { return position; }
    @Override public View getView(int position, View convertView, ViewGroup parent) { return null; }
}
