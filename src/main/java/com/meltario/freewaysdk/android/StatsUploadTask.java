/*
 * Uploads queued usage feeds in one request. run moves every feed from the UsageFeedStore's queue
 * into a local list under the store's lock. It then builds a JSON payload, grouped by usage key
 * under the stored auth token, and posts it through WebApi. When the upload does not succeed, the
 * feeds go back onto the store's queue for a later attempt. A missing token or an HTTP 401 also
 * triggers the StatsManager's eligibility reset.
 */
package com.meltario.freewaysdk.android;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import com.app.core.ModuleRegistry;
import com.app.http.Event;
import com.meltario.freewaysdk.android.base.PreferenceKey;
import com.meltario.freewaysdk.android.base.PreferenceStore;
import com.meltario.freewaysdk.android.utils.Logger;
import com.meltario.freewaysdk.android.web.WebApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class StatsUploadTask implements Runnable {
    final UsageFeedStore uploader;
    /**
     * Feeds taken for the current run; run empties it again before returning whenever it was
     * filled.
     */
    private final List pendingFeeds;

    public StatsUploadTask(UsageFeedStore uploader) {
        this.uploader = uploader;
        this.pendingFeeds = new ArrayList();
    }

    /**
     * Produces {"dataUsage":{"usage":{token:[{key:[feed,...]},...]}}}. Keys are grouped
     * case-insensitively: the TreeSet admits a key the first time it appears, and for that key
     * every feed whose key matches ignoring case is added in list order. For example, keys
     * "a","B","A" give two groups, a:[feed1,feed3] and B:[feed2], each group named by the spelling
     * first seen.
     */
    private String buildPayload(String authToken)
            throws JSONException {
        JSONArray unique = new JSONArray();
        JSONObject usage = new JSONObject();
        JSONObject dataUsageObj = new JSONObject();
        JSONObject dataUsage = new JSONObject();
        Set<String> usageKeySet = new TreeSet(String.CASE_INSENSITIVE_ORDER);
        Iterator pendingFeedsIter = this.pendingFeeds.iterator();

        while (true) {
            while (pendingFeedsIter.hasNext()) {
                UsageFeed usageFeed = (UsageFeed) pendingFeedsIter.next();
                if (usageKeySet.add(usageFeed.usageKey)) {
                    JSONObject group = new JSONObject();
                    JSONArray usageFeeds = new JSONArray();
                    group.put(usageFeed.usageKey, usageFeeds);
                    unique.put(group);
                    Iterator innerPendingFeedsIter =
                            this.pendingFeeds.iterator();

                    while (innerPendingFeedsIter.hasNext()) {
                        UsageFeed feed =
                                (UsageFeed) innerPendingFeedsIter.next();
                        if (usageFeed.usageKey.equalsIgnoreCase(feed.usageKey)) {
                            usageFeeds.put(this.feedToJson(feed));
                        }
                    }
                }
            }

            usage.put(authToken, unique);
            dataUsageObj.put("usage", usage);
            dataUsage.put("dataUsage", dataUsageObj);
            return dataUsage.toString();
        }
    }

    /**
     * The feed's sessionId is written under "timestamp", next to the byte counts and the network
     * details from buildStatsInfo.
     */
    private JSONObject feedToJson(UsageFeed feed) throws JSONException {
        JSONObject usageFeed = new JSONObject();
        usageFeed.put("inBytes", feed.inBytes);
        usageFeed.put("outBytes", feed.outBytes);
        usageFeed.put("timestamp", feed.sessionId);
        JSONObject statsInfo = this.buildStatsInfo(feed);
        usageFeed.put("statsInfo", statsInfo);
        return usageFeed;
    }

    /**
     * Returns true only on HTTP 200. A missing stored token resets the eligibility check without
     * sending anything, and a 401 resets it after sending. Any other status, or an interrupt
     * during the call, returns false so that run requeues the feeds.
     */
    private boolean uploadPending() {
        try {
            String authToken = ModuleRegistry.getComponent(
                    PreferenceStore.class)
                    .getString(PreferenceKey.AUTH_TOKEN);
            if (authToken == null) {
                this.uploader.statsManager.resetEligibilityCheck();
                return false;
            } else {
                String payload = null;

                try {
                    payload = this.buildPayload(authToken);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Event response = WebApi.setUsageStats(payload);
                if (response.status == 200) {
                    return true;
                } else {
                    if (response.status == 401) {
                        this.uploader.statsManager.resetEligibilityCheck();
                    }
                    return false;
                }
            }
        } catch (InterruptedException e) {
            Logger.logError(e);
            return false;
        }
    }

    /**
     * WiFi feeds report only the type WLAN. Every other feed reports WWAN with the operator codes
     * as decimal strings and, when roaming, a roamingInfo object.
     */
    private JSONObject buildStatsInfo(UsageFeed feed)
            throws JSONException {
        JSONObject statsInfo = new JSONObject();
        if (feed.type == StatsManager.STAT_TYPE.WIFI) {
            statsInfo.put("type", "WLAN");
        } else {
            statsInfo.put("type", "WWAN");
            statsInfo.put("",
                    Integer.toString(feed.operatorMcc));
            statsInfo.put("",
                    Integer.toString(feed.operatorMnc));
            JSONObject roamingInfo = this.buildRoamingInfo(feed);
            if (roamingInfo != null) {
                statsInfo.put("roamingInfo",
                        roamingInfo);
            }
        }

        return statsInfo;
    }

    /**
     * Returns null for a feed that is not roaming, which tells buildStatsInfo to leave roamingInfo
     * out; the roaming codes are stored as numbers, unlike the operator codes.
     */
    private JSONObject buildRoamingInfo(UsageFeed feed)
            throws JSONException {
        JSONObject roamingInfo = null;
        if (feed.roaming) {
            roamingInfo = new JSONObject();
            roamingInfo.put("isRoaming", true);
            roamingInfo.put("",
                    feed.roamingMcc);
            roamingInfo.put("",
                    feed.roamingMnc);
        }

        return roamingInfo;
    }

    /**
     * Taking the whole queue under the lock lets new feeds be added while the network call runs.
     * For example, with 3 feeds queued, all 3 move here; if the upload gets a 500 they are
     * appended back after any feeds added in the meantime.
     */
    @Override
    public void run() {
        synchronized (this.uploader.lock) {
            this.pendingFeeds.addAll(this.uploader.pendingFeeds);
            this.uploader.pendingFeeds.clear();
        }

        if (!this.pendingFeeds.isEmpty()) {
            if (!this.uploadPending()) {
                Logger.log(UsageFeedStore.logTag,
                        "");
                this.uploader.pendingFeeds.addAll(this.pendingFeeds);
                this.pendingFeeds.clear();
            } else {
                this.pendingFeeds.clear();
            }

        }
    }

}
