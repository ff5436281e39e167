/*
 * Backs the chats list. It holds its own ChatsList, which setChatsList refills and append extends,
 * and it builds each row from the chat and the signed-in user. Rows reuse their views through a
 * ViewHolder kept in the view's tag. Avatar views carry the participant's username under
 * tag_username and pass taps to ChatsFragment.onClick, and when the last row is drawn every
 * registered end listener receives the current count.
 */
package com.lorbefen.chatapp.chat;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbefen.chatapp.ChatApp;
import com.lorbefen.chatapp.base.OnEndReachedListener;
import com.lorbefen.chatapp.home.ChatsFragment;
import com.lorbefen.chatapp.model.Chat;
import com.lorbefen.chatapp.model.ChatsList;
import com.lorbefen.chatapp.model.Message;
import com.lorbefen.chatapp.model.User;
import com.lorbefen.chatapp.service.Service;
import com.lorbefen.chatapp.utils.Utils;
import com.guiang.chatapp.china.R;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

/**
 * One row a chat: the other participants, the last message, its time and the user's unread count.
 * Avatar taps go to the fragment's click handler; showing the last row fires the end listeners.
 */
public class ChatsAdapter extends BaseAdapter {
    private ChatsFragment fragment;
    private ChatsList chatsList;
    private List<OnEndReachedListener> onEndReachedListeners;
    /**
     * One listener shared by every avatar; the avatar's tag tells the rows apart.
     */
    private View.OnClickListener onClickListener;

    public ChatsAdapter(final ChatsFragment fragment) {
        this.fragment = fragment;
        this.chatsList = new ChatsList();
        this.onEndReachedListeners = new ArrayList<OnEndReachedListener>();
        this.onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.onClick(v);
            }
        };
    }

    public ChatsList getChatsList() {
        return chatsList;
    }

    /**
     * Copies the given list, so the adapter never shares a list with a cache.
     */
    public void setChatsList(ChatsList chatsList) {
        // Clearing and refilling keeps the same list object, so a list handed out by getChatsList
        // stays current.
        this.chatsList.clear();
        this.chatsList.addAll(chatsList);
    }

    public void append(ChatsList list) {
        chatsList.addAll(list);
    }

    public void clear() {
        chatsList.clear();
    }

    public void addOnEndReachedListener(OnEndReachedListener listener) {
        onEndReachedListeners.add(listener);
    }

    @Override
    public int getCount() {
        return chatsList.size();
    }

    @Override
    public Object getItem(int position) {
        return chatsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Chat chat = (Chat) getItem(position);
        // Read once per row; getSignedInUser parses the stored JSON on each call.
        User me = ChatApp.getApp().getSignedInUser();
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(fragment.getActivity(), R.layout.row_chat, null);
            viewHolder.imgAvatar = (ImageView) convertView.findViewById(R.id.imgAvatar);
            viewHolder.txtUsername = (TextView) convertView.findViewById(R.id.txtUsername);
            viewHolder.txtMessage = (TextView) convertView.findViewById(R.id.txtMessage);
            viewHolder.txtTimestamp = (TextView) convertView.findViewById(R.id.txtTimestamp);
            viewHolder.txtUnread = (TextView) convertView.findViewById(R.id.txtUnread);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.txtUsername.setText(Utils.getUsernamesFromChat(me, chat));

        Message last = chat.getLastMessage();
        viewHolder.txtMessage.setText(last == null ? "" : ChatDetailsFragment.formatMessage(fragment.getActivity(), last));
        // A chat with no last message, or a null from formatDate, leaves the time blank.
        String timestamp = last == null ? null : Utils.formatDate(last.getDateCreated());
        viewHolder.txtTimestamp.setText(timestamp == null ? "" : timestamp);

        int unread = Utils.getUnread(chat, me);
        viewHolder.txtUnread.setText(String.valueOf(unread));
        viewHolder.txtUnread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);

        // The avatar is the first other participant's, or the user's own in a chat with no one else.
        User user = Utils.getUserFromChat(me, chat);
        if (user == null) {
            user = me;
        }
        // Cleared so a recycled row does not keep another chat's photo when this user has none.
        viewHolder.imgAvatar.setImageDrawable(null);
        // The tag lets the shared click listener tell which user's avatar was tapped.
        viewHolder.imgAvatar.setTag(R.string.tag_username, user.getUsername());
        viewHolder.imgAvatar.setOnClickListener(onClickListener);
        // A missing or empty photo name skips the load and leaves the avatar blank.
        if (user.getProfPhoto() != null && !user.getProfPhoto().isEmpty()) {
            Ion.with(viewHolder.imgAvatar).load(Service.MediaService.generateImageUrl(user.getProfPhoto(), Service.MediaService.IMAGE_SIZE_PROFILE));
        }

        // Fires each time the last row is drawn, redraws included, and each listener gets the
        // count.
        if (position == getCount() - 1) {
            for (OnEndReachedListener listener : onEndReachedListeners) {
                listener.fire(getCount());
            }
        }
        return convertView;
    }

    private class ViewHolder {
        private ImageView imgAvatar;
        private TextView txtUsername;
        private TextView txtMessage;
        private TextView txtTimestamp;
        private TextView txtUnread;
    }
}
