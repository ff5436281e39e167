/*
 * Request type that WebApi.setManifest builds. It keeps the common SdkRequest setup, then adds a
 * fixed Via header when the ADD_VIA_HEADER flag in WebApi.featureConfig is true.
 */
package com.meltario.freewaysdk.android.web;

import com.app.http.RequestBuilder;
import com.app.http.ResponseHandler;
import com.app.http.HttpMethod;
import com.app.http.parser.ResponseSource;
import com.meltario.freewaysdk.android.base.PreferenceKey;
import com.meltario.freewaysdk.android.utils.Logger;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

final class ManifestRequest extends SdkRequest {

    ManifestRequest(HttpMethod httpMethod, String baseUrl, ResponseHandler responseHandler, List<NameValuePair> params, ResponseSource responseReader) {
        super(httpMethod, baseUrl, responseHandler, params, responseReader);
    }

    @Override
    protected void prepareRequest(RequestBuilder request) {
    // The base setup runs first, so the header goes on top of it. The flag is read on each
    // prepareRequest call, so a change to it applies to later requests.
    super.prepareRequest(request);
    // Adds a Via header when the feature flag is enabled
    if (WebApi.featureConfig.getBoolean(PreferenceKey.ADD_VIA_HEADER)) {
      Logger.log(WebApi.logTag, "");
      request.addHeader(new BasicNameValuePair("Via", "gateway.carrier.example"));
    }
    }
}
