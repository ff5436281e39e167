package com.meltario.freewaysdk.android.base;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

class NetworkChangeTask implements Runnable {
    final NetworkStateManager manager;
    Intent intent;

    NetworkChangeTask(NetworkStateManager manager, Intent intent) {
        this.manager = manager;
        this.intent = intent;
    }

    public void run() {
        Handler mainHander = new Handler(Looper.getMainLooper());
        mainHander.post(new ListenerNotifier(this));
    }
}
