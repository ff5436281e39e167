/*
 * Polls eligibility on a one-thread scheduler and posts each result through the Handler to the
 * registered callback. A subclass supplies the repeating task from createPollTask and reports
 * outcomes through updateStatus, or through handleResponse for failed replies. The checker adds
 * itself to the ListenerRegistry when built; that registry's onComplete call restarts polling,
 * while a 401 reply pauses polling and calls notifyListener(null) without posting a result. status
 * is volatile so a value written on the poll thread is seen by getStatus on other threads. destroy
 * ends the object's use: it shuts the scheduler down for good and clears the registry and
 * callback.
 */
package com.meltario.freewaysdk.android;

import android.os.Handler;

import com.app.context.ApplicationContextHolder;
import com.app.core.ModuleRegistry;
import com.app.http.ErrorType;
import com.app.http.Event;
import com.app.http.EventType;
import com.meltario.freewaysdk.android.base.ConfigProvider;
import com.meltario.freewaysdk.android.base.NetworkStateManager;
import com.meltario.freewaysdk.android.base.PreferenceStore;
import com.meltario.freewaysdk.android.utils.Logger;
import com.meltario.freewaysdk.android.utils.ResponseMapper;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Common functionality for periodically checking eligibility and posting the result to a callback.
 */
public abstract class EligibilityChecker implements VerificationCallback {
    private static final String logTag = ResponseMapper.decode("");

    private int poolSize = 1;

    protected PreferenceStore tokenStore;

    EligibilityCallback callback;

    volatile EligibilityStatus status;

    private ScheduledFuture pollFuture;

    private boolean connectivityGated;

    private final Handler handler;

    protected ListenerRegistry registry;

    private NetworkStateManager networkStateManager;

    private ScheduledThreadPoolExecutor scheduler;

    protected EligibilityChecker(Handler handler, ListenerRegistry registry, boolean connectivityGated) {
        this.tokenStore = ModuleRegistry.getComponent(PreferenceStore.class);
        this.status = EligibilityStatus.NOT_ELIGIBLE;
        this.networkStateManager = ModuleRegistry.getComponent(NetworkStateManager.class);
        this.scheduler = new ScheduledThreadPoolExecutor(poolSize);
        this.handler = handler;
        this.registry = registry;
        this.registry.addListener(this);
        this.connectivityGated = connectivityGated;
    }

    /**
     * Stops the current polling task, then starts a new one.
     */
    private void reschedule() {
        stopPolling();
        startPolling();
    }

    private void startPolling() {
        // Initial delay 0 runs a check at once, then one every configured interval in seconds;
        // with 60, checks run at 0, 60 and 120 s, and each restart begins again at 0.
        pollFuture = scheduler.scheduleAtFixedRate(createPollTask(), 0, ConfigProvider.getEligibilityCheckInterval(), TimeUnit.SECONDS);
    }

    private void stopPolling() {
        if (pollFuture != null) {
            // cancel(true) interrupts a check in progress, which the poll task notices through
            // Thread.interrupted; the future is cleared only when cancel reports success,
            // otherwise a later stop calls cancel again.
            if (pollFuture.cancel(true)) {
                pollFuture = null;
            }
        }
    }

    /**
     * Task that is run periodically to check eligibility.
     * @return Task to be executed.
     */
    protected abstract Runnable createPollTask();

    /**
     * Codes are tested in order: 401 pauses polling and notifies the registry with null, 403 posts
     * NOT_ELIGIBLE with no codes, an ERROR event posts VERIFICATION_ERROR with UNKNOWN, and any
     * other reply, such as a 500 of another type, gets its code from ResponseMapper, so its data
     * must be an ErrorType or null for the cast.
     */
    protected final synchronized void handleResponse(Event response) {
        if (response.status == 401) {
            pausePolling();
            registry.notifyListener(null);
        } else if (response.status == 403) {
            updateStatus(EligibilityStatus.NOT_ELIGIBLE);
        } else if (response.type == EventType.ERROR) {
            updateStatus(EligibilityStatus.VERIFICATION_ERROR, ErrorCode.UNKNOWN);
        } else {
            // Map the HTTP status and error data to an error code.
            updateStatus(EligibilityStatus.VERIFICATION_ERROR, ResponseMapper.mapErrorCode(response.status, (ErrorType) response.data));
        }
    }

    /**
     * The passed error codes are posted even when gating replaces the status with ELIGIBLE; the
     * notifier captures the stored status, so a later update cannot change a result already queued
     * on the Handler.
     */
    protected final void updateStatus(EligibilityStatus status, ErrorCode... errorCodes) {
        // When gated on connectivity, a connected network counts as eligible.
        if (connectivityGated && networkStateManager.getCurrentStatus(ApplicationContextHolder.getContext()).getNetworkState() == NetworkStateManager.NETWORK_STATES.CONNECTED) {
            this.status = EligibilityStatus.ELIGIBLE;
        } else {
            this.status = status;
        }

        this.handler.post(new CallbackNotifier(this, this.status, errorCodes));
    }

    /**
     * Set callback for eligibility checking results.
     * @param callback Callback to receive result.
     */
    public void setCallback(EligibilityCallback callback) {
        this.callback = callback;
    }

    /**
     * Update connectivity gating flag.
     * @param connectivityGated Whether a connected network counts as eligible.
     */
    protected void setConnectivityGated(boolean connectivityGated) {
        this.connectivityGated = connectivityGated;
        // Posts at once: ELIGIBLE if gating is on and the network is connected, otherwise
        // NOT_ELIGIBLE, whatever the last check reported.
        updateStatus(EligibilityStatus.NOT_ELIGIBLE);
    }

    protected abstract void onShutdown();

    /**
     * Remove callback for eligibility.
     * @param callback Callback for which to remove.
     */
    public void removeCallback(EligibilityCallback callback) {
        // Only the instance currently set is cleared, so removing an older callback leaves a newer
        // one in place.
        if (this.callback == callback) {
            this.callback = null;
        }
    }

    protected abstract String getLogTag();

    @Override
    public void onComplete() {
        Logger.log(logTag, "", getLogTag());

        restart();
    }

    protected EligibilityStatus getStatus() {
        return this.status;
    }

    protected final void destroy() {
        // Polling stops first, then listeners and the callback are dropped; after shutdownNow the
        // scheduler accepts no new schedule, so polling cannot be restarted.
        pausePolling();

        //listeners
        this.registry.removeListener(this);
        this.registry = null;
        this.callback = null;

        //scheduler
        this.scheduler.shutdownNow();

        onShutdown();
    }

    protected void restart() {
        reschedule();
    }

    protected void pausePolling() {
        stopPolling();
    }
}
