/*
 * Shows one chat and sends to it. onViewCreated builds the list, the adapter and the listeners, so
 * setChat must come after it, and getMessages after setChat, since both use the chat and its feed.
 * Loaded pages are appended to the chat's own list, while a new outgoing message is inserted at
 * index 0 and shown as sending before the server answers. Photos and voice clips are uploaded
 * first and then posted like text, with the returned file name. The adapter reverses the list for
 * display, and the inner ChatInput handles the emoticon and voice panels that share the input
 * field.
 */
package com.lorbefen.chatapp.chat;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbefen.chatapp.ChatApp;
import com.lorbefen.chatapp.base.BaseFragment;
import com.lorbefen.chatapp.base.CustomFutureCallBack;
import com.lorbefen.chatapp.base.DefaultFutureCallBack;
import com.lorbefen.chatapp.base.DefaultMediaContainer;
import com.lorbefen.chatapp.base.ImageChooserDialog;
import com.lorbefen.chatapp.base.OnEndReachedListener;
import com.lorbefen.chatapp.model.Chat;
import com.lorbefen.chatapp.model.Message;
import com.lorbefen.chatapp.model.MessagesList;
import com.lorbefen.chatapp.service.BaseService;
import com.lorbefen.chatapp.service.Feed;
import com.lorbefen.chatapp.service.JsonPaths;
import com.lorbefen.chatapp.service.Service;
import com.lorbefen.chatapp.ui.UIConstants;
import com.lorbefen.chatapp.utils.ImageFileWrapper;
import com.lorbefen.chatapp.utils.Utils;
import com.guiang.chatapp.china.R;
import com.koushikdutta.ion.Ion;
import com.nebhale.jsonpath.JsonPath;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The messages of one chat and its input. The chat's messages are kept newest first, as the
 * server pages them, and shown oldest at the top; older pages load when the top row is shown.
 */
public class ChatDetailsFragment extends BaseFragment {
    /**
     * The open chat; its message list is the shared state that loads, sends and the adapter all
     * read and change.
     */
    private Chat chat;
    /**
     * Pages this chat's messages; setChat recreates it, and postMessage gives it the new id once a
     * chat is started by its first message.
     */
    private Feed.MessagesFeed messagesFeed;
    /**
     * Size of the last loaded page; it starts at 0, so the top row triggers nothing until a page
     * has loaded.
     */
    private int addedMessagesCount;
    private ListView lstMessages;
    private MessagesAdapter messagesAdapter;
    private TextView txtTyping;
    private EditText txtInput;
    private ChatInput chatInput;
    /**
     * Kept so onActivityResult can hand the picked image back to the dialog that asked for it.
     */
    private ImageChooserDialog imageChooser;
    /**
     * The clip now playing; a new play stops this one first.
     */
    private DefaultMediaContainer player;
    /**
     * The typing state last sent, so start and stop go out only when it changes, not on every
     * keystroke.
     */
    private boolean typing;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_details, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        txtTyping = (TextView) view.findViewById(R.id.txtTyping);
        txtInput = (EditText) view.findViewById(R.id.txtInput);
        chatInput = new ChatInput(view);
        lstMessages = (ListView) view.findViewById(R.id.lstMessages);
        messagesAdapter = new MessagesAdapter();
        lstMessages.setAdapter(messagesAdapter);

