/*
 * Poll task for ServerEligibilityChecker: unless a cancel has interrupted the thread, it checks
 * eligibility with the stored auth token.
 */
package com.meltario.freewaysdk.android;

import com.meltario.freewaysdk.android.base.PreferenceKey;

class ServerEligibilityCheckTask implements Runnable {
    final ServerEligibilityChecker owner;

    ServerEligibilityCheckTask(ServerEligibilityChecker owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (!Thread.interrupted()) {
            owner.checkEligibility(owner.tokenStore.getString(PreferenceKey.AUTH_TOKEN));
        }
    }
}
