/*
 * Runs on NetworkStateManager's scheduler after the debounce delay and moves listener notification
 * to the main thread by posting a ListenerNotifier.
 */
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
        new Handler(Looper.getMainLooper()).post(new ListenerNotifier(this));
    }
}
