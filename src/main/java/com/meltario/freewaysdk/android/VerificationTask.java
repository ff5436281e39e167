package com.meltario.freewaysdk.android;

class VerificationTask implements VerificationCallback {
    final EligibilityManager manager;
    final String token;

    VerificationTask(EligibilityManager manager,
                            String token) {
        this.manager = manager;
        this.token = token;
    }

    @Override
    public void onComplete() {
        EligibilityManager.verifyToken(this.manager, this.token);
    }
}
