/*
 * An eligibility checker that polls the web API in two steps through one reusable
 * VerificationCheckTask. checkEligibility sends the token with setManifest and returns true only
 * when the reply body has a particular key, meaning the verify step should follow; otherwise it
 * settles the status itself. verifyEligibility sends the token with verifyManifest and sets
 * ELIGIBLE or NOT_ELIGIBLE from the body. Failed or bodiless replies are passed to handleResponse.
 */
package com.meltario.freewaysdk.android;

import android.os.Handler;

import com.app.http.Event;
import com.app.http.EventType;
import com.meltario.freewaysdk.android.utils.ResponseMapper;
import com.meltario.freewaysdk.android.web.WebApi;

import org.json.JSONObject;

class WebEligibilityVerifier extends EligibilityChecker {
    private static final String verifierName = ResponseMapper.decode(
            "");

    private final Runnable verificationTask = new VerificationCheckTask(this);

    public WebEligibilityVerifier(Handler handler,
                                  ListenerRegistry listenerRegistry,
                                  boolean connectivityGated) {
        super(handler, listenerRegistry, connectivityGated);
    }

    @Override
    protected Runnable createPollTask() {
        return this.verificationTask;
    }

    @Override
    protected void onShutdown() {
    }

    /**
     * Returns true only in the first key check's case, which signals VerificationCheckTask to go
     * on to verifyEligibility. Every other path returns false after updating the status or
     * handling the response. On interrupt, the thread's interrupt flag is set again for the
     * caller.
     */
    boolean checkEligibility(String authToken) {
        try {
            Event response = WebApi.setManifest(authToken);
            // A successful reply is expected to carry a JSONObject body, since the checks below
            // cast it.
            if (response.type == EventType.SUCCESS &&
                    response.response.body != null) {
                if (((JSONObject) response.response.body).has(
                        ResponseMapper.decode(""))) {
                    return true;
                }

                // When the first key is absent, a second key chooses between ELIGIBLE and
                // VERIFICATION_ERROR without another request.
                if (((JSONObject) response.response.body).has(
                        ResponseMapper.decode(""))) {
                    this.updateStatus(EligibilityStatus.ELIGIBLE,
                            new ErrorCode[0]);
                } else {
                    this.updateStatus(
                            EligibilityStatus.VERIFICATION_ERROR,
                            new ErrorCode[0]);
                }
            } else {
                this.handleResponse(response);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }

        return false;
    }

    /**
     * Every path ends in a status update or handleResponse, except an interrupt, which only prints
     * the trace and restores the thread's interrupt flag.
     */
    void verifyEligibility(String authToken) {
        try {
            Event response = WebApi.verifyManifest(authToken);
            if (response.type == EventType.SUCCESS &&
                    response.response.body != null) {
                if (((JSONObject) response.response.body).has(
                        ResponseMapper.decode(""))) {
                    this.updateStatus(EligibilityStatus.ELIGIBLE,
                            new ErrorCode[0]);
                } else {
                    this.updateStatus(EligibilityStatus.NOT_ELIGIBLE,
                            new ErrorCode[0]);
                }
            } else {
                this.handleResponse(response);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }

    }

    @Override
    protected String getLogTag() {
        return verifierName;
    }
}
