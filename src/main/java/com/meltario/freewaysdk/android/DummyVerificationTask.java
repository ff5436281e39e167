/*
 * A Runnable that, each time it runs, reports NOT_ELIGIBLE with an empty error-code array through
 * its verifier's updateStatus.
 */
package com.meltario.freewaysdk.android;

class DummyVerificationTask implements Runnable {
    final DummyEligibilityVerifier verifier;

    DummyVerificationTask(DummyEligibilityVerifier verifier) {
        this.verifier = verifier;
    }

    @Override
    public void run() {
        verifier.updateStatus(EligibilityStatus.NOT_ELIGIBLE, new
                ErrorCode[0]);
    }
}
