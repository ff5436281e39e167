/*
 * Broadcast receiver that logs each connectivity Intent, classifies it as a ConnectionType and
 * hands the Intent and type to its listeners. A broadcast flagged with no connectivity becomes
 * NO_CONNECTION without querying the system; otherwise NetworkUtils inspects the active network.
 */
package com.app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

class ConnectivityReceiver extends BroadcastReceiver {

    private final List<ConnectivityListener> listeners;

    public ConnectivityReceiver() {
        listeners = new LinkedList<ConnectivityListener>();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        CommonUtils.logIntent(intent);
        // connectivity manager has sent false if we have connection, otherwise true
        final ConnectionType connectionType = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false) ?
                ConnectionType.NO_CONNECTION : NetworkUtils.getConnectionType(context);

        // Every listener gets the same Intent and type, in insertion order.
        Iterator<ConnectivityListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onConnectivityChanged(intent, connectionType);
        }
    }
}
