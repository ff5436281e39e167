package com.lorbefen.chatapp.moment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.comcast.freeflow.core.FreeFlowContainer;
import com.guiang.chatapp.china.R;
import com.lorbefen.chatapp.TestBackend;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Base64;

import backendstub.BackendServer;

/** Shared by the moments tests: alice signed in against a fresh stand-in, moments put in its store. */
public abstract class MomentsTestBase {
    /**
     * A PNG image served as the photo of every moment made here, and written as the gallery's
     * file.
     */
    static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGMw3voUiBggFAAvsgc17GVJWwAAAABJRU5ErkJggg==");
    Context context;
    BackendServer server;
    ActivityController<UserMomentsActivity> screen;
    UserMomentsActivity activity;

    @Before
    public void signIn() throws Exception {
        server = TestBackend.start();
        context = RuntimeEnvironment.getApplication();
        TestBackend.signIn(context, "alice");
    }

    /** A moment of the user with a stored photo; answers its id. */
    int moment(String username, String description) {
        // The id from the server's counter also names the photo file, e.g. "m7.png" for id 7.
        int id = server.nextId();
        server.files.put("m" + id + ".png", PNG);
        // Likes and comments are present as empty lists rather than left out.
        server.moments.put(id, BackendServer.map("moment_id", id, "username", username, "photo", "m" + id + ".png", "description", description,
                "likes", new ArrayList<Object>(), "comments", new ArrayList<Object>(), "date_created", BackendServer.now()));
        return id;
    }

    /** The moments screen as the app starts it, once its first page has loaded. */
    UserMomentsActivity open(Intent intent) throws Exception {
        // setClass lets any intent, such as a notification's, open this screen. setup() runs it
        // through create, start and resume.
        screen = Robolectric.buildActivity(UserMomentsActivity.class, intent.setClass(context, UserMomentsActivity.class)).setup();
        activity = screen.get();
        // The overlay turning GONE marks the end of the first page's load.
        TestBackend.waitFor(() -> activity.findViewById(R.id.progressOverlay).getVisibility() == View.GONE);
        return activity;
    }

    UserMomentsActivity open(String username) throws Exception {
        return open(new Intent().putExtra("username", username));
    }

    FreeFlowContainer grid() {
        return activity.userMomentsFragment.getMomentsContainer();
    }

    /** Draws the view as the screen would, which starts Ion's image loads in it. */
    void draw(View view) {
        // Bitmap.createBitmap refuses a width or height of 0, which a view has before layout, so
        // each side is at least 1.
        view.draw(new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888)));
    }

}
