package com.meltario.freewaysdk.android;

class CallbackNotifier implements Runnable {
    final ErrorCode[] errorCodes;

    final EligibilityChecker checker;

    CallbackNotifier(EligibilityChecker checker, ErrorCode[] errorCodes) {
        this.errorCodes = errorCodes;
        this.checker = checker;
    }

    @Override
    public void run() {
        if (this.checker.callback != null) {
            this.checker.callback.onEligibilityResult(checker.status, errorCodes);
        }
    }
}
