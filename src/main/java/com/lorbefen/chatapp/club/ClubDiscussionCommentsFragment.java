/*
 * Shows a club chat's messages in a two-line list and lets the user reply. The activity calls
 * setChat, which builds the paged messages feed, and then getMessages. Each successful page either
 * replaces the adapter's contents (reset) or extends them, and records its size in
 * addedMessagesCount. The adapter's getView reads that count to decide whether reaching the last
 * row fetches more. Sending a reply through SendMessageService reloads the list from the first
 * page.
 */
package com.lorbefen.chatapp.club;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbefen.chatapp.base.BaseFragment;
import com.lorbefen.chatapp.base.CustomFutureCallBack;
import com.lorbefen.chatapp.model.Chat;
import com.lorbefen.chatapp.model.Message;
import com.lorbefen.chatapp.model.MessagesList;
import com.lorbefen.chatapp.service.Feed;
import com.lorbefen.chatapp.service.JsonPaths;
import com.lorbefen.chatapp.service.Service;
import com.guiang.chatapp.china.R;
import com.nebhale.jsonpath.JsonPath;

/**
 * The messages of a club discussion, newest first and paged as the list end is shown, with a reply
 * box below.
 */
public class ClubDiscussionCommentsFragment extends BaseFragment {
    private Chat chat;
    private Feed.MessagesFeed messagesFeed;
    private ArrayAdapter<Message> messagesAdapter;
    private EditText txtReply;
    /**
     * Size of the last page received. It is 0 before any load and after an empty page, which stops
     * the last row from asking for more.
     */
    private int addedMessagesCount;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_club_discussion_comments, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        txtReply = (EditText) view.findViewById(R.id.txtReply);
        // The base getView fills text1 with the Message's toString; both texts are overwritten
        // below with the sender name and the body.
        messagesAdapter = new ArrayAdapter<Message>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                Message message = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(message.getFromName());
                ((TextView) row.findViewById(android.R.id.text2)).setText(message.getMessage());
                // The last row asks for the next page, only after a full page that added messages.
                if (position == getCount() - 1 && getCount() >= Feed.PAGE_SIZE_DEFAULT && addedMessagesCount > 0) {
                    // Example with a page size of 20: one full page gives 20 rows, so drawing row
                    // 19 requests page two. Each later page that adds rows lets the new last row
                    // ask again, and an empty page sets the count to 0, which ends the requests.
                    getMessages(false);
                }
                return row;
            }
        };
        ((ListView) view.findViewById(R.id.lstMessages)).setAdapter(messagesAdapter);
    }

    public Chat getChat() {
        return chat;
    }

    /**
     * Must be called before getMessages: the feed is made for this chat's id.
     */
    public void setChat(Chat chat) {
        this.chat = chat;
        messagesFeed = new Feed.MessagesFeed(getActivity(), Feed.PAGE_SIZE_DEFAULT, chat.getChatId());
        getBaseActivity().setTitle(chat.getSubject());
    }

    /**
     * Loads the next page of messages, or the first one again with reset.
     */
    public void getMessages(final boolean reset) {
        if (reset) {
            // Restarts the feed at its first page before the request goes out.
            messagesFeed.reset();
        }
        messagesFeed.getFeed(new CustomFutureCallBack() {
            @Override
            public void onSuccess(String result) {
                MessagesList messages = JsonPath.compile(JsonPaths.JSONPATH_MESSAGES).read(result, MessagesList.class);
                // Stored before addAll, so the rows redrawn for the new data see this page's size.
                addedMessagesCount = messages.size();
                // The clear happens only once the reply arrives, so the old list stays on screen
                // while loading and after a failure.
                if (reset) {
                    messagesAdapter.clear();
                }
                messagesAdapter.addAll(messages);
            }

            @Override
            public void onFail(String message) {
                Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPostExecute() {
            }
        });
    }

    /**
     * The send button posts the reply box's text to the discussion, then reloads it.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSendReply) {
            // Posts to the chat given to setChat, so setChat must already have run.
            new Service.SendMessageService(getActivity(), txtReply.getText().toString(), null, chat.getChatId()).execute(new CustomFutureCallBack() {
                @Override
                public void onSuccess(String result) {
                    // On success the box is emptied and the list reloads from the first page so
                    // the sent message appears. On failure the typed text stays for another try.
                    txtReply.setText("");
                    getMessages(true);
                }

                @Override
                public void onFail(String message) {
                    Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onPostExecute() {
                }
            });
        }
    }
}
