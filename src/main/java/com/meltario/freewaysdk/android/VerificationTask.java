/*
 * A VerificationCallback that, on completion, passes its manager and the state string captured at
 * construction to EligibilityManager.verifySession.
 */
package com.meltario.freewaysdk.android;

class VerificationTask implements VerificationCallback {
    final EligibilityManager manager;
    final String state;

    VerificationTask(EligibilityManager manager,
                            String state) {
        this.manager = manager;
        this.state = state;
    }

    @Override
    public void onComplete() {
        EligibilityManager.verifySession(this.manager, this.state);
    }
}
