package com.meltario.freewaysdk.android;

import com.meltario.freewaysdk.android.base.PreferenceKey;

class VerificationTask2 implements Runnable {
    final ServerEligibilityChecker owner;

    VerificationTask2(ServerEligibilityChecker owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (!Thread.interrupted()) {
            owner.parseResponse(owner.tokenStore.getString(PreferenceKey.AUTH_TOKEN));
        }
    }
}
