/*
 * Supplies the scheme, host and API path that WebApi joins into endpoint URLs. A host given to
 * setHost takes priority. When that host is null or empty, a fixed staging or production host is
 * chosen by BuildMode.isDevelopment().
 */
package com.meltario.freewaysdk.android.web;

import android.text.TextUtils;

import com.meltario.freewaysdk.android.base.BuildMode;
import com.meltario.freewaysdk.android.utils.ResponseMapper;

public class UrlBuilder {

    private static String host;

    public static String getAttDomain() {
        return "";
    }

    public static String getScheme(boolean useSSL) {
        return useSSL ? "https://" : "http://";
    }

    public static void setHost(String host) {
        UrlBuilder.host = host;
        ResponseMapper.setEnabled(true);
    }

    public static String getRouteHost() {
        return BuildMode.isDevelopment() ? "" : "routes.service.example";
    }

    public static String getHost() {
        return TextUtils.isEmpty(host) ? (BuildMode.isDevelopment() ? "staging.service.example" : "api.service.example") : host;
    }

    // Host without the port part
    public static String getHostname() {
        String hostname = getHost();

        // Example: "api.service.example:8443" splits to "api.service.example". A host with no
        // colon is returned unchanged.
        if (hostname.contains(":")) {
            hostname = hostname.split(":")[0];
        }

        return hostname;
    }

    public static String getApiPath() {
        return "/freeway/sdk/v1/";
    }
}
