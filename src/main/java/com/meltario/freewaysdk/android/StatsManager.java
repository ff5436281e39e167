/*
 * Collects data-usage feeds from native code and hands them to a UsageFeedStore for upload. Work
 * is queued on a private HandlerThread, whose messages are handled by StatsMessageHandler. start
 * registers for network changes and sends START_STATS_COLLECTION. flushStats asks native code to
 * fill pendingFeeds through the addFeed callback, passes any feeds on, and can reschedule itself
 * after intervalSeconds. Each network change is pushed to native code as a WiFi or WWAN type plus
 * operator and SIM codes.
 */
package com.meltario.freewaysdk.android;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.app.core.Component;
import com.app.core.ModuleRegistry;
import com.meltario.freewaysdk.android.base.ConfigProvider;
import com.meltario.freewaysdk.android.base.NetworkStateManager;
import com.meltario.freewaysdk.android.base.NetworkStateManager.NetworkChangeListener;
import com.meltario.freewaysdk.android.base.NetworkStateManager.NetworkState;
import com.meltario.freewaysdk.android.base.OperatorInfo;
import com.meltario.freewaysdk.android.base.ServiceCommand;
import com.meltario.freewaysdk.android.utils.Logger;
import com.meltario.freewaysdk.android.utils.ResponseMapper;

import java.util.ArrayList;
import java.util.List;

public class StatsManager implements Component, NetworkChangeListener {
    private static final String logTag;
    private Context context;
    /**
     * Delay between scheduled collections in seconds; it is read from ConfigProvider on each start
     * and multiplied by 1000 when a collection is scheduled.
     */
    private int intervalSeconds;
    private NetworkState networkState;
    private NetworkStateManager networkStateManager;
    private Handler handler;
    private EligibilityManager eligibilityManager;
    /**
     * This class only reads the flag; it stays false until another class in the package sets it.
     */
    boolean started;
    private HandlerThread workerThread;
    /**
     * Receives every message sent to handler, so message handling runs on the worker thread rather
     * than the caller's.
     */
    private Handler.Callback messageCallback = new StatsMessageHandler(
            this);
    /**
     * Messages carry a ServiceCommand ordinal as their what code, and this array lets an ordinal
     * be indexed back to its command.
     */
    static final ServiceCommand[] messageTypes = ServiceCommand
            .values();
    /**
     * Holds the UsageFeed objects from one collection: addFeed appends to it and each flush clears
     * it first.
     */
    List pendingFeeds = new ArrayList();
    /**
     * Shared by every feed of one collection; flushStats nulls it so that addFeed creates a fresh
     * id for the first feed of the next collection.
     */
    String sessionId = ResponseMapper.createSessionId();
    final UsageFeedStore uploader;

    public StatsManager(Context context) {
        this.context = context;
        // The thread is started before its Looper is requested, because getLooper on a
        // HandlerThread that has not started returns null.
        this.workerThread = new HandlerThread("Stats Uploader Thread");
        this.workerThread.start();
        this.handler = new Handler(this.workerThread.getLooper(),
                this.messageCallback);
        this.uploader = new UsageFeedStore(context, this);
    }

    /**
     * Any network type other than TYPE_WIFI counts as WWAN. When operator info is absent, all four
     * codes are sent as 0. The operator's codes go into the mcc and mnc slots, and the SIM's codes
     * go into the roaming slots.
     */
    private void updateNetworkState(NetworkState networkState) {
        this.networkState = networkState;
        int mcc = 0;
        int mnc = 0;
        int roamingMcc = 0;
        int roamingMnc = 0;
        OperatorInfo operatorInfo = this.networkState.getOperatorInfo();
        STAT_TYPE type = this.networkState.getNetworkType() == ConnectivityManager.TYPE_WIFI ?
                STAT_TYPE.WIFI :
                STAT_TYPE.WWAN;
        if (operatorInfo != null) {
            mcc = operatorInfo.operatorMcc;
            mnc = operatorInfo.operatorMnc;
            roamingMcc = operatorInfo.simMcc;
            roamingMnc = operatorInfo.simMnc;
        }
        setNetworkStateNative(type, this.networkState.getNetworkState()
                .isRoaming(), mcc, mnc, roamingMcc, roamingMnc);
    }

