/*
 * Poll task for WebEligibilityVerifier. It reads the stored auth token, runs checkEligibility, and
 * runs verifyEligibility only when that returns true. The thread's interrupt status is tested
 * before each network step, so an interrupt stops the poll early.
 */
package com.meltario.freewaysdk.android;

import com.meltario.freewaysdk.android.base.PreferenceKey;

class VerificationCheckTask implements Runnable {
    final WebEligibilityVerifier owner;

    VerificationCheckTask(WebEligibilityVerifier owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (!Thread.interrupted()) {
            String token = this.owner.tokenStore.getString(
                    PreferenceKey.AUTH_TOKEN);
            if (this.owner.checkEligibility(token) &&
                    !Thread.interrupted()) {
                this.owner.verifyEligibility(token);
            }
        }
    }
}
