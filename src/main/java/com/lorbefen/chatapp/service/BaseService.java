/*
 * Holds what the app's HTTP calls share: context, URL, token, query, body and multipart maps, the
 * pending Future and a busy flag. It sends one request through Ion. execute(callback) stores the
 * callback and, depending on the app's freeway state, sends at once, asks through a dialog, or
 * polls every second on a main-thread handler. execute() builds the request from the maps and
 * hands Ion's (exception, body) result straight to the stored callback. The busy flag is set in
 * execute(), but nothing in this class clears it; setWorking(false) must run before another
 * execute(callback) is accepted.
 */
package com.lorbefen.chatapp.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lorbefen.chatapp.ChatApp;
import com.lorbefen.chatapp.base.ConfirmationMaterialDialogBuilder;
import com.lorbefen.chatapp.base.CustomFutureCallBack;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseService {

    public Context context;

    private String token;
    private String url;

    /**
     * Read by execute(callback) to drop calls while a request is marked busy.
     */
    private boolean working;

    /**
     * Kept so cancel() can abort the request that is in flight.
     */
    private Future<String> future;
    private Map<String, Object> urlQueries;
    private Map<String, Object> bodyParams;
    private Map<String,File> multipart;

    public CustomFutureCallBack callback;

    /**
     * Bound to the main looper, so posted polls, and the execute() calls they make, run on the UI
     * thread.
     */
    public Handler handler;

    public BaseService(Context context, String url, String token) {
        this.context = context;
        this.url = url;
        this.token = token;
        this.working = false;
        this.urlQueries = new HashMap<String, Object>();
        this.bodyParams = new HashMap<String, Object>();
        this.multipart = new HashMap<String,File>();
        this.handler = new Handler(Looper.getMainLooper());
    }

    public void cancel() {
        // future is null until the first request has been sent, so cancelling before that does
        // nothing.
        if(future != null)
            future.cancel(true);
    }

    /**
     * Unlike the feed version, this does not set the busy flag itself. Calls made while the dialog
     * is showing or a poll is waiting are therefore not dropped, and each call adds its own poll.
     */
    public void execute(CustomFutureCallBack callback) {
        if(isWorking()) {
            return;
        }
        this.callback = callback;

        if (!ChatApp.getApp().freewayUse) {
            execute();
        } else if (ChatApp.getApp().freewayInitialized == 1) {
            execute();
        } else if (ChatApp.getApp().freewayInitialized == -1) {
            // Answering yes starts initialization but sends nothing, so the caller must call
            // again; answering no sends the request anyway.
            new ConfirmationMaterialDialogBuilder(getContext())
                    .title("Warning!")
                    .content("Freeway Not Initialized!\nWould you try to initialize again?")
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            ChatApp.getApp().freewayInitialize();
                        }
                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            execute();
                        }
                    }).build().show();
        } else if (ChatApp.getApp().freewayInitialized == 0) {
            // Checks the state every 1000 ms and sends directly once it is no longer 0.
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

    public void execute() {
        Builders.Any.B request = Ion.with(context).load(getUrl());
        request.setTimeout(10000);
        // A null token leaves the token parameter out instead of sending it.
        if(getToken() != null)
            request.addQuery("token", getToken());
        for(String key : getUrlQueries().keySet()) {
            request.addQuery(key, getUrlQueries().get(key).toString());
        }
        for(String key : getBodyParams().keySet()) {
            request.setBodyParameter(key, getBodyParams().get(key).toString());
        }
        // Each entry attaches one file under its key.
        for(String key : getMultipart().keySet()) {
            request.setMultipartFile(key, getMultipart().get(key));
        }
        setWorking(true);

        // Ion delivers the result straight to the stored callback; nothing here runs after it.
        setFuture(request.asString()
                .setCallback(callback));
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isWorking() {
        return working;
    }

    public void setWorking(boolean working) {
        this.working = working;
    }

    public Map<String, Object> getUrlQueries() {
        return urlQueries;
    }

    public void setUrlQueries(Map<String, Object> urlQueries) {
        this.urlQueries = urlQueries;
    }

    public Map<String, Object> getBodyParams() {
        return bodyParams;
    }

    public void setBodyParams(Map<String, Object> bodyParams) {
        this.bodyParams = bodyParams;
    }

    public Future getFuture() {
        return future;
    }

    public void setFuture(Future future) {
        this.future = future;
    }

    public Map<String, File> getMultipart() {
        return multipart;
    }

    public void setMultipart(Map<String, File> multipart) {
        this.multipart = multipart;
    }
}
