/*
 * Turns a raw HTTP response body into a Response that holds an org.json JSONObject.
 * StringResponseParser first reads the stream as text. A body that starts with "[" is parsed as a
 * JSONArray and stored under the key "root" of a new object, and any other body is parsed directly
 * as an object. A JSONException becomes a NetworkException with ErrorCode.PARSE_FAILED, and the
 * original exception is kept as its cause.
 */
package com.meltario.freewaysdk.android.web;

import com.app.http.parser.Response;
import com.app.http.parser.ResponseSource;
import com.app.http.parser.StringResponseParser;
import com.app.util.ErrorCode;
import com.app.util.NetworkException;
import com.meltario.freewaysdk.android.utils.Logger;
import com.meltario.freewaysdk.android.utils.ResponseMapper;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class JsonResponseParser implements ResponseSource {

    JsonResponseParser() {
    }

    @Override
    public Response parse(InputStream in, int length) {
        Response response =
                new StringResponseParser().parse(in, length);

        try {
            if (response != null && response.body != null) Logger.log(WebApi.logTag, "", String.valueOf(((String) response.body).length()));


            JSONObject jsonObject;

            // A top-level JSON array is wrapped in an object under "root"
            if (((String) response.body).startsWith("[")) {
                jsonObject = new JSONObject();

                jsonObject.put("root", new JSONArray((String) response.body));
            } else {
                jsonObject =
                        new JSONObject((String) response.body);
            }
            // The length passed in is handed on unchanged; it is not the length of the text that
            // was parsed.
            return new Response(jsonObject, length);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new NetworkException(ErrorCode.PARSE_FAILED,
                    ResponseMapper.decode(""), e);
        }
    }
}
