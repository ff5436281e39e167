/*
 * Base for fragments reached through navigation; it keeps a name, an icon string and whether the
 * fragment is currently active.
 */
package com.lorbefen.chatapp.base;

import com.guiang.chatapp.china.R;

public abstract class NavigationFragment extends BaseFragment {
    private String navName;
    private String navIcon;
    private boolean activeFragment;

    public void onNavigatedTo() {
        try {
            // Set first, so the fragment counts as active even when tagging a button throws and
            // the exception is dropped.
            setActiveFragment(true);

            // Each action button is tagged with this fragment under R.string.tag_fragment so code
            // holding the button can fetch the fragment.
            getLeftActionBtn1().setTag(R.string.tag_fragment, this);
            getLeftActionBtn2().setTag(R.string.tag_fragment, this);
            getRightActionBtn1().setTag(R.string.tag_fragment, this);
            getRightActionBtn2().setTag(R.string.tag_fragment, this);
        } catch (Exception ex) {
        }
    }

    public void onNavigatedFrom() {
        setActiveFragment(false);
    }

    public String getNavName() {
        return navName;
    }

    public void setNavName(String navName) {
        this.navName = navName;
    }

    public String getNavIcon() {
        return navIcon;
    }

    public void setNavIcon(String navIcon) {
        this.navIcon = navIcon;
    }

    public boolean isActiveFragment() {
        return activeFragment;
    }

    public void setActiveFragment(boolean activeFragment) {
        this.activeFragment = activeFragment;
    }
}