    // Called from native code while collecting feeds.
    private void addFeed(STAT_TYPE type,
                         long inBytes,
                         long outBytes,
                         boolean roaming,
                         String usageKey,
                         int operatorMcc,
                         int operatorMnc,
                         int roamingMcc,
                         int roamingMnc) {
        // A flush leaves the id null, so the first feed of a collection gets a new id and the
        // later feeds of that collection reuse it.
        if (this.sessionId == null) {
            this.sessionId = ResponseMapper.createSessionId();
        }

        UsageFeed feed = new UsageFeed(type, inBytes, outBytes,
                this.sessionId, roaming, operatorMcc, operatorMnc, roamingMcc,
                roamingMnc, usageKey);
        this.pendingFeeds.add(feed);
    }

    /**
     * Runs one collection cycle. The list and session id are cleared first, so only feeds added by
     * this collectNativeFeeds call reach the uploader, all under one new session id. An empty
     * result is only logged. With subscribe true, the next cycle is queued intervalSeconds later.
     */
    final void flushStats(boolean subscribe) {
        this.pendingFeeds.clear();
        this.sessionId = null;
        this.collectNativeFeeds();
        if (!this.pendingFeeds.isEmpty()) {
            this.uploader.addFeeds(this.pendingFeeds);
        } else {
            Logger.log(logTag,
                    "");
        }

        if (subscribe) {
            this.scheduleCollection();
        }

    }

    private native void collectNativeFeeds();

    /**
     * Removing any queued START_STATS_COLLECTION first keeps at most one delayed collection
     * pending. For example, an intervalSeconds of 300 gives a delay of 300000 ms.
     */
    private void scheduleCollection() {
        this.handler.removeMessages(
                ServiceCommand.START_STATS_COLLECTION.ordinal());
        this.handler.sendMessageDelayed(this.handler.obtainMessage(
                ServiceCommand.START_STATS_COLLECTION.ordinal()),
                this.intervalSeconds * 1000);
    }

    private native void setNetworkStateNative(STAT_TYPE type,
                                              boolean roaming,
                                              int operatorMcc,
                                              int operatorMnc,
                                              int roamingMcc,
                                              int roamingMnc);

    final native void startServiceNative(boolean subscribe);

    final native void stopServiceNative();

    /**
     * Acts only while started, passing a null callback to the eligibility manager's
     * notifyListener; when not started, the call does nothing.
     */
    public void resetEligibilityCheck() {
        if (this.started) {
            this.eligibilityManager.notifyListener(
                    null);
        }

    }

    /**
     * Stops network updates, drops any pending collection, and queues STOP_STATS_COLLECTION. arg1
     * is set to 1 to request a flush and otherwise stays 0, since obtainMessage returns a message
     * with arg1 at 0.
     */
    public void stop(boolean flushStats) {
        this.networkStateManager.unregisterListener(this);
        this.handler.removeMessages(
                ServiceCommand.START_STATS_COLLECTION.ordinal());
        Message message = this.handler.obtainMessage(
                ServiceCommand.STOP_STATS_COLLECTION.ordinal());
        if (flushStats) {
            message.arg1 = 1;
        }

        message.sendToTarget();
    }

    /**
     * Re-reads the interval and pushes the current network state before registering for changes.
     * Removing a queued STOP before sending START cancels a stop that has not been handled yet, so
     * a quick stop-then-start ends in the started state.
     */
    public void start() {
        this.intervalSeconds = ConfigProvider.getIntervalSeconds();
        this.updateNetworkState(
                this.networkStateManager.getCurrentStatus(this.context));
        this.networkStateManager.registerListener(this);
        this.handler.removeMessages(
                ServiceCommand.STOP_STATS_COLLECTION.ordinal());
        this.handler.sendEmptyMessage(
                ServiceCommand.START_STATS_COLLECTION.ordinal());
    }

    public boolean isStarted() {
        return this.started;
    }

    /**
     * Looks up collaborators from ModuleRegistry, which the constructor does not do, so init must
     * run before start, stop or resetEligibilityCheck use networkStateManager or
     * eligibilityManager.
     */
    @Override
    public void init() {
        this.networkStateManager = ModuleRegistry.getComponent(
                NetworkStateManager.class);
        this.networkState = this.networkStateManager.getCurrentStatus(
                this.context);
        this.eligibilityManager = ModuleRegistry.getComponent(
                EligibilityManager.class);
    }

    /**
     * Called for each network change while registered, between start and stop; the intent is
     * ignored and only the state is used.
     */
    @Override
    public void onNetworkUpdate(Intent intent, NetworkState state) {
        this.updateNetworkState(state);
    }

    static {
        logTag = ResponseMapper.decode("");
    }

    /**
     * Defines the network type.
     */
    public enum STAT_TYPE {
        /**
         * WiFi
         */
        WIFI,
        /**
         * Wireless wide area network
         */
        WWAN;
    }
}
