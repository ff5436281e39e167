/*
 * Carries one eligibility result, captured when EligibilityChecker.updateStatus posts it, to that
 * checker's callback.
 */
package com.meltario.freewaysdk.android;

class CallbackNotifier implements Runnable {
    final ErrorCode[] errorCodes;

    final EligibilityChecker checker;

    final EligibilityStatus status;

    CallbackNotifier(EligibilityChecker checker, EligibilityStatus status, ErrorCode[] errorCodes) {
        this.errorCodes = errorCodes;
        this.checker = checker;
        this.status = status;
    }

    @Override
    public void run() {
        // The callback is read when this runs, so one removed after posting receives nothing.
        if (this.checker.callback != null) {
            this.checker.callback.onEligibilityResult(status, errorCodes);
        }
    }
}
