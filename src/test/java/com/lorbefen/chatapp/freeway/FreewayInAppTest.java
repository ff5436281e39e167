/*
 * Runs the Freeway SDK inside the app against a local Freeway server, with the backend server
 * answering the app's own requests. setUp creates the Freeway server once and publishes its host
 * as a system property. It then sets the app key, starts the backend, signs alice in, turns
 * Freeway use on with interval 1, and reports a connected Wi-Fi network. One test checks that app
 * requests wait for initialization and that a sponsored session marks the home title. The other
 * checks the failure dialog's send-anyway and retry buttons. tearDown stops the sponsoring timer
 * and closes the session so the next test starts without one.
 */
package com.lorbefen.chatapp.freeway;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.app.core.ModuleRegistry;
import com.guiang.chatapp.china.R;
import com.lorbefen.chatapp.ChatApp;
import com.lorbefen.chatapp.TestBackend;
import com.lorbefen.chatapp.base.DefaultFutureCallBack;
import com.lorbefen.chatapp.home.HomeActivity;
import com.lorbefen.chatapp.preferences.SettingsPreferences;
import com.lorbefen.chatapp.service.Service;
import com.meltario.freewaysdk.android.EligibilityManager;
import com.meltario.freewaysdk.android.Session;
import com.meltario.freewaysdk.android.Status;
import com.meltario.freewaysdk.android.base.PreferenceKey;
import com.meltario.freewaysdk.android.base.PreferenceStore;
import com.meltario.freewaysdk.android.base.ServiceCommand;
import com.meltario.freewaysdk.android.utils.ResponseMapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.TimeUnit;

import backendstub.BackendServer;
import freewaystub.FreewayServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: Freeway in the app, over HTTPS to the Freeway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FreewayInAppTest {
    /**
     * System property holding the Freeway public key. The failure test clears it or sets a refused
     * value to make initialization fail.
     */
    private static final String KEY = "chatapp.freeway.public_key";
    /**
     * Static so one server serves every test in the class; the host property is set only when the
     * server is first created.
     */
    private static FreewayServer freeway;
    private BackendServer backend;
    private ChatApp app;

    @Before
    public void setUp() throws Exception {
        if (freeway == null) {
            freeway = new FreewayServer("app-key");
            System.setProperty("chatapp.freeway.host", freeway.start());
        }
        System.setProperty(KEY, "app-key");
        ResponseMapper.setPendingReset(true);
        backend = TestBackend.start();
        app = ChatApp.getApp();
        TestBackend.signIn(app, "alice");
        SettingsPreferences settings = new SettingsPreferences(app);
        settings.setPreference(SettingsPreferences.SETTINGS_KEY_FREEWAY_USE, "true");
        settings.setPreference(SettingsPreferences.SETTINGS_KEY_FREEWAY_INTERVAL, "1");
        settings.save();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric's shadow reports an active, connected Wi-Fi network, so the SDK sees
        // connectivity.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, true));
    }

    @After
    public void tearDown() {
        // Uses the same getInstance arguments as the test, so it reaches the manager whose timer
        // the test started.
        AutoSponsoringManager.getInstance(app, false, 1).stopTimer();
        Session.close();
    }

    /**
     * True once any logged backend request has exactly this path.
     */
    private boolean sent(String path) {
        for (BackendServer.Request request : backend.log) {
            if (request.path.equals(path)) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper a second on: waiting requests look again each second. */
    private static boolean tick() {
        // Advances the main looper's clock by one second and runs every task that comes due.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // Returns true so tick() can be chained with && inside waitFor conditions, which makes
        // every poll move the clock forward.
        return true;
    }

    @Test
    public void requestsWaitForInitializationAndTheSponsoredSessionShowsInTheTitle() throws Exception {
        // The assertions treat 0 as pending, 1 as initialized and -1 as failed.
        app.freewayUse = true;
        app.freewayInitialized = 0;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        tick();
        tick();
        // After two simulated seconds the home screen still has not asked for its chats, because
        // initialization is pending.
        assertFalse(sent("api/messages/open_chats"));

        // onCreate starts initialization. Ticking inside waitFor lets the held request check again
        // until it goes out.
        app.onCreate();
        TestBackend.waitFor(() -> tick() && sent("api/messages/open_chats"));
        assertEquals(1, app.freewayInitialized);

        // The auth token the SDK stored is marked eligible on the Freeway server before the
        // verifier is started.
        final String token = ModuleRegistry.getComponent(PreferenceStore.class).getString(PreferenceKey.AUTH_TOKEN);
        freeway.setEligible(token);
        ModuleRegistry.getComponent(EligibilityManager.class).sendEvent(ServiceCommand.START_VERIFIER);
        final TextView title = (TextView) home.findViewById(R.id.txtTitle);
        // The sponsoring timer starts the session once the device is eligible.
        TestBackend.waitFor(() -> title.getText().toString().equals("ChatApp \uf2df"));
        assertEquals(Status.SPONSORED, Session.getStatus());
        TestBackend.waitFor(() -> "START".equals(freeway.getSessionState(token)));

        // Stopping the timer ends sponsorship: the status falls back to eligible, and the server
        // later records STOP for the token.
        AutoSponsoringManager.getInstance(app, false, 1).stopTimer();
        assertEquals(Status.ELIGIBLE_FOR_SPONSORSHIP, Session.getStatus());
        TestBackend.waitFor(() -> "STOP".equals(freeway.getSessionState(token)));
    }

    @Test
    public void failedInitializationOffersARetryOrSendsAnyway() throws Exception {
        // Without keys the SDK refuses at once; with a key the service refuses, later.
        System.clearProperty(KEY);
        app.onCreate();
        // Asserted without waiting, because the keyless refusal is already recorded when onCreate
        // returns.
        assertEquals(-1, app.freewayInitialized);
        System.setProperty(KEY, "refused-key");
        app.freewayInitialize();
        TestBackend.waitFor(() -> app.freewayInitialized == -1);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Opening home after a failed initialization shows a dialog. Its negative button lets the
        // chats request go out anyway.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.getContentView().getText().toString().startsWith("Freeway Not Initialized!"));
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        TestBackend.waitFor(() -> sent("api/messages/open_chats"));

        // The working key is restored first, so the retry below can succeed.
        System.setProperty(KEY, "app-key");
        // A new app request brings the dialog up again. Its positive button retries
        // initialization, which reaches 1.
        new Service.SetPropertyService(home, "interest", "films").execute(new DefaultFutureCallBack());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        TestBackend.waitFor(() -> app.freewayInitialized == 1);
    }
}
