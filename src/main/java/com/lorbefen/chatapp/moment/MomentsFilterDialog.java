/*
 * Binds the moments filter dialog to MomentPreferences. KEYS and GROUP_IDS are parallel arrays:
 * index i pairs a preference key with the radio group that edits it. Loading checks the button
 * whose tag equals the stored value, and saving writes the checked button's tag back. Both methods
 * read views from getCustomView, so the dialog layout must be inflated first.
 */
package com.lorbefen.chatapp.moment;

import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.lorbefen.chatapp.base.BaseFilterDialog;
import com.lorbefen.chatapp.base.OnApply;
import com.lorbefen.chatapp.preferences.MomentPreferences;
import com.guiang.chatapp.china.R;

/**
 * The moments filter: search type, gender, sort and distance, each a radio group whose buttons
 * carry the preference value as their tag, and whether blocked moments are included.
 */
public class MomentsFilterDialog extends BaseFilterDialog {
    /**
     * Must keep the same length and order as GROUP_IDS; entry i of each belongs together.
     */
    private static final String[] KEYS = {MomentPreferences.FILTER_KEY_SEARCH_TYPE, MomentPreferences.FILTER_KEY_GENDER,
            MomentPreferences.FILTER_KEY_SORT_BY, MomentPreferences.FILTER_KEY_MAX_DISTANCE};
    private static final int[] GROUP_IDS = {R.id.grpMomentsSearchType, R.id.grpMomentsGender,
            R.id.grpMomentsSortBy, R.id.grpMomentsDistance};

    public MomentsFilterDialog(BaseMomentsFragment fragment, OnApply onApply) {
        super(fragment, new MomentPreferences(fragment.getActivity()), R.layout.dialog_moments_filter, onApply);
    }

    @Override
    public void loadPreferences() {
        for (int i = 0; i < KEYS.length; i++) {
            RadioGroup group = (RadioGroup) getCustomView().findViewById(GROUP_IDS[i]);
            // findViewWithTag matches by equals, so every stored value must equal a String tag of
            // some button in its group. For example, a stored "desc" selects the button tagged
            // "desc".
            group.check(group.findViewWithTag(getPreferences().getPreference(KEYS[i])).getId());
        }
        // parseBoolean gives true only for "true" in any case; a missing or other value leaves the
        // box unchecked.
        getChkIncludeBlock().setChecked(Boolean.parseBoolean(getPreferences().getPreference(MomentPreferences.FILTER_KEY_INCLUDE_BLOCK)));
    }

    @Override
    public void savePreferences() {
        for (int i = 0; i < KEYS.length; i++) {
            RadioGroup group = (RadioGroup) getCustomView().findViewById(GROUP_IDS[i]);
            // Assumes a button is checked in each group, which loadPreferences arranges by
            // checking one.
            getPreferences().setPreference(KEYS[i], (String) group.findViewById(group.getCheckedRadioButtonId()).getTag());
        }
        getPreferences().setPreference(MomentPreferences.FILTER_KEY_INCLUDE_BLOCK, String.valueOf(getChkIncludeBlock().isChecked()));
        // All values are set first and then persisted by a single save.
        getPreferences().save();
    }

    private CheckBox getChkIncludeBlock() {
        return (CheckBox) getCustomView().findViewById(R.id.chkMomentsIncludeBlock);
    }
}
