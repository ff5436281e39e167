/*
 * Opens ClubProfileActivity for a club made on the test backend and checks that its name and
 * description show, its photo is requested from the server's image route, refreshClub picks up
 * data changed on the server, and an unknown club id shows the server's error as a toast.
 */
package com.lorbefen.chatapp.club;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.TextView;

import com.guiang.chatapp.china.R;
import com.lorbefen.chatapp.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ClubProfileTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        TestBackend.signIn(app, "alice");
    }

    @Test
    public void showsTheClubRefreshesItAndShowsTheServersError() throws Exception {
        int id = Clubs.add("bob", "name=Hikers&description=Walks&photo=hikers.jpg");
        // The club is passed as an int in the "clubId" extra.
        final ClubProfileActivity activity = Robolectric.buildActivity(ClubProfileActivity.class,
                new Intent(app, ClubProfileActivity.class).putExtra("clubId", id)).setup().get();
        final TextView name = (TextView) activity.findViewById(R.id.txtClubName);
        TestBackend.waitFor(() -> "Hikers".equals(name.getText().toString()));
        assertEquals("Walks", ((TextView) activity.findViewById(R.id.txtClubDescription)).getText().toString());
        // Ion fetches the photo when the view is drawn.
        activity.findViewById(R.id.imgClubPhoto).draw(new Canvas(Bitmap.createBitmap(140, 140, Bitmap.Config.ARGB_8888)));
        // server.log records each request path, so a match shows the club's photo file was asked
        // for.
        TestBackend.waitFor(() -> TestBackend.server.log.stream().anyMatch(r -> r.path.equals("api/image/hikers.jpg")));

        // Only the stored club changes, so the new name can only come from a fresh request.
        TestBackend.server.clubs.get(id).put("name", "Night hikers");
        activity.getClubProfileFragment().refreshClub(id);
        TestBackend.waitFor(() -> "Night hikers".equals(name.getText().toString()));

        // No club was given id 999, so the server answers with its not-found error.
        Robolectric.buildActivity(ClubProfileActivity.class, new Intent(app, ClubProfileActivity.class).putExtra("clubId", 999)).setup();
        TestBackend.waitFor(() -> "Club not found: 999".equals(ShadowToast.getTextOfLatestToast()));
    }
}
