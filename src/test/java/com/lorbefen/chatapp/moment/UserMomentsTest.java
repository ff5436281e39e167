/*
 * Robolectric tests that drive the user moments screen against the test backend. They check that
 * the grid is filled and paged from api/moments/search, that the moment dialog opens from a tap or
 * from a momentId extra, and that like, unlike and comment actions reach the server and show. Each
 * test seeds server.moments through moment() and opens the screen with open(), using a username or
 * an Intent; both helpers come from MomentsTestBase. It then reads views through
 * activity.userMomentsFragment and checks the requests that TestBackend logged. Only tiles that
 * have been drawn request images, so the tests call draw() before waiting on api/image/ requests.
 */
package com.lorbefen.chatapp.moment;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.comcast.freeflow.core.FreeFlowContainer;
import com.guiang.chatapp.china.R;
import com.lorbefen.chatapp.TestBackend;
import com.lorbefen.chatapp.model.Moment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import backendstub.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserMomentsTest extends MomentsTestBase {

    /** Scrolls the grid back and to its end, so the last tile is shown again. */
    private void toEnd(FreeFlowContainer grid) {
        // Scrolling to the top first makes the next scroll a real change, so the grid reaches its
        // end again even if it already sat there.
        grid.scrollTo(0, 0);
        // Integer.MAX_VALUE asks for the farthest position without the test knowing the grid's
        // content height.
        grid.scrollTo(0, Integer.MAX_VALUE);
    }

    @Test
    public void gridFillsFromTheServerAndPagesWhileMomentsAreAdded() throws Exception {
        // Fifty-five moments is one more than the page of 50, so the first search returns 50 and
        // the second returns 5.
        for (int i = 0; i < 55; i++) {
            moment("bob", "bob " + i);
        }
        // Carol's moment must not appear, which shows the search is limited to the opened user.
        moment("carol", "carol's");
        open("bob");
        MomentsArtbookAdapter adapter = activity.userMomentsFragment.getMomentsAdapter();
        assertEquals(50, adapter.getCount());
        // Index 0 holds "bob 54", the last one created, so the adapter lists the newest moments
        // first.
        assertEquals("bob 54", ((Moment) adapter.getItem(0)).getDescription());
        // Only the tiles in sight have views; drawn, they load their thumbnails.
        int shown = grid().getChildCount();
        // A count strictly between 0 and 50 shows that only the visible tiles were laid out, not
        // all 50.
        assertTrue(shown > 0 && shown < 50);
        draw(grid());
        // Each drawn tile sends one api/image/ request, so the test waits until the count of image
        // requests equals the count of tiles shown.
        TestBackend.waitFor(() -> TestBackend.requests("api/image/").size() == shown);
        assertEquals("236", TestBackend.requests("api/image/").get(0).params.get("width"));

        // The end of the grid loads the next page; a page that adds none stops the paging.
        toEnd(grid());
        // The first scroll to the end fetches page 2, which brings 50 + 5 = 55.
        TestBackend.waitFor(() -> adapter.getCount() == 55);
        toEnd(grid());
        // The second scroll fetches page 3, which adds nothing and sets addedMomentsCount to 0.
        TestBackend.waitFor(() -> activity.userMomentsFragment.addedMomentsCount == 0);
        toEnd(grid());
        // Waiting on a true condition lets pending work settle, so a request wrongly sent by the
        // third scroll would be counted below.
        TestBackend.waitFor(() -> true);
        // The total stays at three searches: the third scroll after an empty page sends none.
        assertEquals(3, TestBackend.requests("api/moments/search").size());
        assertEquals("bob", TestBackend.requests("api/moments/search").get(2).params.get("username"));

        // Dave has no moments, so the empty text replaces the grid.
        open("dave");
        TextView txtEmpty = (TextView) activity.findViewById(R.id.txtEmpty);
        assertEquals(View.VISIBLE, txtEmpty.getVisibility());
        assertEquals("No moments yet", txtEmpty.getText().toString());
        assertEquals(View.GONE, grid().getVisibility());
    }

    /**
     * Reads the description from the moment dialog that the fragment keeps, whichever moment it
     * currently shows.
     */
    private String shownDescription() {
        return ((TextView) activity.userMomentsFragment.getMomentViewDialog().getDialog().findViewById(R.id.txtMomentDescription)).getText().toString();
    }

    @Test
    public void aTapOrTheMomentIdOpensTheMoment() throws Exception {
        int first = moment("bob", "first");
        moment("bob", "second");
        // The first moment gets one comment and one like from carol, so the dialog has counts to
        // show.
        server.moments.get(first).put("comments", new ArrayList<Object>(Arrays.asList(BackendServer.map("username", "carol", "comment", "wow", "photo", "", "date_created", BackendServer.now()))));
        server.moments.get(first).put("likes", new ArrayList<Object>(Arrays.asList(BackendServer.map("username", "carol"))));
        open("bob");
        Dialog dialog = activity.userMomentsFragment.getMomentViewDialog().getDialog();

        // Child 1 is "first" because the newest-first order puts "second" at child 0.
        grid().getChildAt(1).performClick();
        assertTrue(dialog.isShowing());
        assertEquals("first", shownDescription());
        // The likes label is a heart, a space and the count.
        assertEquals("\u2665 1", ((TextView) dialog.findViewById(R.id.txtMomentLikes)).getText().toString());
        assertEquals(1, ((ListView) dialog.findViewById(R.id.lstMomentComments)).getAdapter().getCount());
        // Drawing the dialog's views starts the large image load, which asks for width 600, unlike
        // the 236 of the grid tiles.
        draw(dialog.getWindow().getDecorView());
        TestBackend.waitFor(() -> !TestBackend.requests("api/image/m" + first + ".png").isEmpty());
        assertEquals("600", TestBackend.requests("api/image/m" + first + ".png").get(0).params.get("width"));
        // A second tap while it shows changes nothing.
        grid().getChildAt(0).performClick();
        assertEquals("first", shownDescription());
        dialog.dismiss();

        // The moment belongs to bob while the intent names alice, so the dialog is found by the
        // id, not through the listed user's grid.
        open(new Intent().putExtra("username", "alice").putExtra("momentId", first));
        TestBackend.waitFor(() -> activity.userMomentsFragment.getMomentViewDialog().getDialog().isShowing());
        assertEquals("first", shownDescription());

        open(new Intent().putExtra("username", "alice").putExtra("momentId", 999));
        // For an unknown id the server's message is shown as a toast and no dialog opens.
        TestBackend.waitFor(() -> "Moment not found: 999".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.userMomentsFragment.getMomentViewDialog().getDialog().isShowing());
    }

    @Test
    public void likeUnlikeAndCommentReachTheServerAndShow() throws Exception {
        int id = moment("bob", "sunset");
        open("bob");
        grid().getChildAt(0).performClick();
        Dialog dialog = activity.userMomentsFragment.getMomentViewDialog().getDialog();
        TextView txtLikes = (TextView) dialog.findViewById(R.id.txtMomentLikes);
        Button btnLike = (Button) dialog.findViewById(R.id.btnLikeMoment);
        // The server's likes list is held by reference, so the checks after each click see what
        // the server now stores.
        List<?> likes = (List<?>) server.moments.get(id).get("likes");

        // Liking records the signed-in user, alice, raises the count to 1 and turns the button
        // into "Unlike"; a second click reverses all three.
        btnLike.performClick();
        TestBackend.waitFor(() -> "Unlike".equals(btnLike.getText().toString()));
        assertEquals("\u2665 1", txtLikes.getText().toString());
        assertEquals("alice", ((Map<?, ?>) likes.get(0)).get("username"));
        btnLike.performClick();
        TestBackend.waitFor(() -> "Like".equals(btnLike.getText().toString()));
        assertEquals("\u2665 0", txtLikes.getText().toString());
        assertTrue(likes.isEmpty());

        EditText txtComment = (EditText) dialog.findViewById(R.id.txtMomentComment);
        ListView lstComments = (ListView) dialog.findViewById(R.id.lstMomentComments);
        txtComment.setText("lovely");
        // Sending a comment clears the input and adds one row once the server has accepted it.
        dialog.findViewById(R.id.btnSendMomentComment).performClick();
        TestBackend.waitFor(() -> lstComments.getAdapter().getCount() == 1);
        assertEquals("", txtComment.getText().toString());
        Map<?, ?> comment = (Map<?, ?>) ((List<?>) server.moments.get(id).get("comments")).get(0);
        assertEquals("alice", comment.get("username"));
        assertEquals("lovely", comment.get("comment"));
        // Reopened from the grid, the moment still has the comment.
        dialog.dismiss();
        // The ListView fetched earlier still counts 1 after the dismiss and a new tap, so the
        // reopened dialog keeps the comment.
        grid().getChildAt(0).performClick();
        assertEquals(1, lstComments.getAdapter().getCount());

        // The server's refusal shows its message, and the dialog stays as it was.
        server.moments.remove(id);
        btnLike.performClick();
        TestBackend.waitFor(() -> ("Moment not found: " + id).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Like", btnLike.getText().toString());
    }
}
