/*
 * Static entry points, one per SDK endpoint. Each method builds an https URL from UrlBuilder's
 * scheme, host and API path plus the endpoint name, then logs it. It gathers form parameters, or a
 * JSON body for usage stats, and wraps them in an SdkRequest or a manifest subclass that uses the
 * shared JsonResponseParser. The request then runs through one shared RequestManager, and the
 * method returns the Event that execute yields. The host is read again on every call, so
 * UrlBuilder.setHost affects only calls made after it.
 */
package com.meltario.freewaysdk.android.web;

import android.text.TextUtils;

import com.app.core.ModuleRegistry;
import com.app.http.ContentType;
import com.app.http.Event;
import com.app.http.HttpMethod;
import com.app.http.HttpRequest;
import com.app.http.RequestManager;
import com.app.http.parser.ResponseSource;
import com.meltario.freewaysdk.android.base.OperatorInfo;
import com.meltario.freewaysdk.android.base.PreferenceStore;
import com.meltario.freewaysdk.android.utils.Logger;
import com.meltario.freewaysdk.android.utils.ResponseMapper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WebApi {

    /**
     * A single executor shared by every endpoint method in this class.
     */
    private static final RequestManager httpExecutor = new RequestManager();

    static final String logTag = ResponseMapper.decode("");

    /**
     * Looked up once when the class is initialised; ManifestRequest and VerifyManifestRequest read
     * the Via-header flag from it.
     */
    static PreferenceStore featureConfig = ModuleRegistry.getComponent(PreferenceStore.class);

    /**
     * One parser instance serves all requests; it has no fields, so sharing it keeps no
     * per-request state.
     */
    private static final ResponseSource responseParser = new JsonResponseParser();

    /**
     * The string is sent as the raw POST body with a JSON content type, and both the params list
     * and the handler are null.
     */
    public static Event setUsageStats(String moyaDataStr) throws InterruptedException {
        final String requestUri = UrlBuilder.getScheme(true) + UrlBuilder.getHost() +
                UrlBuilder.getApiPath() + "setUsageStats";

        Logger.log(logTag, "", requestUri);
        HttpRequest request =
                new SdkRequest(HttpMethod.POST, requestUri, null, null, responseParser);

        request.setContentType(ContentType.JSON);
        request.setBody(moyaDataStr);

        return httpExecutor.execute(request);
    }

    public static Event setNetworkInfo(String ssid,
                                       OperatorInfo operatorInfo) throws InterruptedException {

        final String requestUri = UrlBuilder.getScheme(true) + UrlBuilder.getHost() +
                UrlBuilder.getApiPath() + "setNetworkInfo";

        Logger.log(logTag, "", requestUri);

        List<NameValuePair> paramsList = new ArrayList<NameValuePair>();

        paramsList.add(new BasicNameValuePair(ResponseMapper.decode(""), ssid));

        // A null operatorInfo sends only the ssid and connectionType WLAN. Otherwise operatorMcc,
        // operatorMnc, roaming state and connectionType WWAN are added, with the codes turned into
        // decimal text, so an MCC of 310 becomes "310".
        if (operatorInfo != null) {
            paramsList.add(new BasicNameValuePair("", Integer.toString(operatorInfo.operatorMcc)));
            paramsList.add(new BasicNameValuePair("", Integer.toString(operatorInfo.operatorMnc)));
            paramsList.add(new BasicNameValuePair("connectionType", "WWAN"));
            paramsList.add(new BasicNameValuePair("roamingState",
                    String.valueOf(operatorInfo.roaming)));
        } else {
            paramsList.add(new BasicNameValuePair("connectionType", "WLAN"));
        }

        SdkRequest sdkRequest =
                new SdkRequest(HttpMethod.POST, requestUri, null, paramsList, responseParser);
        return httpExecutor.execute(sdkRequest);
    }

    /**
     * The session id and the state string are posted as form parameters, with no null or empty
     * check here.
     */
    public static Event setSessionState(String sessionId, String state) throws InterruptedException {
        final String requestUri = UrlBuilder.getScheme(true) + UrlBuilder.getHost() +
                UrlBuilder.getApiPath() + "setSessionState";
        Logger.log(logTag, "", requestUri);
        List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
        paramsList.add(new BasicNameValuePair(ResponseMapper.decode(""), sessionId));

        paramsList.add(new BasicNameValuePair("state", state));
        SdkRequest sdkRequest =
                new SdkRequest(HttpMethod.POST, requestUri, null, paramsList, responseParser);
        return httpExecutor.execute(sdkRequest);
    }

    /**
     * getAccessToken - request an Access Token.
     *
     * @param   devKey      developer key sent as "devKey"
     * @param   userId      user identifier sent as "userId"
     * @param   oldUserId   previous user identifier, sent only when not null
     * @param   sponsoredId sponsor identifier, sent only when not empty
     */
    public static Event getAccessToken (String devKey, String userId, String oldUserId, String sponsoredId) throws InterruptedException {
        final String requestUri = UrlBuilder.getScheme(true) + UrlBuilder.getHost() +
                UrlBuilder.getApiPath() + "getAccessToken";
        Logger.log(logTag, "", requestUri);
        List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
        paramsList.add(new BasicNameValuePair("devKey", devKey));
        paramsList.add(new BasicNameValuePair("userId", userId));
        // The two optional fields use different tests. sponsoredId is dropped when it is null or
        // empty, but oldUserId is dropped only when null, so an empty oldUserId is still sent.
        if (!TextUtils.isEmpty(sponsoredId)) {
            paramsList.add(new BasicNameValuePair("sponsoredId", sponsoredId));
        }
        if (oldUserId != null) {
            paramsList.add(new BasicNameValuePair("oldUserId", oldUserId));

        }
        // This is the only endpoint in the class sent with GET.
        SdkRequest sdkRequest =
                new SdkRequest(HttpMethod.GET, requestUri, null, paramsList, responseParser);
        return httpExecutor.execute(sdkRequest);
    }

    /**
     * Posts the manifest together with a second parameter fixed to "yes". ManifestRequest is used
     * so the optional Via header applies.
     */
    public static Event setManifest(String manifest) throws InterruptedException {
        final String requestUri = UrlBuilder.getScheme(true) + UrlBuilder.getHost() +
                UrlBuilder.getApiPath() + "setManifest";
        Logger.log(logTag, "", requestUri);

        List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
        paramsList.add(new BasicNameValuePair(ResponseMapper.decode(""), manifest));
        paramsList.add(new BasicNameValuePair(ResponseMapper.decode(""), "yes"));

        ManifestRequest manifestRequest =
                new ManifestRequest(HttpMethod.POST, requestUri, null, paramsList, responseParser);
        return httpExecutor.execute(manifestRequest);
    }

    /**
     * Sends the same two parameters as setManifest to the verifyManifest endpoint, through
     * VerifyManifestRequest, which follows the same Via-header rule.
     */
    public static Event verifyManifest(String manifest) throws InterruptedException {
        final String requestUri = UrlBuilder.getScheme(true) + UrlBuilder.getHost() +
                UrlBuilder.getApiPath() + "verifyManifest";
        Logger.log(logTag, "", requestUri);

        List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
        paramsList.add(new BasicNameValuePair(ResponseMapper.decode(""), manifest));
        paramsList.add(new BasicNameValuePair(ResponseMapper.decode(""), "yes"));

        VerifyManifestRequest manifestRequest =
                new VerifyManifestRequest(HttpMethod.POST, requestUri, null, paramsList, responseParser);
        return httpExecutor.execute(manifestRequest);
    }

    /**
     * checkEligibility
     *
     * Posts the access token to the checkEligibility endpoint with the x-sd-check flag set.
     * @param accessToken   token sent with the request
     */
    public static Event checkEligibility (String accessToken) throws InterruptedException {
        final String requestUri = UrlBuilder.getScheme(true) + UrlBuilder.getHost() +
                UrlBuilder.getApiPath() + "checkEligibility";
        Logger.log(logTag, "", requestUri);

        List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
        paramsList.add(new BasicNameValuePair(ResponseMapper.decode(""), accessToken));
        // x-sd-check goes out as a form parameter with the text "true", not as an HTTP header.
        paramsList.add(new BasicNameValuePair("x-sd-check", "true"));

        SdkRequest httpRequest =
                new SdkRequest(HttpMethod.POST, requestUri, null, paramsList, responseParser);
        return httpExecutor.execute(httpRequest);
    }
}