        // A failed message is sent again when tapped.
        lstMessages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem maps the shown position into the reversed list, so this is the message
                // drawn in that row.
                Message m = (Message) messagesAdapter.getItem(position);
                if (m.getStatus() == Message.STATUS_FAILED) {
                    // Passing the message itself makes sendMessage resend it in its own row
                    // instead of adding a new one.
                    sendMessage(m.getMessage(), m);
                }
            }
        });

        // Reaching the oldest message loads the page before it, unless the last page was empty.
        messagesAdapter.onEndReachedListener = new OnEndReachedListener(Feed.PAGE_SIZE_DEFAULT) {
            @Override
            public void onEndReached() {
                if (addedMessagesCount > 0) {
                    getMessages(false);
                }
            }
        };

        // The other participants see the user typing while the input holds text.
        txtInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only for a chat that exists on the server, and only when the text goes from
                // empty to non-empty or back. Example: typing "h" into an empty box sends start
                // once, later letters send nothing, and clearing the box sends stop.
                if (chat != null && chat.getChatId() != 0 && typing != s.length() > 0) {
                    typing = s.length() > 0;
                    BaseService service = typing ? new Service.SendStartTypingService(getBaseActivity(), chat.getChatId())
                            : new Service.SendStopTypingService(getBaseActivity(), chat.getChatId());
                    service.execute(new DefaultFutureCallBack());
                }
            }
        });
    }

    public Chat getChat() {
        return chat;
    }

    public void setChat(Chat chat) {
        this.chat = chat;
        // Each feed starts paging from the newest page; a chat with no id yet gets id 0 here.
        messagesFeed = new Feed.MessagesFeed(getBaseActivity(), Feed.PAGE_SIZE_DEFAULT, chat.getChatId());
        getBaseActivity().setTitle(Utils.getUsernamesFromChat(ChatApp.getApp().getSignedInUser(), chat));
        // messagesAdapter is created in onViewCreated, so setChat must not run before the view
        // exists.
        messagesAdapter.notifyDataSetChanged();
    }

    public ChatInput getChatInput() {
        return chatInput;
    }

    /**
     * Loads the newest page (reset) or the page before the oldest shown. A chat with no id yet has
     * no messages on the server. Loading the newest page marks the chat read.
     */
    public void getMessages(final boolean reset) {
        // Id 0 means the chat is not on the server yet, so there is nothing to page; postMessage
        // gives it an id.
        if (chat.getChatId() == 0) {
            return;
        }
        if (reset) {
            // Restarts the feed at the newest page before the request.
            messagesFeed.reset();
            // The overlay shows only when nothing is on screen yet; refreshing a chat already
            // shown stays silent.
            if (chat.getMessages().isEmpty()) {
                showProgressOverlay("Retrieving Messages...");
            }
        }
        messagesFeed.getFeed(new CustomFutureCallBack() {
            @Override
            public void onSuccess(String result) {
                MessagesList messages = JsonPath.compile(JsonPaths.JSONPATH_MESSAGES).read(result, MessagesList.class);
                // Recorded for reset loads too, so an empty newest page also stops older loads.
                addedMessagesCount = messages.size();
                if (reset) {
                    // Messages not on the server (sending or failed) stay, as the newest.
                    MessagesList unsent = new MessagesList();
                    for (Message m : chat.getMessages()) {
                        if (m.getStatus() != 0) {
                            unsent.add(m);
                        }
                    }
                    // Clearing, then re-adding the unsent messages before the page, keeps them at
                    // the newest end. Example: one failed message and a page of 20 give [failed,
                    // newest, ..., 20th newest].
                    chat.clearMessages();
                    chat.addMessages(unsent);
                }
                // Without reset the page is older than everything held, so appending keeps the
                // newest-first order.
                chat.addMessages(messages);
                messagesAdapter.notifyDataSetChanged();
                if (reset) {
                    // An empty list lays out from the bottom (stackFromBottom) by itself; a selection
                    // set before that layout can open the chat at its oldest row.
                    if (lstMessages.getChildCount() > 0) {
                        // The last adapter position is the newest message, since the adapter
                        // reverses the list.
                        lstMessages.setSelection(messagesAdapter.getCount() - 1);
                    }
                    // Only on a reset load, so paging back through older messages does not mark
                    // the chat read again.
                    new Service.ReadChatService(getBaseActivity(), chat.getChatId()).execute(new DefaultFutureCallBack());
                }
            }

            @Override
            public void onFail(String message) {
                Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPostExecute() {
                hideProgressOverlay();
            }
        });
    }

    /**
     * Sends the text as a new message, or sends the given failed message again.
     */
    public void sendMessage(String message, Message failed) {
        Message m = failed;
        // Only a new message gets a new row and the text; a resent failed one keeps its row and
        // its text.
        if (m == null) {
            m = addMessage();
            m.setMessage(message);
        }
        postMessage(m);
    }

    /**
     * Uploads the image, then sends the message with the uploaded file.
     */
    public void sendImageMessage(ImageFileWrapper image) {
        // An image takes the same upload-then-post path as a voice clip.
        sendFile(image.getImageFile());
    }

    public void receiveStartTyping(String from) {
        txtTyping.setText(getString(R.string.chat_typing, from));
        txtTyping.setVisibility(View.VISIBLE);
    }

    public void receiveStopTyping(String from) {
        // Hides the label whatever the sender.
        txtTyping.setVisibility(View.GONE);
    }

    public void receiveMessage(String from) {
        // A new message ends the sender's typing; the newest page is reloaded so the message comes
        // from the server, and unsent messages are kept.
        receiveStopTyping(from);
        getMessages(true);
    }

    /**
     * A message of the user, shown at once as sending.
     */
    private Message addMessage() {
        Message m = new Message();
        // Filled like a server message so the row draws the same; the chat id is 0 for a chat not
        // yet started.
        m.setUser(ChatApp.getApp().getSignedInUser());
        m.setMine(true);
        m.setChatId(chat.getChatId());
        m.setMessage("");
        m.setStatus(Message.STATUS_SENDING);
        // Index 0 is the newest end of the newest-first list, so the message shows at the bottom.
        chat.getMessages().add(0, m);
        messagesAdapter.notifyDataSetChanged();
        // Scrolls to the bottom, where the new message appears.
        lstMessages.setSelection(messagesAdapter.getCount() - 1);
        return m;
    }

    /**
     * Sends to the chat, or starts it when it has no id yet; the chat then takes the new id. The
     * server's message replaces the shown one; on failure it shows as failed.
     */
    private void postMessage(final Message m) {
        // Set again because a resent failed message arrives here still marked failed.
        m.setStatus(Message.STATUS_SENDING);
        messagesAdapter.notifyDataSetChanged();
        // Only a message with a file sends its name; a text message sends null.
        String file = m.hasFile() ? m.getFile() : null;
        // Id 0 means the chat does not exist yet, so it is created with its participants and this
        // first message.
        BaseService service = chat.getChatId() == 0
                ? new Service.NewChatService(getBaseActivity(), m.getMessage(), file, chat.getParticipants())
                : new Service.SendMessageService(getBaseActivity(), m.getMessage(), file, chat.getChatId());
        service.execute(new CustomFutureCallBack() {
            @Override
            public void onSuccess(String result) {
                Message sent = JsonPath.compile(JsonPaths.JSONPATH_MESSAGE).read(result, Message.class);
                // Adopting the id makes later sends use SendMessageService and later loads page
                // this chat.
                if (chat.getChatId() == 0) {
                    chat.setChatId(sent.getChatId());
                    messagesFeed.setChatId(sent.getChatId());
                }
                // The placeholder is looked up again because loads and other sends may have moved
                // it since it was added.
                chat.getMessages().set(chat.getMessages().indexOf(m), sent);
            }

            @Override
            public void onFail(String message) {
                // The row then shows as failed, and a tap on it resends it.
                m.setStatus(Message.STATUS_FAILED);
                Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPostExecute() {
                messagesAdapter.notifyDataSetChanged();
            }
        });
    }

    private void sendFile(File file) {
        // The row appears as sending while the upload runs, before anything is posted.
        final Message m = addMessage();
        new Service.UploadFileService(getBaseActivity(), file).execute(new CustomFutureCallBack() {
            @Override
            public void onSuccess(String filename) {
                // The upload's result string is stored as the message's file name.
                m.setFiles(Collections.singletonList(filename));
                // postMessage keeps the same row and sends the message with its file.
                postMessage(m);
            }

            @Override
            public void onFail(String message) {
                // The row shows as failed; a tap on it goes straight to postMessage, not back to
                // the upload.
                m.setStatus(Message.STATUS_FAILED);
                Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPostExecute() {
                messagesAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * A message as one line of text: its kind for a photo or voice clip, else its text with the
     * [smileyNN] emoticons drawn.
     */
    public static CharSequence formatMessage(Context context, Message m) {
        if (m.hasImage()) {
            return context.getString(R.string.chat_photo_message);
        } else if (m.hasAudio()) {
            return context.getString(R.string.chat_voice_message);
        }
        Context app = context.getApplicationContext();
        // Encoding first keeps user text from being read as markup; newlines become <br/> because
        // Html.fromHtml collapses raw line breaks.
        String html = TextUtils.htmlEncode(m.getMessage() == null ? "" : m.getMessage()).replace("\n", "<br/>");
        // Each key like [smileyNN] becomes an img tag whose src is the key, and the emoticon
        // getter turns that src into a drawable.
        for (String key : UIConstants.getEmoticonsMap(app).keySet()) {
            html = html.replace(key, "<img src=\"" + key + "\"/>");
        }
        return Html.fromHtml(html, UIConstants.getEmoticonGetter(app), null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSend:
                String text = txtInput.getText().toString();
                // Whitespace-only text is not sent; the input is cleared before sending, and the
                // sent text keeps its surrounding spaces.
                if (text.trim().length() > 0) {
                    txtInput.setText("");
                    sendMessage(text, null);
                }
                break;
            case R.id.btnPhoto:
                // Closing the panels also drops an unfinished recording before the chooser opens.
                chatInput.closeAll();
                imageChooser = new ImageChooserDialog(getBaseActivity(), false);
                imageChooser.setOnImageSelected(new ImageChooserDialog.OnImageSelected() {
                    @Override
                    public void OnImageSelected(ImageFileWrapper image) {
                        sendImageMessage(image);
                    }
                });
                imageChooser.openImageChooser();
                break;
            case R.id.btnPlay:
                // Stops the previous clip so two clips do not play together.
                if (player != null) {
                    player.stop();
                }
                // getView tags each row's play button with its message.
                Message m = (Message) v.getTag(R.string.tag_message);
                player = new DefaultMediaContainer(getActivity(), Service.MediaService.generateAudioUrl(m.getFile()));
                player.play(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                    }
                });
                break;
            default:
                // The remaining buttons belong to the input panels.
                chatInput.onClick(v);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the chooser from the last photo tap gets the result; it is null before any tap.
        if (imageChooser != null) {
            imageChooser.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The input's panels: the emoticons, and the voice recorder that sends its clip when stopped.
     */
    public class ChatInput {
        private GridView gridEmoticons;
        private View containerVoice;
        private Button btnRecord;
        private DefaultMediaContainer recorder;

        public ChatInput(View view) {
            gridEmoticons = (GridView) view.findViewById(R.id.gridEmoticons);
            containerVoice = view.findViewById(R.id.containerVoice);
            btnRecord = (Button) view.findViewById(R.id.btnRecord);

            // Sorted so the grid has a fixed order; the same list maps a tapped position back to
            // its key.
            final List<String> keys = new ArrayList<String>(UIConstants.getEmoticonsMap(getActivity().getApplicationContext()).keySet());
            Collections.sort(keys);
            List<CharSequence> emoticons = new ArrayList<CharSequence>();
            for (String key : keys) {
                // Each cell is drawn from its key the same way formatMessage draws an emoticon.
                emoticons.add(Html.fromHtml("<img src=\"" + key + "\"/>", UIConstants.getEmoticonGetter(getActivity().getApplicationContext()), null));
            }
            gridEmoticons.setAdapter(new ArrayAdapter<CharSequence>(getActivity(), android.R.layout.simple_list_item_1, emoticons));
            // A chosen emoticon goes into the input as its [smileyNN] key.
            gridEmoticons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // getSelectionStart is -1 when there is no cursor, so the key then goes at the
                    // start; otherwise it goes at the cursor.
                    txtInput.getText().insert(Math.max(0, txtInput.getSelectionStart()), keys.get(position));
                }
            });
        }

        public boolean isOpen() {
            return gridEmoticons.getVisibility() == View.VISIBLE || containerVoice.getVisibility() == View.VISIBLE;
        }

        /**
         * Hides both panels; a recording still running is dropped.
         */
        public void closeAll() {
            gridEmoticons.setVisibility(View.GONE);
            containerVoice.setVisibility(View.GONE);
            // Stops the recorder without sending, so the clip is not uploaded.
            if (recorder != null && recorder.isRecording()) {
                recorder.stopRecord();
            }
            recorder = null;
            btnRecord.setText(R.string.chat_record);
        }

        private void toggle(View panel) {
            // Read before closeAll hides it, so tapping an open panel closes it and tapping a
            // closed one opens it alone.
            boolean open = panel.getVisibility() == View.VISIBLE;
            closeAll();
            panel.setVisibility(open ? View.GONE : View.VISIBLE);
        }

        private void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnEmoticons:
                    toggle(gridEmoticons);
                    break;
                case R.id.btnVoice:
                    toggle(containerVoice);
                    break;
                case R.id.btnRecord:
                    // A null recorder means idle: the first tap starts a recording and the second
                    // stops and sends it.
                    if (recorder == null) {
                        // The current time in the name gives each clip its own file name.
                        recorder = new DefaultMediaContainer(getActivity(), "voice_" + System.currentTimeMillis() + ".mp4");
                        recorder.startRecord();
                        if (recorder.isRecording()) {
                            btnRecord.setText(R.string.chat_stop_and_send);
                        } else {
                            // Recording did not start, so stay idle and let the next tap try
                            // again.
                            recorder = null;
                        }
                    } else {
                        recorder.stopRecord();
                        // The clip goes through the same upload-then-post path as a photo.
                        sendFile(recorder.getAudioFile());
                        recorder = null;
                        btnRecord.setText(R.string.chat_record);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The chat's messages, oldest first: text with emoticons, a photo, or a voice clip to play.
     */
    private class MessagesAdapter extends BaseAdapter {
        /**
         * Set in onViewCreated; fired when the top, oldest row is drawn.
         */
        private OnEndReachedListener onEndReachedListener;

        @Override
        public int getCount() {
            // Zero until setChat, so the list stays empty before a chat is set.
            return chat == null ? 0 : chat.getMessages().size();
        }

        @Override
        public Object getItem(int position) {
            // Reverses the newest-first list: with 5 messages, position 0 gets index 4, the
            // oldest, and position 4 gets index 0, the newest.
            return chat.getMessages().get(getCount() - 1 - position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Message m = (Message) getItem(position);
            if (convertView == null) {
                // Rows are recycled, so every part below is set again for each message.
                convertView = View.inflate(getActivity(), R.layout.row_message, null);
            }
            ((LinearLayout) convertView).setGravity(m.isMine() ? Gravity.RIGHT : Gravity.LEFT);

            TextView txtUsername = (TextView) convertView.findViewById(R.id.txtUsername);
            txtUsername.setText(m.getFromName() != null ? m.getFromName() : m.getFromUsername());
            txtUsername.setVisibility(m.isMine() ? View.GONE : View.VISIBLE);

            TextView txtMessage = (TextView) convertView.findViewById(R.id.txtMessage);
            txtMessage.setText(formatMessage(getActivity(), m));
            txtMessage.setVisibility(m.hasImage() || m.hasAudio() ? View.GONE : View.VISIBLE);

            ImageView imgPhoto = (ImageView) convertView.findViewById(R.id.imgPhoto);
            // Cleared first so a recycled row does not show the previous message's photo while the
            // new one loads.
            imgPhoto.setImageDrawable(null);
            imgPhoto.setVisibility(m.hasImage() ? View.VISIBLE : View.GONE);
            if (m.hasImage()) {
                Ion.with(imgPhoto).load(Service.MediaService.generateImageUrl(m.getFile(), Service.MediaService.IMAGE_SIZE_MOMENT_THUMBNAIL));
            }

            Button btnPlay = (Button) convertView.findViewById(R.id.btnPlay);
            btnPlay.setVisibility(m.hasAudio() ? View.VISIBLE : View.GONE);
            // The message rides on the button for the play case in onClick.
            btnPlay.setTag(R.string.tag_message, m);

            TextView txtTimestamp = (TextView) convertView.findViewById(R.id.txtTimestamp);
            if (m.getStatus() == Message.STATUS_FAILED) {
                txtTimestamp.setText(R.string.chat_failed);
            } else if (m.getStatus() == Message.STATUS_SENDING) {
                txtTimestamp.setText(R.string.chat_sending);
            } else {
                // A missing date or a null from formatDate leaves the field blank.
                String timestamp = m.getDateCreated() == null ? null : Utils.formatDate(m.getDateCreated());
                txtTimestamp.setText(timestamp == null ? "" : timestamp);
            }

            if (position == 0 && onEndReachedListener != null) {
                // fire gets the current count; the listener was built with the page size.
                onEndReachedListener.fire(getCount());
            }
            return convertView;
        }
    }
}
