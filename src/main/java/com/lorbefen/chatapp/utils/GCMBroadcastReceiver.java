/*
 * Receives push broadcasts whose "title" extra selects the event kind, and routes each one to a
 * handler. Typing events go straight to an open matching chat screen. Messages, club messages,
 * moment likes or comments and club invites either update the screen already in the foreground or
 * post a system notification that opens the right screen. Foreground screens are found through
 * static getters on the activity classes. dispatchNotification keeps the notification manager and
 * one builder in static fields, shared by all handlers and by cancelChatNotification. When the app
 * is not running, some events also record their time, id and sender in settings.
 */
package com.lorbefen.chatapp.utils;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.lorbefen.chatapp.ChatApp;
import com.lorbefen.chatapp.chat.ChatDetailsActivity;
import com.lorbefen.chatapp.club.ClubDiscussionCommentsActivity;
import com.lorbefen.chatapp.club.ClubProfileActivity;
import com.lorbefen.chatapp.home.ChatsFragment;
import com.lorbefen.chatapp.model.Chat;
import com.lorbefen.chatapp.model.Message;
import com.lorbefen.chatapp.moment.UserMomentsActivity;
import com.lorbefen.chatapp.preferences.ChatsCache;
import com.lorbefen.chatapp.preferences.SettingsPreferences;
import com.google.gson.Gson;
import com.guiang.chatapp.china.R;
import com.nebhale.jsonpath.JsonPath;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	public static final int NOTIFICATION_ID = 1;
	static final String TITLE_INVITE_CLUB_REQUEST = "INVITE_CLUB_REQUEST";
	static final String TITLE_INVITE_CLUB_APPROVE = "INVITE_CLUB_APPROVE";
	static final  String TITLE_NEW_MESSAGE = "NEW_MESSAGE";
	static final  String TITLE_NEW_CLUB_MESSAGE = "NEW_CLUB_MESSAGE";
	static final  String TITLE_START_TYPING = "START_TYPING";
	static final  String TITLE_STOP_TYPING = "STOP_TYPING";
	static final String TITLE_MOMENT_LIKE = "MOMENT_LIKE";
	static final String TITLE_MOMENT_COMMENT = "MOMENT_COMMENT";
	static final String TAG = "GCMBroadcastReceiver";
	/**
	 * Keys of the intent extras read by onReceive; each value is read as a string, and numeric ids
	 * are parsed from it.
	 */
	static final String MESSAGE = "message";
	static final String TITLE = "title";
	static final String FROM = "from_username";
	static final String TO = "to_username";
	static final String CHAT_ID = "chat_id";
	static final String CLUB_ID = "club_id";
	static final String MOMENT_ID = "moment_id";
	private static NotificationManager mNotificationManager;
	/**
	 * One builder shared by every dispatch, created on first use; each call overwrites all the
	 * fields it sets before building.
	 */
	private static NotificationCompat.Builder mBuilder;

	@Override
	public void onReceive(Context context, Intent intent) {
        Log.v(TAG + ".onReceive",  "Receiving broadcast" );
        // Logs every extra; getStringExtra returns null for keys whose value is not a string, so
        // those are logged as null.
        Log.v(TAG + ".onReceive",  intent.getExtras().toString() );
        for (String key : intent.getExtras().keySet()){
        	Log.v(TAG + ".onReceive", key+ "=" + intent.getStringExtra(key));
        }
          
		// Broadcasts without a title, or with a title that matches no branch, are ignored apart
		// from the result code.
		if (intent.hasExtra(TITLE)){
			String title = intent.getStringExtra(TITLE);
			if (title.equals(TITLE_START_TYPING) || title.equals(TITLE_STOP_TYPING)){
				String from = intent.getStringExtra(FROM);
				// Integer.valueOf throws NumberFormatException when chat_id is missing or not
				// numeric, which ends onReceive before setResultCode.
				int chat_id = Integer.valueOf(intent.getStringExtra(CHAT_ID));
				generateTypingNotification(context, from, chat_id, title);
			}
			else if (title.equals(TITLE_NEW_MESSAGE)){
				String from = intent.getStringExtra(FROM);
				// The message extra holds a JSON object; wrapping it gives {"message": {...} }, so
				// the path $.message can bind that object to Message.
				String messageStr = String.format("{\"message\": %s }", intent.getStringExtra(MESSAGE));
				Message message = JsonPath.compile("$.message").read(messageStr, Message.class);
				String note = String.format("From %s: %s", from, message.getMessage());
				generateChatNotification(context, from, message.getChatId(), note);
                
				// Only while the app is not running are the time, chat id and sender of this
				// message saved to settings.
				if (!ChatApp.isRunning()){
                    SettingsPreferences settingsPreferences = new SettingsPreferences(context);
                    settingsPreferences.setPreference(SettingsPreferences.SETTINGS_KEY_LAST_MESSAGE_RECEIVE_TIME, String.valueOf(System.currentTimeMillis()));
                    settingsPreferences.setPreference(SettingsPreferences.SETTINGS_KEY_LAST_MESSAGE_CHATID, String.valueOf(message.getChatId()));
                    settingsPreferences.setPreference(SettingsPreferences.SETTINGS_KEY_LAST_MESSAGE_USERNAME, from);
                    settingsPreferences.save();
                }
            }
			else if (title.equals(TITLE_NEW_CLUB_MESSAGE)){
				String from = intent.getStringExtra(FROM);
				String messageStr = String.format("{\"message\": %s }", intent.getStringExtra(MESSAGE));
				Message message = JsonPath.compile("$.message").read(messageStr, Message.class);
				String note = String.format("From %s: %s", from, message.getMessage());
				// Unlike direct messages, the sender is used only in the text, and nothing is
				// saved to settings.
				generateClubChatNotification(context, message.getChatId(), note);
			}
			else if ( title.equals(TITLE_MOMENT_LIKE) || title.equals(TITLE_MOMENT_COMMENT)){
				String from = intent.getStringExtra(FROM);
				// Events caused by the signed-in user are dropped, so no one is notified of their
				// own like or comment.
				if (!ChatApp.getApp().getSignedInUser().getUsername().equals(from)){
					int moment_id = Integer.parseInt(intent.getStringExtra(MOMENT_ID));
					String note;
					if (title.equals(TITLE_MOMENT_LIKE)){
                        if (!ChatApp.isRunning()){
                            SettingsPreferences settingsPreferences = new SettingsPreferences(context);
                            settingsPreferences.setPreference(SettingsPreferences.SETTINGS_KEY_LAST_MOMENT_LIKE_RECEIVE_TIME, String.valueOf(System.currentTimeMillis()));
                            settingsPreferences.setPreference(SettingsPreferences.SETTINGS_KEY_LAST_MOMENT_LIKE_MOMENTID, String.valueOf(moment_id));
                            settingsPreferences.setPreference(SettingsPreferences.SETTINGS_KEY_LAST_MOMENT_LIKE_USERNAME, from);
                            settingsPreferences.save();
                        }
                        note = String.format("%s likes your moment", from);
					} else{
                        if (!ChatApp.isRunning()) {
                            SettingsPreferences settingsPreferences = new SettingsPreferences(context);
                            settingsPreferences.setPreference(SettingsPreferences.SETTINGS_KEY_LAST_MOMENT_COMMENT_RECEIVE_TIME, String.valueOf(System.currentTimeMillis()));
                            settingsPreferences.setPreference(SettingsPreferences.SETTINGS_KEY_LAST_MOMENT_COMMENT_MOMENTID, String.valueOf(moment_id));
                            settingsPreferences.setPreference(SettingsPreferences.SETTINGS_KEY_LAST_MOMENT_COMMENT_USERNAME, from);
                            settingsPreferences.save();
                        }
                        // For comments the message extra is shown as received, with no JSON
                        // unwrapping.
                        note = String.format("%s commented your moment: %s", from, intent.getStringExtra(MESSAGE));
					}
					generateMomentsNotification(context, moment_id, note);
				}
			}
			else if (title.equals(TITLE_INVITE_CLUB_REQUEST) || title.equals(TITLE_INVITE_CLUB_APPROVE)){
				int club_id = Integer.valueOf(intent.getStringExtra(CLUB_ID));
				String note = intent.getStringExtra(MESSAGE);
				generateClubInviteNotification(context, club_id, note);
			}
		}
		// Set for every broadcast, whichever branch ran; for an ordered broadcast this reports
		// success to its sender.
		setResultCode(Activity.RESULT_OK);
	}

	/**
	 * Only a chat screen in the foreground whose chat id matches is told; otherwise the typing
	 * event is dropped and no notification is shown.
	 */
	private static void generateTypingNotification(Context context, String from , int chat_id, String cmd){
		ChatDetailsActivity foregroundChat = ChatDetailsActivity.getForegroundChat();
		if (foregroundChat!=null && foregroundChat.getChatDetailsFragment().getChat().getChatId() == chat_id){
			if (cmd.equals(TITLE_START_TYPING)){
				foregroundChat.getChatDetailsFragment().receiveStartTyping(from);
			}
			else if (cmd.equals(TITLE_STOP_TYPING)){
				foregroundChat.getChatDetailsFragment().receiveStopTyping(from);
			}
		}
	}

	/**
	 * If the moments screen is in the foreground, it jumps to the moment only when it shows the
	 * signed-in user's moments, and no notification is posted either way. Otherwise a notification
	 * opens that user's moments at this moment.
	 */
	private static void generateMomentsNotification(Context context, int moment_id, String note){
		UserMomentsActivity foregroundUserMoments = UserMomentsActivity.getForegroundUserMoments();
        if (foregroundUserMoments!=null){
        	if (foregroundUserMoments.userMomentsFragment.getUsername().equals(ChatApp.getApp().getSignedInUser().getUsername())){
                ChatApp.getApp().storeAppOpenTime();
        		foregroundUserMoments.showMoment(moment_id);
			}
        }
        else{
            Intent contentIntent = new Intent(context,
                    UserMomentsActivity.class);
            contentIntent.putExtra("username", ChatApp.getApp().getSignedInUser().getUsername());
            contentIntent.putExtra("momentId", moment_id);
            contentIntent.putExtra("gcm", true);
            contentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The moment id is both the request code here and the notification id below, so a
            // later event for the same moment replaces its notification instead of adding one.
            PendingIntent notificationIntent = PendingIntent.getActivity(context, moment_id,
            		contentIntent, 0);
            dispatchNotification(context, note, moment_id,
                    notificationIntent);
        }
	}

	/**
	 * A chat screen in the foreground reloads only when it shows this chat; a different open chat
	 * means no notification at all. With no chat screen open, a notification opens the chat. In
	 * every case the active chat list, if any, is refreshed.
	 */
	private static void generateChatNotification(Context context, String from , int chat_id, String note){
		ChatDetailsActivity foregroundChat = ChatDetailsActivity.getForegroundChat();

		if (foregroundChat!=null){
			if (foregroundChat.getChatDetailsFragment().getChat().getChatId() == chat_id){
                ChatApp.getApp().storeAppOpenTime();
                foregroundChat.getChatDetailsFragment().receiveMessage(from);
			}
		}
		else{
			ChatsCache chatsCache = new ChatsCache(context, ChatsCache.FILENAME_CHATS_CACHE);
			chatsCache.load();
			// Looks the chat up in the cached list so the intent carries its stored fields; if it
			// is not cached, a new Chat with only the id set is sent instead.
			Chat c = chatsCache.getCacheChats().findChat(chat_id);
			if (c==null){
				c = new Chat();
				c.setChatId(chat_id);
			}

			Intent contentIntent = new Intent(context,
					ChatDetailsActivity.class);
			contentIntent.putExtra("chat", new Gson().toJson(c));
			contentIntent.putExtra("gcm", true);
			contentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent notificationIntent = PendingIntent.getActivity(context, chat_id,
					contentIntent, 0);
			dispatchNotification(context, note, chat_id,
                    notificationIntent);
		}

		//refresh chatsfragment
		ChatsFragment activeChatsFragment = ChatsFragment.getActiveChatsFragment();
		if (activeChatsFragment!=null){
            activeChatsFragment.getChats(true);
		}
	}

	/**
	 * Follows the same flow as direct chats, but works against the club discussion screen and the
	 * club chats cache file, and does not refresh the chat list.
	 */
	private static void generateClubChatNotification(Context context, int chat_id, String note){
		ClubDiscussionCommentsActivity foregroundClubDiscussionComments = ClubDiscussionCommentsActivity.getForegroundClubDiscussionComments();
		if (foregroundClubDiscussionComments!=null){
			if (foregroundClubDiscussionComments.getClubDiscussionCommentsFragment().getChat().getChatId() == chat_id){
                ChatApp.getApp().storeAppOpenTime();
                foregroundClubDiscussionComments.getClubDiscussionCommentsFragment().getMessages(true);
			}
		}
		else{
			ChatsCache chatsCache = new ChatsCache(context, ChatsCache.FILENAME_CLUB_CHATS_CACHE);
			chatsCache.load();
			Chat c = chatsCache.getCacheChats().findChat(chat_id);
			if (c==null){
				c = new Chat();
				c.setChatId(chat_id);
			}

			Intent contentIntent = new Intent(context,
					ClubDiscussionCommentsActivity.class);
			contentIntent.putExtra("chat", new Gson().toJson(c));
			contentIntent.putExtra("gcm", true);
			contentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent notificationIntent = PendingIntent.getActivity(context, chat_id,
					contentIntent, 0);
			dispatchNotification(context, note, chat_id,
                    notificationIntent);
		}

	}

	/**
	 * Public, so it can be called from outside this receiver. An open club profile refreshes only
	 * when it shows the same club; otherwise a notification opens the profile by clubId.
	 */
	public static void generateClubInviteNotification(Context context, int club_id, String note){
		ClubProfileActivity foregroundClubProfile = ClubProfileActivity.getForegroundClubProfile();
		if (foregroundClubProfile!=null){
			if (foregroundClubProfile.getClubProfileFragment().getClub().getId() == club_id){
                ChatApp.getApp().storeAppOpenTime();
                foregroundClubProfile.getClubProfileFragment().refreshClub(club_id);
			}
		}
		else{
			Intent contentIntent = new Intent(context,
					ClubProfileActivity.class);
			contentIntent.putExtra("clubId", club_id);
			contentIntent.putExtra("gcm", true);
			contentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent notificationIntent = PendingIntent.getActivity(context, club_id,
					contentIntent, 0);
			dispatchNotification(context, note, club_id,
                    notificationIntent);
		}
	}
	
	/**
	 * Posts nothing unless the alert setting reads "true"; Boolean.parseBoolean turns a missing or
	 * any other value into false. The sound setting follows the same rule.
	 */
	public static void dispatchNotification(Context context, String note, int id,
			PendingIntent notificationIntent){
		SettingsPreferences settingsPreferences = new SettingsPreferences(context);
        boolean alertsEnabled = Boolean.parseBoolean(settingsPreferences.getPreference(SettingsPreferences.SETTINGS_KEY_ALERT));
        boolean alertsSoundsEnabled = Boolean.parseBoolean(settingsPreferences.getPreference(SettingsPreferences.SETTINGS_KEY_ALERT_SOUND));
        
        if (alertsEnabled) {
	        	int icon = ChatApp.getApp().getAppnotificationIconResID();
	        	
	        	// The builder is reused, so its sound is set or cleared on every call.
	        	if (mBuilder==null){
			        mBuilder =
			                new NotificationCompat.Builder(context);
	        	}
        		// The manager is kept in a static field so cancelChatNotification can reach it
        		// later.
        		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        		mBuilder.setSmallIcon(icon);
	        	mBuilder.setContentTitle(context.getString(R.string.appname_chatapp));
	        	mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(note));
	        	mBuilder.setContentText(note);
	        	mBuilder.setSound(alertsSoundsEnabled ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) : null);
	        	mBuilder.setContentIntent(notificationIntent);
	        	// Auto-cancel removes the notification once the user taps it.
	        	mBuilder.setAutoCancel(true);
	        	
	        	// Posting with the id of a notification already shown replaces that notification.
	        	mNotificationManager.notify(id, mBuilder.build());
			}
	}

	/**
	 * Does nothing until dispatchNotification has run at least once in this process, since only it
	 * sets the manager.
	 */
	public static void cancelChatNotification(int chat_id){
		if (mNotificationManager!=null){
			mNotificationManager.cancel(chat_id);
		}
	}
}
