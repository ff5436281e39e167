/*
 * Callback given each connectivity broadcast together with its classified ConnectionType.
 */
package com.app.util;

import android.content.Intent;

public interface ConnectivityListener {
    void onConnectivityChanged(Intent received, ConnectionType type);
}
