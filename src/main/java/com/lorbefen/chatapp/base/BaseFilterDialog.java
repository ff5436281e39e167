/*
 * Material dialog that shows a layout of filter controls kept in a Preferences object. Subclasses
 * fill the controls in loadPreferences, which runs on every show, and write them back in
 * savePreferences. This class never calls savePreferences itself, and pressing apply only fires
 * the OnApply callback given to the constructor.
 */
package com.lorbefen.chatapp.base;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lorbefen.chatapp.preferences.Preferences;
import com.guiang.chatapp.china.R;

/**
 * Base class for filter dialogs backed by preferences
 */
public abstract class BaseFilterDialog extends MaterialDialog{
    private Preferences preferences;
    private BaseFragment fragment;
    public BaseFilterDialog(final BaseFragment fragment,Preferences preferences,int layoutId,final OnApply onApply) {
        // The builder is fully set up, including the apply callback, before the superclass
        // constructor runs, so the fragment and preferences fields are still unset at that point
        // and are assigned just after.
        super(new MaterialDialog.Builder(fragment.getActivity()).customView(layoutId, false)
                        .titleColorRes(R.color.chatapp_dark_text)
                        .positiveText("apply")
                        .positiveColorRes(android.R.color.holo_blue_light)
                        .negativeText("cancel")
                        .negativeColor(0xffAAAAAA)
                        .callback(new ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                    onApply.onApply();

                            }
                        })
        );
        setFragment(fragment);
        setPreferences(preferences);
    }

    public abstract void loadPreferences();
    public abstract void savePreferences();

    @Override
    public void show(){
        // Loading before super.show() means the controls show the stored values every time the
        // dialog opens, and any edit that was cancelled earlier is thrown away.
        loadPreferences();
        super.show();
    }

    public Preferences getPreferences() {
        return preferences;
    }

    public void setPreferences(Preferences preferences) {
        this.preferences = preferences;
    }

    public BaseFragment getFragment() {
        return fragment;
    }

    public void setFragment(BaseFragment fragment) {
        this.fragment = fragment;
    }
}
