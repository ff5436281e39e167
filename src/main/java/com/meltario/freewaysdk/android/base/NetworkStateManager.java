/*
 * Receives connectivity broadcasts and notifies registered listeners with a fresh NetworkState.
 * Each broadcast cancels the pending notification and schedules a new NetworkChangeTask three
 * seconds later on a one-thread scheduler, so a burst yields one update. That task posts a
 * ListenerNotifier to the main looper, which calls getCurrentStatus and then each listener. The
 * listener list and the forced-roaming flag are static and shared by all instances.
 */
package com.meltario.freewaysdk.android.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.app.context.ApplicationContextHolder;
import com.app.core.Component;
import com.app.core.ModuleRegistry;
import com.app.util.CommonUtils;
import com.meltario.freewaysdk.android.utils.Logger;
import com.meltario.freewaysdk.android.utils.ResponseMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class NetworkStateManager extends BroadcastReceiver implements Component {
    static final String TAG = ResponseMapper.getTag("");
    /**
     * Static, so listeners registered through any instance are notified on every instance's
     * broadcasts; it is iterated on the main thread.
     */
    static List listeners = new ArrayList();
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture refreshFuture;
    private PreferenceStore preferences;
    /**
     * When set, connected mobile networks report roaming regardless of the system flag; other
     * network types keep the system value.
     */
    private static boolean forceRoaming = false;

    public NetworkStateManager() {
    }

    /**
     * Returns null for a null context. Otherwise a connected network yields CONNECTED with its
     * real type, and anything else yields CONNECTING or NO_CONNECTION with type -4, which builds
     * no operator info.
     */
    public NetworkState getCurrentStatus(Context context) {
        NetworkState currentStatus = null;
        if(context != null) {
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if(networkInfo != null && networkInfo.isAvailable()) {
                if(networkInfo.isConnected()) {
                    Logger.debug(TAG, "");
                    NETWORK_STATES state = NETWORK_STATES.CONNECTED;
                    // Forced roaming only applies to mobile networks
                    if(forceRoaming && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        // The flag is set on the shared CONNECTED constant; NetworkState copies it
                        // at construction, so each snapshot keeps the value read here.
                        state.setRoaming(forceRoaming);
                    } else {
                        state.setRoaming(networkInfo.isRoaming());
                    }

                    currentStatus = new NetworkState(this, state, networkInfo.getType());
                } else if(networkInfo.isConnectedOrConnecting()) {
                    Logger.debug(TAG, "");
                    currentStatus = new NetworkState(this, NETWORK_STATES.CONNECTING, -4);
                } else {
                    Logger.debug(TAG, "");
                    currentStatus = new NetworkState(this, NETWORK_STATES.NO_CONNECTION, -4);
                }
            } else {
                // No active network, or one reported as unavailable.
                Logger.debug(TAG, "");
                currentStatus = new NetworkState(this, NETWORK_STATES.NO_CONNECTION, -4);
            }
        }

        return currentStatus;
    }

    public void init() {
        this.preferences = ModuleRegistry.getComponent(PreferenceStore.class);
    }

    public void onReceive(Context context, Intent intent) {
        if(context != null) {
            CommonUtils.logIntent(intent);
            // Cancelling before rescheduling restarts the three-second delay on each broadcast;
            // for example, broadcasts at 0 s and 2 s produce one notification at 5 s.
            if(this.refreshFuture != null) {
                this.refreshFuture.cancel(true);
            }

            // Debounce bursts of connectivity broadcasts
            this.refreshFuture = this.executor.schedule(new NetworkChangeTask(this, intent), 3L, TimeUnit.SECONDS);
        }
    }

    /**
     * Duplicates are skipped, so a listener is called at most once per update.
     */
    public void registerListener(NetworkChangeListener listener) {
        if(!listeners.contains(listener)) {
            listeners.add(listener);
        }

    }

    /**
     * Updates the static flag. When updateState is false it also simulates a broadcast with an
     * empty Intent, so listeners receive a state reflecting the new flag after the debounce delay.
     */
    public void setForceRoaming(Context context, boolean roaming, boolean updateState) {
        forceRoaming = roaming;
        if(!updateState) {
            this.onReceive(context, new Intent());
        }

    }

    /**
     * After this the executor rejects new schedules in onReceive, so broadcasts must stop reaching
     * this receiver first.
     */
    public void shutdown() {
        this.executor.shutdownNow();
    }

    public void unregisterListener(NetworkChangeListener listener) {
        if(listeners.contains(listener)) {
            listeners.remove(listener);
        }

    }

    /**
     * Only CONNECTED has its roaming flag written, and it is rewritten on each connected status
     * read.
     */
    public enum NETWORK_STATES {
        NO_CONNECTION,
        CONNECTED,
        CONNECTING,
        NOT_CONNECTED;

        boolean roaming = false;

        private NETWORK_STATES() {
        }

        public boolean isRoaming() {
            return this.roaming;
        }

        public void setRoaming(boolean roaming) {
            this.roaming = roaming;
        }
    }

    public interface NetworkChangeListener {
        void onNetworkUpdate(Intent intent, NetworkState state);
    }

    /**
     * Snapshot of one status read; equality compares type, state, operator info and roaming, but
     * not the manager.
     */
    public static class NetworkState {
        private final boolean roaming;
        private final NETWORK_STATES networkState;
        private final int networkType;
        final NetworkStateManager manager;
        private final OperatorInfo operatorInfo;

        public NetworkState(NetworkStateManager manager, NETWORK_STATES state, int networkType) {
            this.manager = manager;
            this.networkState = state;
            this.networkType = networkType;
            // Copied now, so later writes to the shared enum flag do not alter this snapshot.
            this.roaming = state.isRoaming();
            if(this.networkType == ConnectivityManager.TYPE_MOBILE) {
                int[] operatorInfoValues = ResponseMapper.getOperatorCodes(ApplicationContextHolder.getContext());
                int[] simInfoValues = ResponseMapper.getSimCodes(ApplicationContextHolder.getContext());
                // Operator info needs both code arrays present and non-empty; element 0 is passed
                // as the MCC and element 1 as the MNC. Otherwise it stays null and an error is
                // logged.
                if(operatorInfoValues != null && operatorInfoValues.length > 0 && simInfoValues != null && simInfoValues.length > 0) {
                    this.operatorInfo = new OperatorInfo(this, operatorInfoValues[0], operatorInfoValues[1], simInfoValues[0], simInfoValues[1], state.isRoaming());
                } else {
                    this.operatorInfo = null;
                    Logger.error(NetworkStateManager.TAG, "");
                }
            } else {
                this.operatorInfo = null;
            }

        }

        public boolean equals(Object o) {
            boolean result = true;
            if(this != o) {
                if(o != null && o instanceof NetworkState) {
                    NetworkState other = (NetworkState)o;
                    // operatorInfo is compared null-safely: two nulls match, while one null
                    // against a value does not.
                    if(this.networkType != other.networkType || this.networkState != other.networkState || (this.operatorInfo == null ? other.operatorInfo != null : !this.operatorInfo.equals(other.operatorInfo)) || this.roaming != other.roaming) {
                        result = false;
                    }
                } else {
                    result = false;
                }
            }

            return result;
        }

        public NETWORK_STATES getNetworkState() {
            return this.networkState;
        }

        public int getNetworkType() {
            return this.networkType;
        }

        public OperatorInfo getOperatorInfo() {
            return this.operatorInfo;
        }

        public boolean isRoaming() {
            return this.roaming;
        }
    }
}
