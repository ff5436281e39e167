/*
 * Runs on the main thread after NetworkChangeTask posts it. It reads the current network state
 * once and passes that same state, with the triggering intent, to every listener registered on
 * NetworkStateManager, in registration order.
 */
package com.meltario.freewaysdk.android.base;

import com.app.context.ApplicationContextHolder;

import java.util.Iterator;

class ListenerNotifier implements Runnable {
    final NetworkChangeTask task;

    ListenerNotifier(NetworkChangeTask task) {
        this.task = task;
    }

    public void run() {
        NetworkStateManager.NetworkState state = this.task.manager.getCurrentStatus(ApplicationContextHolder.getContext());
        if(!NetworkStateManager.listeners.isEmpty()) {
            Iterator iterator = NetworkStateManager.listeners.iterator();

            while(iterator.hasNext()) {
                NetworkStateManager.NetworkChangeListener listener = (NetworkStateManager.NetworkChangeListener)iterator.next();
                listener.onNetworkUpdate(this.task.intent, state);
            }
        }

    }
}
