/*
 * Asks the server about eligibility on each poll, sending the stored auth token to
 * WebApi.checkEligibility. A readable success reply becomes ELIGIBLE or NOT_ELIGIBLE through
 * updateStatus, and any other reply goes to the base handleResponse. One
 * ServerEligibilityCheckTask instance is reused as the poll task across every restart.
 */
package com.meltario.freewaysdk.android;

import android.os.Handler;
import android.text.TextUtils;

import com.app.http.Event;
import com.app.http.EventType;
import com.meltario.freewaysdk.android.utils.Logger;
import com.meltario.freewaysdk.android.utils.ResponseMapper;
import com.meltario.freewaysdk.android.web.WebApi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks eligibility with the server using the stored auth token.
 */
public class ServerEligibilityChecker extends EligibilityChecker {

    private static final String logTag = ResponseMapper.decode("");

    private final Runnable verificationTask = new ServerEligibilityCheckTask(this);

    protected ServerEligibilityChecker(Handler handler,
                                       ListenerRegistry listenerRegistry,
                                       boolean connectivityGated) {
        super(handler, listenerRegistry, connectivityGated);
    }

    void checkEligibility(String authToken) {
        // A null or empty token pauses polling and notifies the registry with null, as a 401 reply
        // does, and posts no result.
        if (TextUtils.isEmpty(authToken)) {
            pausePolling();
            registry.notifyListener(null);
        } else {
            Event response = null;

            try {
                response = WebApi.checkEligibility(authToken);
                Logger.log(logTag, "", response.status);

                // A success without a body falls through to handleResponse; the body must be a
                // JSONObject for the cast.
                if (response.type == EventType.SUCCESS && response.response.body != null) {
                    JSONObject result = (JSONObject) response.response.body;
                    // We have response data.
                    if (result.getBoolean("isEligible")) {
                        updateStatus(EligibilityStatus.ELIGIBLE);
                    } else {
                        updateStatus(EligibilityStatus.NOT_ELIGIBLE);
                    }
                } else {
                    handleResponse(response);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Restores the interrupt flag so the cancellation stays visible to the thread; no
                // status is posted for this run.
                Thread.currentThread().interrupt();
            } catch (JSONException e) {
                e.printStackTrace();
                updateStatus(EligibilityStatus.VERIFICATION_ERROR, ErrorCode.UNKNOWN);
            }
        }
    }

    @Override
    protected Runnable createPollTask() {
        return verificationTask;
    }

    @Override
    protected void onShutdown() {
    }

    @Override
    protected String getLogTag() {
        return logTag;
    }
}
