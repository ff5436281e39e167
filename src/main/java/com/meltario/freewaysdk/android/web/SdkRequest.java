/*
 * Base request type for the SDK endpoints. It passes every constructor argument straight to
 * HttpRequest and does nothing extra when the request is prepared.
 */
package com.meltario.freewaysdk.android.web;

import com.app.http.HttpMethod;
import com.app.http.HttpRequest;
import com.app.http.RequestBuilder;
import com.app.http.ResponseHandler;
import com.app.http.parser.ResponseSource;

import java.util.List;

import org.apache.http.NameValuePair;

class SdkRequest extends HttpRequest {

    public SdkRequest(HttpMethod httpMethod, String baseUrl, ResponseHandler responseHandler,
                      List<NameValuePair> params, ResponseSource responseReader) {
        super(httpMethod, baseUrl, responseHandler, params, responseReader);
    }

    /**
     * Left empty on purpose; the two manifest subclasses call super here before they add their
     * header.
     */
    @Override
    protected void prepareRequest(RequestBuilder request) {

    }
}
