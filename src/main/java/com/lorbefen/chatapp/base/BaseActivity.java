/*
 * Base for screens that share a custom action bar, a progress overlay, keyboard helpers and slide
 * transitions, found by view id in the subclass layout so that each helper does nothing when its
 * view is missing. While started, the activity observes StatusNotificationManager, and each status
 * it is given may add a marker to the title text. Clicks and activity results arrive here first
 * and are then passed on to the attached fragments, which must be BaseFragment instances (or
 * NavigationFragment for results). Any failure while passing them on is printed and skipped.
 */
package com.lorbefen.chatapp.base;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.lorbefen.chatapp.ChatApp;
import com.lorbefen.chatapp.freeway.StatusNotificationManager;
import com.lorbefen.chatapp.ui.ProgressOverlay;
import com.guiang.chatapp.china.R;
import com.koushikdutta.ion.Ion;
import com.nineoldandroids.animation.Animator;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.meltario.freewaysdk.android.Session;
import com.meltario.freewaysdk.android.Status;

import java.util.Observable;
import java.util.Observer;

public abstract class BaseActivity extends ActionBarActivity implements Observer{
    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart and removing in onStop means only started activities get status
        // updates, and stopped ones are not held by the manager.
        StatusNotificationManager.getInstance().addObserver(this);
        Log.d("BaseActivity", "activity start: " + this.getClass().getName());
    }

    @Override
    protected void onStop() {
        super.onStop();
        StatusNotificationManager.getInstance().deleteObserver(this);
        Log.d("BaseActivity", "activity stop: " + this.getClass().getName());
    }

    /**
     * Writes the title both to the framework title and to the txtTitle view of the custom bar,
     * then, when the app flag freewayUse is set, applies the current session status on top.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        TextView txtTitle=(TextView) this.findViewById(R.id.txtTitle);
        if (txtTitle!=null) {
            txtTitle.setText(title);
        }
        if(ChatApp.getApp().freewayUse) {
            setHeader(Session.getStatus());
        }
    }

    /**
     * Only SPONSORED changes anything: it appends a space and a fixed glyph to getTitle() and
     * writes the result into txtTitle. A null or any other status leaves the text as it is, so a
     * marker added earlier stays until setTitle runs again.
     */
    private void setHeader(Status status){
        String strTitle;
        if(status!=null) {
            switch (status) {
                case SPONSORED:
                    strTitle= String.valueOf(getTitle());
                    // The suffix is built from getTitle(), not from the existing text, so repeated
                    // SPONSORED updates do not stack markers.
                    strTitle = strTitle + " \uf2df";
                    TextView txtTitle = (TextView) this.findViewById(R.id.txtTitle);
                    if (txtTitle != null) {
                        txtTitle.setText(strTitle);
                    }
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void update(Observable observable, final Object data) {
        // Assumes the observable always sends a Status; any other non-null payload throws a
        // ClassCastException here, while null is passed on and ignored by setHeader.
        final Status status=(Status)data;
        setHeader(status);
    }

    /**
     * The transition override has to come right after the start call to replace the default
     * animation: new screen slides in from the right, current one out to the left.
     */
    public void startActivity(Intent intent,boolean animate){
        super.startActivity(intent);
        if(animate) {
            overridePendingTransition(R.anim.anim_slide_from_right, R.anim.anim_slide_to_left);
        }
    }

    public void startActivityForResult(Intent intent,int requestCode,boolean animate){
        super.startActivityForResult(intent, requestCode);
        if(animate) {
            overridePendingTransition(R.anim.anim_slide_from_right, R.anim.anim_slide_to_left);
        }
    }

    /**
     * Reverse of the start animation: the closing screen slides out to the right while the
     * previous one comes back from the left.
     */
    public void finish(boolean animate){
        super.finish();
        if(animate) {
            overridePendingTransition(R.anim.anim_slide_from_left, R.anim.anim_slide_to_right);
        }
    }

    @Override
    public void onBackPressed(){
        // Cancels every request on the shared default Ion instance, not only this screen's
        // requests, before closing with the slide-back animation.
        Ion.getDefault(getApplicationContext()).cancelAll();
        this.finish(true);
    }

    public void hideActionBarDelay(int idelay){
        // The Handler binds to the calling thread's looper, so this must be called from a thread
        // with a looper, normally the UI thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideActionBar();
            }
        }, 3000);
    }

    public void hideActionBar(){
        final View actionBar=findViewById(R.id.chatappActionBar);
        if(actionBar!=null) {
            // The view is set to GONE only in onAnimationEnd, so the slide-out stays visible for
            // its full second before the bar stops taking layout space.
            YoYo.with(Techniques.SlideOutUp)
                    .duration(1000)
                    .withListener(new DefaultAnimationListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            actionBar.setVisibility(View.GONE);
                        }
                    })
                    .playOn(actionBar);
        }
    }

    public void showActionBar(){
        View actionBar=findViewById(R.id.chatappActionBar);
        if(actionBar!=null) {
            // The bar must be made VISIBLE before the slide-in starts, otherwise a GONE view would
            // animate without being drawn.
            actionBar.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.SlideInDown)
                    .duration(1000)
                    .playOn(actionBar);
        }
    }

    /**
     * A null text both clears the label and disables the button, so callers hide an action by
     * passing null; the three methods below follow the same rule for their own ids.
     */
    public void setActionBarLeft1(String text){
        Button actionBtn = (Button) findViewById(R.id.actionBtnLeft1);
        if(actionBtn!=null) {
            actionBtn.setText(text);
            actionBtn.setEnabled(text!=null);
        }
    }

    public void setActionBarLeft2(String text){
        Button actionBtn = (Button) findViewById(R.id.actionBtnLeft2);
        if(actionBtn!=null) {
            actionBtn.setText(text);
            actionBtn.setEnabled(text!=null);
        }
    }

    public void setActionBarRight1(String text){
        Button actionBtn = (Button) findViewById(R.id.actionBtnRight1);
        if(actionBtn!=null) {
            actionBtn.setText(text);
            actionBtn.setEnabled(text!=null);
        }
    }

    public void setActionBarRight2(String text){
        Button actionBtn = (Button) findViewById(R.id.actionBtnRight2);
        if(actionBtn!=null) {
            actionBtn.setText(text);
            actionBtn.setEnabled(text!=null);
        }
    }

    public MaterialEditText getSearchBar(){
        // Returns null when the layout has no txtActionBarSearch, and the callers below
        // dereference it without a check.
        MaterialEditText txtActionBarSearch=(MaterialEditText) findViewById(R.id.txtActionBarSearch);
        return txtActionBarSearch;
    }

    /**
     * Swaps the search bar back for the action buttons, but only when the buttons container exists
     * and is currently GONE, so repeated calls do nothing. The two 250 ms slides run together.
     */
    public void openActionBarActionButtons(){
        final View actionView =findViewById(R.id.containerActionButtons);
        final View searchView =findViewById(R.id.containerSearchBar);
        if(actionView != null && actionView.getVisibility()==View.GONE) {
            if (actionView != null) {
                actionView.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.SlideInLeft)
                        .duration(250)
                        .playOn(actionView);
            }
            if (searchView != null) {
                YoYo.with(Techniques.SlideOutRight)
                        .duration(250)
                        .withListener(new DefaultAnimationListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Cleanup waits for the slide-out to finish: the keyboard is
                                // hidden via the search field's window token, its text is cleared
                                // so the next search starts empty, then the container is removed
                                // from layout.
                                BaseActivity.this.hideKeyboard(BaseActivity.this.getSearchBar().getApplicationWindowToken());
                                BaseActivity.this.getSearchBar().setText("");
                                searchView.setVisibility(View.GONE);
                            }
                        })
                        .playOn(searchView);
            }
        }
    }

    /**
     * Mirror of openActionBarActionButtons: it runs only when the search container is GONE, so the
     * buttons slide out left while the search bar slides in from the right.
     */
    public void openActionBarSearchBar(){
        final View actionView =findViewById(R.id.containerActionButtons);
        final View searchView =findViewById(R.id.containerSearchBar);
        if(searchView != null && searchView.getVisibility()==View.GONE) {
            if (actionView != null) {
                YoYo.with(Techniques.SlideOutLeft)
                        .duration(250)
                        .withListener(new DefaultAnimationListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                actionView.setVisibility(View.GONE);
                            }
                        })
                        .playOn(actionView);
            }
            if (searchView != null) {
                searchView.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.SlideInRight)
                        .duration(250)
                        .playOn(searchView);
                // The keyboard is requested right away, in parallel with the slide-in, so the
                // field gets focus and input without waiting for the animation.
                showKeyboard(BaseActivity.this.getSearchBar());
            }
        }
    }



    /**
     * Looks the overlay up in the whole activity layout; returns null when the layout has none,
     * and the show and hide methods below then do nothing.
     */
    public ProgressOverlay getOverlayProgress(){
        View view=findViewById(R.id.progressOverlay);
        return (ProgressOverlay)view;
    }

    public void showProgressOverlay(){
        ProgressOverlay progressOverlay=getOverlayProgress();
        if(progressOverlay!=null){
            progressOverlay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The message is set before the overlay becomes visible, so the user never sees the previous
     * message.
     */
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

    public void showKeyboard(View view){
        // The view needs focus before showSoftInput, which acts on the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    public void hideKeyboard(IBinder token){
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(token, 0);
    }

    /**
     * Meant to be wired as the onClick handler from layouts. After the activity's own close-search
     * handling, every click is passed to every attached fragment, so fragments must ignore ids
     * that are not theirs.
     */
    public void onClick(View v){
        switch(v.getId()){
            case R.id.actionBtnCloseSearch:
                openActionBarActionButtons();
                break;
            default:
                break;
        }

        if(getSupportFragmentManager()!=null&&getSupportFragmentManager().getFragments()!=null) {
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                try {
                    ((BaseFragment)f).onClick(v);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows messages one dialog at a time, starting at messageIndex, which must be a valid index.
     * With three messages, indexes 0 and 1 get a "Next" button and index 2 gets "Ok". Pressing
     * positive on index 0 opens a new dialog for index 1 through a recursive call, and the last
     * one just closes.
     */
    public void showSeriesMessages(final String title, final String[] messages, final int messageIndex){
        MaterialDialog dialog=new BaseMaterialDialogBuilder(this)
                        .title(title)
                        .positiveText(messageIndex<messages.length-1?
                                                String.format("Next %s", getString(R.string.icon_chevron_right)):
                                                String.format("%s Ok", getString(R.string.icon_check)))
                        .content(messages[messageIndex])
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                if (messageIndex < messages.length - 1) {
                                    BaseActivity.this.showSeriesMessages(title, messages, messageIndex + 1);
                                }
                            }
                        }).build();

        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // getFragments() can return null when no fragment was ever added, and then the result is
        // dropped.
        if (getSupportFragmentManager().getFragments() == null) {
            return;
        }
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            try {
                // Among navigation fragments, only the active one receives the result, so inactive
                // screens do not act on it. Every other fragment is cast to BaseFragment and
                // always gets it.
                if (f instanceof NavigationFragment){
                    NavigationFragment navFrag=(NavigationFragment)f;
                    Log.d("BaseActivity.onActivityResult", navFrag.getNavName() + (navFrag.isActiveFragment()?" is active": " is not active"));
                    if(navFrag.isActiveFragment()) {
                        navFrag.onActivityResult(requestCode, resultCode, data);
                    }
                }else {
                    ((BaseFragment) f).onActivityResult(requestCode, resultCode, data);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

}
