/*
 * An eligibility checker whose poll task reports NOT_ELIGIBLE with no error codes each time it
 * runs. The constructor builds one DummyVerificationTask, createPollTask returns that same
 * instance on every call, and shutdown does nothing.
 */
package com.meltario.freewaysdk.android;

import android.os.Handler;

public class DummyEligibilityVerifier extends EligibilityChecker {
    private final String name = "DummyEligibilityVerifier";

    private Runnable task;

    protected DummyEligibilityVerifier(Handler handler, ListenerRegistry
            listenerRegistry, boolean connectivityGated) {
        super(handler, listenerRegistry, connectivityGated);
        task = new DummyVerificationTask(
                this);
    }

    @Override
    protected Runnable createPollTask() {
        return task;
    }

    @Override
    protected void onShutdown() {

    }

    @Override
    protected String getLogTag() {
        return name;
    }

}
