/*
 * Holds the API, ATT and CSP host names with their resolved IPs, which DomainCacheManager fills
 * and updates. The API and ATT names are fixed at construction, while the CSP name may change.
 */
package com.meltario.freewaysdk.android.base;

public class DomainConfig {
    public String cspProxyIp;
    public final String apiDomain;
    public final String attDomain;
    public String apiEndpointIp;
    public String attProxyIp;
    public String cspDomain;

    public DomainConfig(String attDomain, String cspDomain, String apiDomain) {
        this.attDomain = attDomain;
        this.cspDomain = cspDomain;
        this.apiDomain = apiDomain;
    }

    public boolean hasApiEndpointIp() {
        return this.apiEndpointIp != null;
    }

    public boolean hasApiDomain() {
        return this.apiDomain != null;
    }
}
