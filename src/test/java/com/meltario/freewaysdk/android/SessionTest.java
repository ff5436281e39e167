package com.meltario.freewaysdk.android;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.app.context.ApplicationContextHolder;
import com.app.core.ModuleRegistry;
import com.meltario.freewaysdk.android.base.ConfigProvider;
import com.meltario.freewaysdk.android.base.DomainCacheManager;
import com.meltario.freewaysdk.android.base.PreferenceKey;
import com.meltario.freewaysdk.android.base.PreferenceStore;
import com.meltario.freewaysdk.android.base.SdkState;
import com.meltario.freewaysdk.android.base.SdkStateHolder;
import com.meltario.freewaysdk.android.base.ServiceCommand;
import com.meltario.freewaysdk.android.utils.ResponseMapper;
import com.meltario.freewaysdk.android.web.UrlBuilder;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import freewaystub.FreewayServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK's jobs through Session, over HTTPS to the Freeway stand-in. The SDK is process-wide, so
 * each test starts from a closed SDK and a fresh access token.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private static final String DEV_KEY = "dev-key";
    private static FreewayServer server;
    private static String host;

    private Application context;
    private final RecordingDelegate delegate = new RecordingDelegate();

    static class RecordingDelegate implements Delegate {
        final BlockingQueue<ErrorCode> started = new LinkedBlockingQueue<ErrorCode>();
        final BlockingQueue<ErrorCode> outcomes = new LinkedBlockingQueue<ErrorCode>();

        @Override
        public void beforeInitialization(ErrorCode errorCode) {
            started.add(errorCode);
        }

        @Override
        public void onInitializationComplete(ErrorCode errorCode) {
            outcomes.add(errorCode);
        }

        ErrorCode outcome() throws InterruptedException {
            return outcomes.poll(20, TimeUnit.SECONDS);
        }
    }

    @Before
    public void setUp() throws Exception {
        if (server == null) {
            server = new FreewayServer(DEV_KEY);
            host = server.start();
        }
        context = RuntimeEnvironment.getApplication();
        ApplicationContextHolder.setContext(context);
        await(() -> SdkStateHolder.getState() != SdkState.INITIALIZING);
        Session.close();
        UrlBuilder.setHost(host);
        ResponseMapper.setPendingReset(true);
    }

    @After
    public void tearDown() {
        Session.close();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true));
    }

    private void initialize(int networkType, Status expected) throws Exception {
        network(networkType);
        assertEquals(ErrorCode.NONE, Session.initialize(DEV_KEY, "private-key", delegate, context));
        assertEquals(ErrorCode.NONE, delegate.started.poll());
        assertEquals(ErrorCode.NONE, delegate.outcome());
        assertEquals(SdkState.INITIALIZED, SdkStateHolder.getState());
        assertEquals(expected, Session.getStatus());
    }

    private static String token() {
        return ModuleRegistry.getComponent(PreferenceStore.class).getString(PreferenceKey.AUTH_TOKEN);
    }

    /** The stand-in makes the token eligible; the verifier's next check sees it. */
    private static void makeEligible() throws InterruptedException {
        server.setEligible(token());
        ModuleRegistry.getComponent(EligibilityManager.class).sendEvent(ServiceCommand.START_VERIFIER);
        await(() -> Session.getStatus() == Status.ELIGIBLE_FOR_SPONSORSHIP);
    }

    @Test
    public void initializeReportsStartAndOutcomeAndFollowsTheNetwork() throws Exception {
        initialize(ConnectivityManager.TYPE_WIFI, Status.INELIGIBLE_WIFI);
        assertEquals("WLAN", server.getConnectionType(token()));
    }

    @Test
    public void initializeErrors() throws Exception {
        assertEquals(ErrorCode.INVALID_ARGUMENT, Session.initialize("", "private-key", delegate, context));
        assertEquals(ErrorCode.INVALID_ARGUMENT, Session.initialize(DEV_KEY, "private-key", null, context));

        network(-1);
        assertEquals(ErrorCode.DEVICE_OFFLINE, Session.initialize(DEV_KEY, "private-key", delegate, context));

        network(ConnectivityManager.TYPE_WIFI);
        assertEquals(ErrorCode.NONE, Session.initialize("refused-key", "private-key", delegate, context));
        assertEquals(ErrorCode.DEVKEY_INVALID, delegate.outcome());
        assertEquals(Status.INELIGIBLE_DEVKEY, Session.getStatus());
        assertEquals(SdkState.UNIITIALIZED, SdkStateHolder.getState());

        initialize(ConnectivityManager.TYPE_WIFI, Status.INELIGIBLE_WIFI);
        assertEquals(ErrorCode.INVALID_STATE, Session.initialize(DEV_KEY, "private-key", delegate, context));
    }

    @Test
    public void registeredCallbackHearsStatusChangesUntilUnregistered() throws Exception {
        final List<Status> heard = new ArrayList<Status>();
        StatusChangeCallback callback = new StatusChangeCallback() {
            @Override
            public void onStatusChange(Status newStatus) {
                heard.add(newStatus);
            }
        };
        assertEquals(ErrorCode.INVALID_STATE, Session.register(callback));

        initialize(ConnectivityManager.TYPE_WIFI, Status.INELIGIBLE_WIFI);
        assertEquals(ErrorCode.NONE, Session.register(callback));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Status.INELIGIBLE_WIFI, heard.get(heard.size() - 1));

        int count = heard.size();
        assertEquals(ErrorCode.NONE, Session.unregister(callback));
        network(-1);
        ModuleRegistry.getComponent(EligibilityManager.class).sendEvent(ServiceCommand.SET_NETWORK_INFO);
        await(() -> Session.getStatus() == Status.INELIGIBLE_NO_NETWORK);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(count, heard.size());
    }

    @Test
    public void eligibleTokenMakesBothVerifiersReportEligible() throws Exception {
        initialize(ConnectivityManager.TYPE_WIFI, Status.INELIGIBLE_WIFI);
        makeEligible();

        Session.close();
        ResponseMapper.setPendingReset(true);
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkOperator("310260");
        shadowOf(telephony).setSimOperator("310260");
        initialize(ConnectivityManager.TYPE_MOBILE, Status.INELIGIBLE_WWAN);
        assertEquals("WWAN", server.getConnectionType(token()));
        makeEligible();
    }

    @Test
    public void sponsoredSessionStartsAndStops() throws Exception {
        initialize(ConnectivityManager.TYPE_WIFI, Status.INELIGIBLE_WIFI);
        assertEquals(ErrorCode.INVALID_STATE, Session.stopSponsoredSession(false));
        assertEquals(ErrorCode.INELIGIBLE, Session.startSponsoredSession());

        makeEligible();
        final String token = token();
        assertEquals(ErrorCode.NONE, Session.startSponsoredSession());
        assertEquals(Status.SPONSORED, Session.getStatus());
        await(() -> "START".equals(server.getSessionState(token)));

        assertEquals(ErrorCode.NONE, Session.stopSponsoredSession(false));
        assertEquals(Status.ELIGIBLE_FOR_SPONSORSHIP, Session.getStatus());
        await(() -> "STOP".equals(server.getSessionState(token)));
    }

    @Test
    public void sponsoredIpsConfigParamsAndClose() throws Exception {
        String[] ips = {"127.0.0.1"};
        assertEquals(ErrorCode.INVALID_STATE, Session.setSponsoredIPs(ips));

        initialize(ConnectivityManager.TYPE_WIFI, Status.INELIGIBLE_WIFI);
        assertEquals(ErrorCode.NONE, Session.setSponsoredIPs(ips));
        ArrayList<BasicNameValuePair> settings = new ArrayList<BasicNameValuePair>();
        settings.add(new BasicNameValuePair("unknown", "true"));
        assertEquals(ErrorCode.INVALID_ARGUMENT, Session.setConfigParam(settings));

        assertEquals(ErrorCode.NONE, Session.close());
        assertEquals(Status.INELIGIBLE_UNKNOWN, Session.getStatus());
        assertEquals(ErrorCode.INVALID_STATE, Session.setSponsoredIPs(ips));
        assertEquals(ErrorCode.INVALID_STATE, Session.close());
    }

    /** A lookup 500 ms short of the refresh interval ago is refreshed after the rest of the interval. */
    @Test
    public void domainRefreshWaitsOnlyTheRestOfTheInterval() throws Exception {
        initialize(ConnectivityManager.TYPE_WIFI, Status.INELIGIBLE_WIFI);
        final PreferenceStore store = ModuleRegistry.getComponent(PreferenceStore.class);
        DomainCacheManager domains = ModuleRegistry.getComponent(DomainCacheManager.class);
        domains.stop();
        final long lastDns = System.currentTimeMillis() - ConfigProvider.getDnsRefreshInterval() + 500;
        store.setLong(PreferenceKey.LAST_DNS, lastDns);
        domains.start();
        await(() -> store.getLong(PreferenceKey.LAST_DNS) > lastDns);
    }

    private static UsageFeed feed(String usageKey) {
        return new UsageFeed(StatsManager.STAT_TYPE.WIFI, 1200, 300, ResponseMapper.createSessionId(), false,
                0, 0, 0, 0, usageKey);
    }

    @Test
    public void usageFeedsAreUploadedAsDataUsage() throws Exception {
        initialize(ConnectivityManager.TYPE_WIFI, Status.INELIGIBLE_WIFI);
        UsageFeedStore store = ModuleRegistry.getComponent(StatsManager.class).uploader;
        store.addFeeds(Collections.singletonList(feed("com.example.video")));
        store.flush();

        List<JSONObject> usage = server.getUsage(token());
        assertEquals(1, usage.size());
        JSONObject uploaded = usage.get(0).getJSONArray("com.example.video").getJSONObject(0);
        assertEquals(1200, uploaded.getLong("inBytes"));
        assertEquals(300, uploaded.getLong("outBytes"));
        assertEquals("WLAN", uploaded.getJSONObject("statsInfo").getString("type"));
        assertTrue(store.pendingFeeds.isEmpty());
    }

    @Test
    public void failedUploadKeepsFeedsAcrossStopAndStart() throws Exception {
        initialize(ConnectivityManager.TYPE_WIFI, Status.INELIGIBLE_WIFI);
        final UsageFeedStore store = ModuleRegistry.getComponent(StatsManager.class).uploader;
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        UrlBuilder.setHost("localhost:" + closedPort);
        store.addFeeds(Collections.singletonList(feed("com.example.music")));
        store.stop(true);
        assertTrue(store.pendingFeeds.isEmpty());
        assertTrue(store.context.getFileStreamPath("pending_usage_feeds").exists());

        UrlBuilder.setHost(host);
        store.start();
        await(() -> store.pendingFeeds.size() == 1);
        assertFalse(store.context.getFileStreamPath("pending_usage_feeds").exists());
        store.flush();
        assertEquals(1, server.getUsage(token()).size());
    }

    @Test
    public void connectivityBroadcastReachesListenersAfterDebounce() throws Exception {
        initialize(ConnectivityManager.TYPE_WIFI, Status.INELIGIBLE_WIFI);
        network(-1);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Status.INELIGIBLE_WIFI, Session.getStatus());

        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return Session.getStatus() == Status.INELIGIBLE_NO_NETWORK;
        });
    }
}
