/*
 * Drives the moments filter dialog on bob's moments screen. apply() checks radio buttons and the
 * block checkbox, confirms, and waits for the reload search. The test then checks the saved
 * MomentPreferences, the parameters of the last search request, the moments shown, and the query a
 * new MomentsFeed builds from the same preferences. Reopening the dialog checks that it restores
 * the stored choices.
 */
package com.lorbefen.chatapp.moment;

import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.guiang.chatapp.china.R;
import com.lorbefen.chatapp.TestBackend;
import com.lorbefen.chatapp.model.Moment;
import com.lorbefen.chatapp.preferences.MomentPreferences;
import com.lorbefen.chatapp.service.Feed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import backendstub.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MomentsFilterTest extends MomentsTestBase {
    /**
     * Taken from the fragment once the screen is open; apply and group use it.
     */
    private MomentsFilterDialog filter;

    /**
     * Looks the group up in the dialog's custom view, not the activity.
     */
    private RadioGroup group(int id) {
        return (RadioGroup) filter.getCustomView().findViewById(id);
    }

    private void apply(int type, int gender, int sort, int distance, boolean includeBlock) throws Exception {
        // Counts the searches so far; waiting for one more proves that apply triggered a reload.
        int searches = TestBackend.requests("api/moments/search").size();
        // The right action button opens the filter dialog.
        activity.findViewById(R.id.actionBtnRight1).performClick();
        assertTrue(filter.isShowing());
        group(R.id.grpMomentsSearchType).check(type);
        group(R.id.grpMomentsGender).check(gender);
        group(R.id.grpMomentsSortBy).check(sort);
        group(R.id.grpMomentsDistance).check(distance);
        ((CheckBox) filter.getCustomView().findViewById(R.id.chkMomentsIncludeBlock)).setChecked(includeBlock);
        filter.getActionButton(DialogAction.POSITIVE).performClick();
        // Applying reloads the moments.
        TestBackend.waitFor(() -> TestBackend.requests("api/moments/search").size() == searches + 1);
    }

    /**
     * Builds a feed from the current saved preferences and returns its query without sending it.
     */
    private Map<String, Object> query() {
        return new Feed.MomentsFeed(context, Feed.PAGE_SIZE_DEFAULT, new MomentPreferences(context)).getUrlQueries();
    }

    /**
     * Descriptions in adapter order, so assertions also see the order.
     */
    private List<String> shown() {
        List<String> descriptions = new ArrayList<String>();
        for (Moment moment : activity.userMomentsFragment.getMomentsAdapter().getMomentsList()) {
            descriptions.add(moment.getDescription());
        }
        return descriptions;
    }

    @Test
    public void applySavesThePreferencesAndReloadsTheUsersGridFilteredByThem() throws Exception {
        // alice is in Paris; one of bob's moments is near her, the other in Lyon, within the default 2500 km.
        server.user("alice").putAll(BackendServer.map("latitude", 48.85, "longitude", 2.35));
        // moment() returns the new id, which is used to add coordinates to the stored moment.
        server.moments.get(moment("bob", "near: Pont Neuf")).putAll(BackendServer.map("latitude", 48.857, "longitude", 2.341));
        server.moments.get(moment("bob", "far: Lyon")).putAll(BackendServer.map("latitude", 45.76, "longitude", 4.84));
        open("bob");
        // With the default filter both moments are shown.
        assertEquals(2, shown().size());
        filter = activity.userMomentsFragment.getMomentsFilter();
        // User type, male, sort by distance, 10 km, blocked users included.
        apply(R.id.rdoMomentsUser, R.id.rdoMomentsMale, R.id.rdoMomentsDistance, R.id.rdoMomentsDistance10, true);
        MomentPreferences preferences = new MomentPreferences(context);
        assertEquals("user", preferences.getPreference(MomentPreferences.FILTER_KEY_SEARCH_TYPE));
        assertEquals("male", preferences.getPreference(MomentPreferences.FILTER_KEY_GENDER));
        assertEquals("distance", preferences.getPreference(MomentPreferences.FILTER_KEY_SORT_BY));
        assertEquals("10", preferences.getPreference(MomentPreferences.FILTER_KEY_MAX_DISTANCE));
        assertEquals("true", preferences.getPreference(MomentPreferences.FILTER_KEY_INCLUDE_BLOCK));
        // The reload asks for bob's moments within 10 km, and only the near one is shown.
        List<BackendServer.Request> searches = TestBackend.requests("api/moments/search");
        Map<String, String> reload = searches.get(searches.size() - 1).params;
        assertEquals("user", reload.get("type"));
        assertEquals("bob", reload.get("username"));
        assertEquals("10", reload.get("distance"));
        // The male choice is sent as "m".
        assertEquals("m", reload.get("gender"));
        TestBackend.waitFor(() -> shown().size() == 1);
        assertEquals(Arrays.asList("near: Pont Neuf"), shown());
        // On its own, any type but "all" asks for friends.
        assertEquals(BackendServer.map("type", "friends", "gender", "m", "distance", "10", "sort", "distance"), query());

        // Shown again, the dialog has the stored choices.
        filter.show();
        // The dialog restores the saved gender and distance from preferences.
        assertEquals(R.id.rdoMomentsMale, group(R.id.grpMomentsGender).getCheckedRadioButtonId());
        assertEquals(R.id.rdoMomentsDistance10, group(R.id.grpMomentsDistance).getCheckedRadioButtonId());
        filter.dismiss();

        // Both genders send none; a distance that isn't one of the four sends an empty one.
        apply(R.id.rdoMomentsAll, R.id.rdoMomentsMaleFemale, R.id.rdoMomentsRecent, R.id.rdoMomentsDistanceAll, false);
        // No gender key is sent, and the empty distance means no limit.
        assertEquals(BackendServer.map("type", "all", "distance", "", "sort", "recent"), query());
        // Without the 10 km limit both moments return.
        TestBackend.waitFor(() -> shown().size() == 2);
        // Female is sent as "f", and the 1000 km choice as "1000".
        apply(R.id.rdoMomentsAll, R.id.rdoMomentsFemale, R.id.rdoMomentsRecent, R.id.rdoMomentsDistance1000, false);
        assertEquals("f", query().get("gender"));
        assertEquals("1000", query().get("distance"));
    }
}
