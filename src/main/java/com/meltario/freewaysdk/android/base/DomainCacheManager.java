/*
 * Keeps resolved IP addresses for the API, ATT and CSP hosts, caches them in PreferenceStore and
 * hands them to native code. init must run first to fetch the store. start then builds a
 * DomainConfig from stored values, resolves the hosts if no API IP is cached, and schedules
 * periodic RefreshTask runs on a one-thread executor; stop cancels them. Each resolution path ends
 * in applyEndpoints, which writes the current IPs back to preferences and to native code. Only a
 * full (ALL) resolution updates the LAST_DNS timestamp, which the scheduling and retry checks
 * measure elapsed time from.
 */
package com.meltario.freewaysdk.android.base;

import android.text.TextUtils;

import com.app.core.Component;
import com.app.core.ModuleRegistry;
import com.meltario.freewaysdk.android.utils.DnsUtils;
import com.meltario.freewaysdk.android.web.UrlBuilder;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class DomainCacheManager implements Component {
    private PreferenceStore preferences;
    private DomainConfig domainConfig;
    /**
     * Created anew by each start and shut down by stop; it runs RefreshTask.
     */
    private ScheduledExecutorService refreshExecutor;
    /**
     * The one pending periodic refresh; scheduleRefresh cancels the previous one before replacing
     * it, so at most one is active.
     */
    private ScheduledFuture refreshTask;

    public DomainCacheManager() {
    }

    /**
     * Resolves the host names for the chosen type with DnsUtils and stores the results only in
     * domainConfig, so callers follow with applyEndpoints to persist them. SQUID changes nothing.
     */
    void updateDomains(SERVER_TYPE type) {
        switch (type) {
            case SQUID:
                break;
            case ALL:
                domainConfig.apiEndpointIp = DnsUtils.resolve(domainConfig.apiDomain);
                domainConfig.attProxyIp = DnsUtils.resolve(domainConfig.attDomain);
                // The CSP domain is absent when none was stored or set, so it is resolved only
                // when present.
                if (domainConfig.cspDomain != null) {
                    domainConfig.cspProxyIp = DnsUtils.resolve(domainConfig.cspDomain);
                }

                // Only this full pass stamps LAST_DNS, so single-host lookups do not push back the
                // next scheduled refresh or retry.
                preferences.setLong(PreferenceKey.LAST_DNS, System.currentTimeMillis());
                break;
            case API:
                domainConfig.apiEndpointIp = DnsUtils.resolve(domainConfig.apiDomain);
                break;
            case ATT:
                domainConfig.attProxyIp = DnsUtils.resolve(domainConfig.attDomain);
                break;
            case CSP:
                domainConfig.cspProxyIp = DnsUtils.resolve(domainConfig.cspDomain);
        }

    }

    /**
     * Cancels any pending refresh with interruption. It then either defers the first run to the
     * rest of the current interval, or resolves now and waits a full interval.
     */
    private void scheduleRefresh(boolean refreshNow, SERVER_TYPE type) {
        if(refreshTask != null) {
            this.refreshTask.cancel(true);
        }

        this.refreshTask = null;
        long lastRun = this.preferences.getLong(PreferenceKey.LAST_DNS);
        long now = System.currentTimeMillis();
        long interval = ConfigProvider.getDnsRefreshInterval();
        // Example: interval 600000 ms, last lookup 200000 ms ago, not forced: the first refresh
        // comes after 400000 ms, then every 600000 ms. With LAST_DNS at its default 0 the
        // difference is huge, so resolution is immediate.
        long timeDiff = now - lastRun;
        // Resolve right away when the last lookup is older than the interval or a refresh is forced
        if(timeDiff <= interval && !refreshNow) {
            this.refreshTask = this.refreshExecutor.scheduleAtFixedRate(new RefreshTask(this), interval - timeDiff, interval, TimeUnit.MILLISECONDS);
        } else {
            this.updateDomains(type);
            this.applyEndpoints(type);
            this.refreshTask = this.refreshExecutor.scheduleAtFixedRate(new RefreshTask(this), interval, interval, TimeUnit.MILLISECONDS);
        }

    }

    /**
     * Writes all three IPs whatever the type, then passes all three domain/IP pairs to native
     * code, with port 443 for CSP and 8080 for ATT.
     */
    final void applyEndpoints(SERVER_TYPE type) {
        this.preferences.setString(PreferenceKey.API_ENDPOINT_IP, this.domainConfig.apiEndpointIp);
        this.preferences.setString(PreferenceKey.PREVIOUS_CSP_PROXY_ENDPOINT_IP, this.domainConfig.cspProxyIp);
        this.preferences.setString(PreferenceKey.ATT_PROXY_IP, this.domainConfig.attProxyIp);
        this.nativeSetProxyEndPoint(this.domainConfig.apiDomain, this.domainConfig.apiEndpointIp, this.domainConfig.cspDomain, this.domainConfig.cspProxyIp, 443, this.domainConfig.attDomain, this.domainConfig.attProxyIp, 8080);
    }

    /**
     * Fails, and start returns false, when no API host name is available.
     */
    private boolean loadDomainConfig() {
        this.domainConfig = this.buildDomainConfig();
        return this.domainConfig.hasApiDomain();
    }

    /**
     * Restores cached IPs so start can skip DNS when an API IP is already stored; the CSP IP is
     * restored only when a CSP domain was stored. Arguments follow DomainConfig's (att, csp, api)
     * order.
     */
    private DomainConfig buildDomainConfig() {
        DomainConfig result = new DomainConfig(UrlBuilder.getAttDomain(), this.preferences.getString(PreferenceKey.PREVIOUS_CSP_DOMAIN), UrlBuilder.getHostname());
        result.attProxyIp = this.preferences.getString(PreferenceKey.ATT_PROXY_IP);
        result.apiEndpointIp = this.preferences.getString(PreferenceKey.API_ENDPOINT_IP);
        if(result.cspDomain != null) {
            result.cspProxyIp = this.preferences.getString(PreferenceKey.PREVIOUS_CSP_PROXY_ENDPOINT_IP);
        }

        return result;
    }

    private native void nativeSetProxyEndPoint(String apiDomain, String apiIp, String cspDomain, String cspIp, int cspPort, String attDomain, String attIp, int attPort);

    /**
     * Forces a full refresh only when more than the retry interval has passed since the last full
     * lookup, and returns false when throttled. LAST_DNS changes only on ALL, so a retry for a
     * single host type does not reset the throttle.
     */
    private boolean retryDNS(SERVER_TYPE type) {
        boolean result = true;
        long lastRun = this.preferences.getLong(PreferenceKey.LAST_DNS);
        if(System.currentTimeMillis() - lastRun > ConfigProvider.getDnsRetryInterval()) {
            this.scheduleRefresh(true, type);
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Requires start to have built domainConfig. An empty input, or a domain equal to the stored
     * one ignoring case, is ignored.
     */
    public void setCspDomain(String cspDomain) {
        if(!TextUtils.isEmpty(cspDomain)) {
            if(!cspDomain.equalsIgnoreCase(this.preferences.getString(PreferenceKey.PREVIOUS_CSP_DOMAIN))) {
                // Clears the stored IP of the old domain before the new one is resolved.
                this.preferences.setString(PreferenceKey.PREVIOUS_CSP_PROXY_ENDPOINT_IP, null);
                this.domainConfig.cspDomain = cspDomain;
                this.updateDomains(SERVER_TYPE.CSP);
                this.applyEndpoints(SERVER_TYPE.CSP);
                // The domain is saved only after a non-empty lookup, so a failed resolution leaves
                // the old name stored and a later call with the same domain tries again.
                if(!TextUtils.isEmpty(this.domainConfig.cspProxyIp)) {
                    this.preferences.setString(PreferenceKey.PREVIOUS_CSP_DOMAIN, cspDomain);
                }
            }
        }

    }

    /**
     * Call init first. Returns false, with nothing scheduled, when no API host name exists.
     */
    public boolean start() {
        boolean result = false;
        this.refreshExecutor = Executors.newScheduledThreadPool(1);
        if(this.loadDomainConfig()) {
            // A cached API IP lets startup skip DNS; the scheduled refresh still honours the
            // interval.
            if(!this.domainConfig.hasApiEndpointIp()) {
                this.updateDomains(SERVER_TYPE.ALL);
            }

            this.scheduleRefresh(false, SERVER_TYPE.ALL);
            this.applyEndpoints(SERVER_TYPE.ALL);
            result = true;
        }

        return result;
    }

    /**
     * Requires a prior start, since the executor is created there.
     */
    public void stop() {
        if(this.refreshTask != null) {
            this.refreshTask.cancel(true);
        }

        this.refreshTask = null;
        this.refreshExecutor.shutdownNow();
    }

    /**
     * Fetches the shared PreferenceStore, which start and every refresh path read and write, so
     * this must run before start.
     */
    @Override
    public void init() {
        this.preferences = ModuleRegistry.getComponent(PreferenceStore.class);
    }

    public native void updateIP(SERVER_TYPE type, String ip);

    public enum SERVER_TYPE {
        ALL,
        CSP,
        ATT,
        API,
        SQUID;

        private SERVER_TYPE() {
        }
    }
}
