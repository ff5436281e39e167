/*
 * Pages through a server list one request at a time, sending the current page and page size as
 * query parameters together with the filter map that subclasses fill. A busy flag keeps requests
 * from overlapping: execute(callback) sets it when it accepts a call, and it is cleared when a
 * response has been handled, when the retry dialog is answered yes or cancelled, or when reset()
 * runs. The app's freeway state decides what happens to an accepted call. Depending on that state,
 * the request goes out at once, waits behind a retry dialog, or is polled every second on the
 * handler until the state is no longer 0.
 */
package com.lorbefen.chatapp.service;

import android.content.Context;
import android.content.DialogInterface;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lorbefen.chatapp.ChatApp;
import com.lorbefen.chatapp.base.ConfirmationMaterialDialogBuilder;
import com.lorbefen.chatapp.base.CustomFutureCallBack;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.util.HashMap;

public abstract class BaseFeed extends BaseService {

    private int currentPage;
    private int pageSize;

    public BaseFeed(Context context, String url, String token, int pageSize) {
        super(context, url, token);
        this.pageSize = pageSize;
        // Gives this feed a new empty query map in place of the base one; subclass constructors
        // fill it after this constructor returns.
        setUrlQueries(new HashMap<String,Object>());
        // Runs after the base constructor has created the handler, so reset() can use it; cancel()
        // does nothing here because no request exists yet.
        reset();
    }

    /**
     * Cancels a page request still pending or in flight, goes back to page 1 and clears the busy
     * flag, so the next request fetches the first page.
     */
    public void reset() {
        // Passing null removes every pending runnable on this handler, including the one-second
        // freeway poll, which would otherwise call execute() after the reset.
        handler.removeCallbacksAndMessages(null);
        cancel();
        currentPage = 1;
        setWorking(false);
    }

    public void getFeed(CustomFutureCallBack callback) {
        execute(callback);
    }

    @Override
    public void execute(CustomFutureCallBack callback) {
        // While a page request is pending or in flight, further calls are dropped rather than
        // queued, so the same page is never fetched twice at once.
        if(isWorking()) {
            return;
        }
        this.callback = callback;
        setWorking(true);

        // State 1 sends at once, -1 asks the user, and 0 polls; when freeway is not used, the
        // state is ignored.
        if (!ChatApp.getApp().freewayUse) {
            execute();
        } else if (ChatApp.getApp().freewayInitialized == 1) {
            execute();
        } else if (ChatApp.getApp().freewayInitialized == -1) {
            // Answering yes clears the busy flag and starts initialization without sending, so the
            // caller must ask again; answering no sends the request anyway; cancelling only clears
            // the flag.
            new ConfirmationMaterialDialogBuilder(getContext())
                    .title("Warning!")
                    .content("Freeway Not Initialized!\nWould you try to initialize again?")
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            setWorking(false);
                            ChatApp.getApp().freewayInitialize();
                        }
                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            execute();
                        }
                    }).cancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            setWorking(false);
                        }
                    }).build().show();
        } else if (ChatApp.getApp().freewayInitialized == 0) {
            // Re-posts itself every 1000 ms while the state is 0; once the state has any other
            // value, the request goes out directly through execute().
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(ChatApp.getApp().freewayInitialized != 0) {
                        execute();
                    } else {
                        handler.postDelayed(this, 1000);
                    }
                }
            }, 1000);
        }
    }

    @Override
    public void execute() {
        Builders.Any.B request = Ion.with(getContext()).load(getUrl());
        request.setTimeout(10000);
        request.addQuery("token", getToken());
        // For example, currentPage 3 and pageSize 50 add page=3 and limit=50.
        request.addQuery("page", Integer.toString(currentPage));
        request.addQuery("limit", Integer.toString(pageSize));
        // Each filter value is sent through toString(), so an Integer 7 becomes "7"; a null value
        // would throw here.
        for(String key : getUrlQueries().keySet()) {
            request.addQuery(key, getUrlQueries().get(key).toString());
        }
        for(String key : getBodyParams().keySet()) {
            request.setBodyParameter(key, getBodyParams().get(key).toString());
        }
        // Also marks the feed busy when execute() is called directly instead of through
        // execute(callback).
        setWorking(true);
        setFuture(request.asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                // The callback sees the result first and decides success; only then does the page
                // advance, so a failed page is requested again on the next call.
                callback.onCompleted(e, result);
                if(callback.isSuccess()) {
                    currentPage++;
                }
                // Cleared only after the callback returns, so a getFeed call made from inside the
                // callback is dropped because the feed still counts as busy.
                setWorking(false);
            }
        }));
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Takes effect on the next request; an in-flight request keeps the page it was sent with.
     */
    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
