/*
 * Base for fragments hosted by BaseActivity. The host passes every click and activity result to it
 * through onClick and onActivityResult. It gives access to the host's action-bar buttons by id and
 * to a progress overlay inside the fragment's own view.
 */
package com.lorbefen.chatapp.base;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import com.lorbefen.chatapp.ui.ProgressOverlay;
import com.guiang.chatapp.china.R;

public abstract class BaseFragment extends Fragment {
    /**
     * Starts out as this instance; getThisFragment returns whatever was last set.
     */
    private BaseFragment thisFragment=this;
    @Override
    public void onStart(){
        super.onStart();
    }

    public BaseActivity getBaseActivity(){
        // Assumes the host is a BaseActivity; returns null while the fragment is detached.
        return (BaseActivity)this.getActivity();
    }

    /**
     * Called by BaseActivity.onClick for every click anywhere in the host, so implementations
     * should check the view id and ignore ids that are not theirs.
     */
    public abstract void onClick(View v);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){}

    public void startActivityForResult(Intent intent, int requestCode,boolean animate){
        super.startActivityForResult(intent,requestCode);
        if(animate) {
            // The transition is applied through the host activity because fragments cannot
            // override transitions themselves; this throws if the fragment is not attached.
            this.getActivity().overridePendingTransition(R.anim.anim_slide_from_right, R.anim.anim_slide_to_left);
        }
    }

    public Button getLeftActionBtn1(){
        // The action-bar buttons live in the activity layout, not in the fragment view, so these
        // lookups go through getActivity() and return null when that layout has no such id.
        View btn=this.getActivity().findViewById(R.id.actionBtnLeft1);
        return (Button)btn;
    }

    public Button getLeftActionBtn2(){
        View btn=this.getActivity().findViewById(R.id.actionBtnLeft2);
        return (Button)btn;
    }

    public Button getRightActionBtn1(){
        View btn=this.getActivity().findViewById(R.id.actionBtnRight1);
        return (Button)btn;
    }

    public Button getRightActionBtn2(){
        View btn=this.getActivity().findViewById(R.id.actionBtnRight2);
        return (Button)btn;
    }

    /**
     * Unlike BaseActivity, the overlay is searched only inside this fragment's view, so each
     * fragment has its own overlay. This returns null before the view is created or after it is
     * destroyed.
     */
    private ProgressOverlay getOverlayProgress(){
        ProgressOverlay overlay=null;
        if(this.getView()!=null) {
            View view = this.getView().findViewById(R.id.progressOverlay);
            overlay = (ProgressOverlay) view;
        }
        return overlay;
    }

    public void showProgressOverlay(String progressMessage){
        ProgressOverlay progressOverlay=getOverlayProgress();
        if(progressOverlay!=null){
            progressOverlay.setProgressMessage(progressMessage);
            progressOverlay.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgressOverlay(){
        ProgressOverlay progressOverlay=getOverlayProgress();
        if(progressOverlay!=null){
            progressOverlay.setVisibility(View.GONE);
        }
    }

    public BaseFragment getThisFragment() {
        return thisFragment;
    }

    public void setThisFragment(BaseFragment thisFragment) {
        this.thisFragment = thisFragment;
    }
}
