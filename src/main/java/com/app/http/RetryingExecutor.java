/*
 * Runs a request through the registered BaseHttpExecutor, retrying by recursion after any
 * exception while HttpRequest.tryRetry allows it, and reports missing connectivity as a FAIL event
 * without attempting the request.
 */
package com.app.http;

import java.io.IOException;
import java.net.HttpURLConnection;

import com.app.core.ModuleRegistry;
import com.app.util.Logger;
import com.app.util.NetworkUtils;

/**
 * Decorates connections with retry abilities.
 */
class RetryingExecutor {
    private static final Event noNetworkResult =
        new Event(EventType.FAIL, -1, null, ErrorType.NO_NETWORK);

    // executor that performs the request
    private final BaseHttpExecutor executor;

    public RetryingExecutor() {
        executor = ModuleRegistry.getComponent(BaseHttpExecutor.class);
    }

    /**
     * With retriesLeft starting at 3, tryRetry succeeds at 3, 2, 1 and 0, so at most four attempts
     * run and the fifth call returns null; null also comes back when shouldRetry declines.
     */
    Event executeWithRetry(HttpRequest request, boolean isRetry) {
        if (!request.tryRetry()) {
            return null;
        }
        if (isRetry) {
            request.notifyRetry();
        }
        Event result;
        try {
            if (!NetworkUtils.isNetworkAvailable()) {
                result = noNetworkResult;
            } else {
                result = executor.execute(request);
            }
        } catch (Exception e) {
            Logger.logThrowable(e);
            result = executeWithRetry(request, true);

            // if the retries fail executeWithRetry returns null
            if (result == null && !isRetry) {
                // Only the outermost call builds the ERROR event; its status is 401 for that exact
                // IOException message, otherwise -1.
                result = new Event(EventType.ERROR,
                    e instanceof IOException && "Received authentication challenge is null".equals(
                        e.getMessage()) ?
                        HttpURLConnection.HTTP_UNAUTHORIZED : -1,
                    null, e);
            }
        }
        return result;
    }
}
