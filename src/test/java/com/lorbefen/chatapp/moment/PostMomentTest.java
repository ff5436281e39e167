/*
 * Posts a moment from the gallery on alice's own moments screen. A location is saved in
 * SettingsPreferences. A temp PNG is served through the Gallery provider registered under the
 * MediaStore authority. Tapping post shows a ranking hint when alice has fewer than four moments,
 * then the gallery picker. The picked URI leads to a description dialog that rejects empty text.
 * The posted moment is checked on the server for username, location and photo bytes. With four
 * moments the hint no longer appears.
 */
package com.lorbefen.chatapp.moment;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.guiang.chatapp.china.R;
import com.lorbefen.chatapp.TestBackend;
import com.lorbefen.chatapp.model.Moment;
import com.lorbefen.chatapp.preferences.SettingsPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PostMomentTest extends MomentsTestBase {

    @Test
    public void aPickedImageIsDescribedPostedWithItsLocationAndShown() throws Exception {
        // One existing moment, so the post makes two.
        moment("alice", "old one");
        SettingsPreferences settings = new SettingsPreferences(context);
        // Saved as strings; the server later stores exactly these strings.
        settings.setPreference(SettingsPreferences.SETTINGS_KEY_TRUE_LATITUDE, "52.5");
        settings.setPreference(SettingsPreferences.SETTINGS_KEY_TRUE_LONGITUDE, "13.25");
        settings.save();
        // Temp file holding the PNG bytes; the Gallery provider answers with its path.
        File photo = File.createTempFile("gallery", ".png");
        Files.write(photo.toPath(), PNG);
        // Registers Gallery for MediaStore.AUTHORITY so the content URI below resolves to it. path
        // is static and is set before any query runs.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        Gallery.path = photo.getPath();
        open("alice");

        // The second right action button starts posting.
        activity.findViewById(R.id.actionBtnRight2).performClick();
        // Below four moments the hint about ranking shows.
        MaterialDialog hint = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Get your moments ranked by other users.", hint.getContentView().getText().toString());
        // No camera: the gallery opens, and its result is the picked image's content URI.
        ShadowActivity.IntentForResult picking = shadowOf(activity).getNextStartedActivityForResult();
        // The started intent is a chooser wrapping GET_CONTENT in EXTRA_INTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) picking.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Gallery answers every URI with the same row, so the id in this URI does not change the
        // outcome.
        shadowOf(activity).receiveResult(picking.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));

        MaterialDialog post = (MaterialDialog) ShadowDialog.getLatestDialog();
        EditText txtDescription = (EditText) post.findViewById(R.id.txtPostMomentDescription);
        // Without a description the dialog stays and says so.
        post.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(post.isShowing());
        assertEquals("Please describe your moment", txtDescription.getError().toString());
        txtDescription.setText("my new moment");
        // The second click, with a description set, posts the moment.
        post.getActionButton(DialogAction.POSITIVE).performClick();

        MomentsArtbookAdapter adapter = activity.userMomentsFragment.getMomentsAdapter();
        TestBackend.waitFor(() -> adapter.getCount() == 2);
        // The new moment is first in the adapter.
        assertEquals("my new moment", ((Moment) adapter.getItem(0)).getDescription());
        // Finds the stored moment by its id in the server's moment store.
        Map<String, Object> posted = server.moments.get(((Moment) adapter.getItem(0)).getMomentId());
        assertEquals("alice", posted.get("username"));
        assertEquals("52.5", posted.get("latitude"));
        assertEquals("13.25", posted.get("longitude"));
        // The uploaded file's bytes equal the picked file's bytes.
        assertArrayEquals(PNG, server.files.get((String) posted.get("photo")));
        // Waits for the grid to lay out both moments as views.
        TestBackend.waitFor(() -> grid().getChildCount() == 2);

        // With four moments, no hint.
        moment("alice", "third");
        moment("alice", "fourth");
        // Reloads so the adapter sees the two moments added directly on the server.
        activity.userMomentsFragment.getMoments(true, 0);
        TestBackend.waitFor(() -> adapter.getCount() == 4);
        activity.findViewById(R.id.actionBtnRight2).performClick();
        // No new dialog appeared; the latest is still the earlier post dialog, so no hint was
        // shown.
        assertEquals(post, ShadowDialog.getLatestDialog());
    }

    /** The device's media store as the gallery's result is looked up in it: one image, at path. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance; the test sets it before the
         * first query.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Uses the caller's projection but adds a one-value row, so the projection must have
            // exactly one column or addRow throws.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as a PNG image.
            return "image/png";
        }

        /**
         * Writes change nothing: insert returns null, and delete and update report 0 rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
