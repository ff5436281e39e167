package com.lorbefen.chatapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.guiang.chatapp.china.R;
import com.lorbefen.chatapp.base.DefaultFutureCallBack;
import com.lorbefen.chatapp.home.HomeActivity;
import com.lorbefen.chatapp.preferences.SettingsPreferences;
import com.lorbefen.chatapp.service.Service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;

/**
 * The README's start example (not part of the test run): the backend stand-in with a few chats,
 * a sign-in, then the app and its launcher screen under Robolectric; prints what the screen shows
 * and saves it as target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** Chats that other users start with the signed-in user alice (and one she is not in). */
    public static void createChats() throws IOException {
        // Each call starts a new chat, so alice ends up in two chats and the dave-bob chat does
        // not include her.
        say("bob", "Hi Alice, lunch today?", "alice");
        say("carol", "Movie night on Friday?", "alice", "bob");
        say("dave", "Hello Bob", "bob");
    }

    /** Sends a message to a new chat with the given users, as the sender's app would. */
    private static void say(String from, String text, String... to) throws IOException {
        // The text is URL-encoded because it holds spaces and punctuation.
        StringBuilder query = new StringBuilder("api/messages/add?text=" + URLEncoder.encode(text, "UTF-8"));
        for (int i = 0; i < to.length; i++) {
            // Participants go as participants[i], with the brackets percent-encoded; the names are
            // appended unencoded.
            query.append("&participants%5B").append(i).append("%5D=").append(to[i]);
        }
        TestBackend.api(from, query.toString());
    }

    private static void printTexts(View view) {
        // Only visible TextViews with text are printed; other views are searched only when they
        // are view groups.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void start() throws Exception {
        TestBackend.start();
        createChats();
        final ChatApp app = ChatApp.getApp();

        // What a sign-in screen would do: log in, then keep the token and the user.
        new Service.LoginService(app, "alice", "alice-pw").execute(new DefaultFutureCallBack() {
            @Override
            public void onSuccess(String result) {
                JsonObject data = new JsonParser().parse(result).getAsJsonObject().getAsJsonObject("data");
                SettingsPreferences settings = new SettingsPreferences(app);
                settings.setPreference(SettingsPreferences.SETTINGS_KEY_USERNAME, "alice");
                settings.setPreference(SettingsPreferences.SETTINGS_KEY_TOKEN, data.get("token").getAsString());
                settings.setPreference(SettingsPreferences.SETTINGS_KEY_USER, data.get("user").toString());
                settings.save();
            }
        });
        // waitFor runs the main looper, so the login callback can store the token.
        TestBackend.waitFor(() -> app.getToken() != null);

        // setup() takes the activity through create, start and resume.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final ListView chats = (ListView) home.findViewById(R.id.lstChats);
        // Waits for laid-out rows as well as adapter data, so the screen shows chats before it is
        // printed and drawn.
        TestBackend.waitFor(() -> chats.getAdapter().getCount() > 0 && chats.getChildCount() > 0);

        View screen = home.getWindow().getDecorView();
        System.out.println("Home screen of " + app.getSignedInUser().getName() + ":");
        printTexts(screen);
        // The bitmap takes the decor view's laid-out size; a size of zero would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The chatapp.screenshot property can move the file.
        String file = System.getProperty("chatapp.screenshot", "target/home.png");
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }
}
