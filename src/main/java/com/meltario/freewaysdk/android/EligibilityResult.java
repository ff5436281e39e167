package com.meltario.freewaysdk.android;

class EligibilityResult {
    final String message;
    final ErrorCode errorCode;
    final boolean verified;
    final EligibilityManager manager;

    public EligibilityResult(EligibilityManager manager,
                                    ErrorCode errorCode) {
        this.manager = manager;
        this.message = null;
        this.errorCode = errorCode;
        this.verified = false;
    }

    public EligibilityResult(EligibilityManager manager,
                                    String message, boolean verified) {
        this.manager = manager;
        this.message = message;
        this.errorCode = ErrorCode.NONE;
        this.verified = verified;
    }
}
